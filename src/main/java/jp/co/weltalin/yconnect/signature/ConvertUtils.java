/*
 * Static helpers for string joining, turning an image resource into a PNG data URI, reading a
 * whole stream into a String, and checking lists for null or empty.
 */
package jp.co.weltalin.yconnect.signature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ConvertUtils {


    /**
     * The separator goes before every element except the first. For example, ["a","b","c"] joined
     * with "," gives "a,b,c", and an empty array gives "".
     */
    static String join(String separator, String[] strings) {
        StringBuilder result = new StringBuilder();
        String sep = "";
        for (String str : strings) {
            result.append(sep);
            result.append(str);
            sep = separator;
        }
        return result.toString();
    }

    public static String join(String[] strings) {
        return join(" ", strings);
    }

    /**
     * Decodes the drawable resource to a Bitmap, compresses it as lossless PNG into memory, and
     * base64-encodes it with NO_WRAP so the URI holds no line breaks.
     */
    public static String resourceToDataUri(Context context, int resourceId) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] bytes = stream.toByteArray();

        return "data:image/png;base64," + Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * Reads until read returns -1, in 4096-byte chunks, and decodes the bytes with the platform
     * default charset. On an IOException, anything already read is discarded and "" is returned.
     */
    public static String streamToString(InputStream inputStream) {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int count;
            while ((count = inputStream.read(chunk)) != -1) {
                buffer.write(chunk, 0, count);
            }
            byte[] bytes = buffer.toByteArray();
            return new String(bytes);
        } catch (IOException e) {
        }
        return "";
    }

    public static boolean isNullOrEmpty(List list) {
        return list == null || list.isEmpty();
    }


  }
