/*
 * Finds out whether the file behind a content Uri is empty. It opens the file read-only through
 * the application's ContentResolver and reads its size from the file descriptor.
 */
package jp.co.weltalin.android.ychiebukuro.common.util;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

import jp.co.weltalin.android.ychiebukuro.application.ChiebukuroApplication;

public class MediaFileUtil {

    /**
     *  OSに保存されている画像ファイルサイズを取得する
     *  Uriクラスでは取得不可
     *  @param contentUri ストレージアクセス用の内部Uri(ストレージに実際に保存されている時だけ有効)
     *  @return 画像ファイルサイズ(取得できない場合は0を返す)
     */
    private static long getMediaFileSize(Uri contentUri){
        ContentResolver resolver = ChiebukuroApplication.getInstance().getContentResolver();
        // 指定のURIのファイルを開いてサイズを取得(開けない場合は0)
        try (ParcelFileDescriptor descriptor = resolver.openFileDescriptor(contentUri, "r")) {
            // try-with-resources closes the descriptor. A null descriptor and an IOException both
            // give 0, so a file that cannot be opened also reports size 0.
            return descriptor == null ? 0 : descriptor.getStatSize();
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * 画像ファイルのサイズが0かどうかを判定する
     * @param mediaUri 画像のUri
     * @return true:写真のサイズが0
     */
    public static boolean isEmptyMedia(Uri mediaUri) {
        // A null Uri returns false, meaning not empty. A Uri that cannot be opened returns true,
        // because its size is reported as 0.
        return mediaUri != null && getMediaFileSize(mediaUri) == 0;
    }

}
