/*
 * Mutable error record handed to PageViewListener.onError, holding a code, an optional sub-code
 * and a message.
 */
package yjpv.tracker;

public class ErrorInfo
{
    private int code;
    /**
     * Stays -1 unless set by the three-argument constructor or setSubCode.
     */
    private int subCode = -1;
    /**
     * Both constructors overwrite this default, even when given null.
     */
    private String message = "no message";

    public ErrorInfo(int code, String message){
        this.code = code;
        this.message = message;
    }

    public ErrorInfo(int code, String message, int subCode){
        this.code = code;
        this.message = message;
        this.subCode = subCode;
    }

    public int getCode()
    {
        return code;
    }

    public void setCode(int code)
    {
        this.code = code;
    }


    public void setMessage(String message)
    {
        this.message = message;
    }

    public String getMessage()
    {
        return message;
    }

    public void setSubCode(int subCode) {
        this.subCode = subCode;
    }

    public int getSubCode() {
        return subCode;
    }
}
