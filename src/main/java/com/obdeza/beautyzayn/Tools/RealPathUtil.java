package com.obdeza.beautyzayn.Tools;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gives a file path that can be read later, for upload, from the Uri of a picked image.
 */
public class RealPathUtil {

    public static String getRealPath(Context context, Uri uri) throws Exception {
        if ("file".equals(uri.getScheme()))
            return uri.getPath();
        if (context instanceof Activity && DocumentsContract.isDocumentUri(context, uri)) {
            String path = Toolbox.getRealPathFromURI(uri, (Activity) context);
            if (!Toolbox.IsNullOrEmpty(path))
                return path;
        }
        // Other content is copied into the app's cache, where it stays readable.
        File file = File.createTempFile("picture", ".jpg", context.getCacheDir());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer))
                out.write(buffer, 0, n);
        }
        return file.getAbsolutePath();
    }
}
