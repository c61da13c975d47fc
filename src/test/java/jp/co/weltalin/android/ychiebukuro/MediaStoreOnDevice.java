/*
 * A content provider that backs media inserts with temporary files. Insert creates an empty temp
 * file ending in .jpg and hands back a row URI. openFile opens that same file in the requested
 * mode, so whatever writes through the row and whatever reads it later share one file. Delete
 * records every URI it is asked about before dropping that row's file. The map from row URI to
 * file is the only shared state, so openFile works only on a URI that insert returned and that
 * delete has not removed.
 */
package jp.co.weltalin.android.ychiebukuro;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's media store, for the tests (register it with Robolectric.setupContentProvider under
 * MediaStore.AUTHORITY): an inserted picture gets an empty file, which the camera then writes through
 * openFile; the file is read the same way, and deletes are kept.
 */
public class MediaStoreOnDevice extends ContentProvider {
    /**
     * Every URI passed to delete, in call order, including URIs that had no file, so tests can
     * check what was removed.
     */
    public final List<Uri> deleted = new ArrayList<>();
    private final Map<Uri, File> files = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        try {
            File file = File.createTempFile("media", ".jpg");
            file.deleteOnExit();
            // The row id counts from the number of files held: on an empty map the first insert
            // appends id 1 to the given URI, and the next appends 2.
            Uri row = ContentUris.withAppendedId(uri, files.size() + 1);
            files.put(row, file);
            return row;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = files.get(uri);
        if (file == null) {
            throw new FileNotFoundException(uri.toString());
        }
        // parseMode turns a mode string such as "r" or "rw" into the open flags, so readers and
        // writers get the access they ask for on the same file.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        deleted.add(uri);
        // Returns 1 when a file was held for the URI and 0 otherwise; the file itself stays on
        // disk until the JVM exits, as set in insert.
        return files.remove(uri) == null ? 0 : 1;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }
}
