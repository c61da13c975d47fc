package jp.co.weltalin.android.yas.core;

import androidx.room.RoomDatabase;

/**
 * <p>
 * RoomによるログバッファデータベースクラスEntityもDaoもこのクラスに結び付ける　参照するクラスを追加することで、 コンパイル時に適切な「XXXDatabase_impl」クラスが生成される
 * </p>
 *
 */
/* package */abstract class BufferDatabase extends RoomDatabase
{
    /**
     * Implemented in BufferDatabase_Impl, which creates one LogDaoImpl lazily and reuses it.
     */
    abstract LogDao logDao();
}
