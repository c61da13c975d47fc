package jp.co.weltalin.android.ychiebukuro.common.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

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
        // 指定のURIから画像ID(MediaStore.Images.Media._ID)を取得
        Cursor cursor = resolver.query(contentUri, new String[] {MediaStore.Images.Media._ID}, null, null, null);
        File file = null;
        if (cursor != null) {
            String path = null;
            // Only the first row is read. An empty cursor leaves path null, so the size is 0.
            if (cursor.moveToFirst()) {
                // 画像のIDを取得
                long id = cursor.getLong(0);
                // 画像のID + ストレージのURLを結合して
                // 実ファイルまでのパスを取得
                path = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id).getPath();
            }
            // Closed whether or not a row was found.
            cursor.close();
            if( path != null ) {
                file = new File(path);
                // File.length() is also 0 for a missing file, so a missing file and an empty one
                // look the same.
                return file.length();
            }
        }
        return 0;
    }

    /**
     * 画像ファイルのサイズが0かどうかを判定する
     * @param mediaUri 画像のUri
     * @return true:写真のサイズが0
     */
    public static boolean isEmptyMedia(Uri mediaUri) {
        // A null Uri counts as not empty; only a real Uri whose size reads as 0 returns true.
        return mediaUri != null && getMediaFileSize(mediaUri) == 0;
    }

}
