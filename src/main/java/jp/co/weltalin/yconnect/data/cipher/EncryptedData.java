package jp.co.weltalin.yconnect.data.cipher;

/**
 * 暗号化されたデータを保持するクラス
 * 暗号化に使われたIVとデータを提供します。
 */
public class EncryptedData {

    /**
     * The arrays are stored as given and never copied, so changes the caller makes later show
     * through getIv and getData.
     */
    private byte[] iv;
    private byte[] data;

    /**
     * コンストラクタ
     * @param iv 暗号化に使われたIV
     * @param data 暗号化されたデータ
     */
    public EncryptedData(byte[] iv, byte[] data) {
        setIv(iv);
        setData(data);
    }

    /**
     * 暗号化されたデータを取得します。
     * @return 暗号化されたデータ
     */
    public byte[] getData() {
        return data;
    }

    /**
     * 暗号化に使われたIVを取得します。
     * @return IV
     */
    public byte[] getIv() {
        return iv;
    }

    /**
     * 暗号化されたデータを指定します。
     * @param data 暗号化されたデータ
     */
    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * 暗号化に使われたIVを指定します。
     * @param iv IV
     */
    public void setIv(byte[] iv) {
        this.iv = iv;
    }
}
