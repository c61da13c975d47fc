/*
 * Reads a whole InputStream into a String line by line, UTF-8 by default or with a named charset,
 * and closes the reader, and so the stream, when done.
 */
package jp.co.weltalin.android.ychiebukuro.common.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StreamUtil {
    public static String readStream(InputStream is) throws IOException {
        // Delegates with the charset fixed as "UTF-8".
        return readStreamWithCharset(is, "UTF-8");
    }

    public static String readStreamWithCharset(InputStream is, String charset) throws IOException {

        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new InputStreamReader(is, charset));
            StringBuilder stringBuilder = new StringBuilder();
            String line  = null;

            while ((line = reader.readLine()) != null) {
                // readLine strips each line ending and a "\n" is added back, so \r\n becomes \n
                // and any non-empty result ends with \n. For example, "a\r\nb" gives "a\nb\n", and
                // an empty stream gives "".
                stringBuilder.append(line).append("\n");
            }

            return stringBuilder.toString();

        } finally {
            // The reader is null only if its construction failed, for example with an unsupported
            // charset name. Closing it also closes the wrapped stream.
            if (reader != null) {
                reader.close();
            }
        }

    }
}
