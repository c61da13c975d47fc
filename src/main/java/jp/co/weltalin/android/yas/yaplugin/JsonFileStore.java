/*
 * Reads and writes whole JSON objects as UTF-8 text. Configuration comes from the app's assets,
 * and its errors reach the caller. Record files live in the app's private files directory, where
 * failures are logged and turned into null on read or a no-op on write.
 */
package jp.co.weltalin.android.yas.yaplugin;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONファイルの読み書き。設定ファイルはアプリのassetsから、記録ファイルはアプリのファイル領域から読む。
 */
class JsonFileStore {

    /**
     * Unlike readJson, I/O and parse errors propagate to the caller.
     */
    static JSONObject readConfigJson(Context context, String name) throws IOException, JSONException {
        try (InputStream in = context.getAssets().open(name)) {
            return new JSONObject(readAll(in));
        }
    }

    /**
     * 読めない・JSONでない場合はnull。
     */
    static JSONObject readJson(Context context, String name) {
        try (InputStream in = new FileInputStream(new File(context.getFilesDir(), name))) {
            return new JSONObject(readAll(in));
        } catch (IOException | JSONException e) {
            ErrorLogger.logError(e);
            return null;
        }
    }

    static void writeJson(Context context, String name, JSONObject json) {
        // FileOutputStream truncates an existing file, so each write replaces the whole record.
        try (OutputStream out = new FileOutputStream(new File(context.getFilesDir(), name))) {
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            ErrorLogger.logError(e);
        }
    }

    /**
     * Only checks that the file exists; readJson can still return null for it.
     */
    static boolean exists(Context context, String name) {
        return new File(context.getFilesDir(), name).exists();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        // The bytes are decoded only once all are collected, so a multi-byte UTF-8 character split
        // across two 4096-byte reads stays intact.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
