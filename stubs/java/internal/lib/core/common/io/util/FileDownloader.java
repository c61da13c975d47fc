/*
 * Stand-in for the file downloader of an outside I/O library that can't be had: only the member
 * the powerconnect dialog calls. The body is kept in a file of the app's cache folder.
 */
package internal.lib.core.common.io.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import lib.android.common.core.base.util.HttpUtils;

public class FileDownloader {

    public static File download(Context context, String method, String url, String fileName) throws IOException {
        return HttpUtils.request(context, method, url, fileName);
    }
}
