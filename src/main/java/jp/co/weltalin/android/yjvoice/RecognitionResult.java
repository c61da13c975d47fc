/*
 * getNbestResult returns rawResult only when it is a YJVONbestResult, and null otherwise.
 */
package jp.co.weltalin.android.yjvoice;

public class RecognitionResult {
    public YJVO_TYPE type;
    @Deprecated public Object rawResult;

    public RecognitionResult() {}

    public YJVONbestResult getNbestResult() {
        return rawResult instanceof YJVONbestResult ? (YJVONbestResult)rawResult : null;
    }
}
