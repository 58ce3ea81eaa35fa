package com.obdeza.beautyzayn.Tools.ImageHelper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class ImageUtil {

    private ImageUtil() {
    }

    static File compressImage(File imageFile, int reqWidth, int reqHeight, Bitmap.CompressFormat compressFormat, int quality, String desinationPath) throws IOException {
        FileOutputStream fileOutputStream = null;
        // The parent folders are created first because FileOutputStream cannot open a file in a
        // missing directory.
        File file = new File(desinationPath).getParentFile();
        if (!file.exists()) {
            file.mkdirs();
        }
        try {
            fileOutputStream = new FileOutputStream(desinationPath);
            // write the compressed bitmap at the destination specified by destinationPath.
            decodeSampledBitmapFromFile(imageFile, reqWidth, reqHeight).compress(compressFormat, quality, fileOutputStream);
        } finally {
            // This runs even when decoding or compress throws, so the stream is always closed.
            if (fileOutputStream != null) {
                fileOutputStream.flush();
                fileOutputStream.close();
            }
        }

        return new File(desinationPath);
    }

    static Bitmap decodeSampledBitmapFromFile(File imageFile, int reqWidth, int reqHeight) throws IOException {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This bounds-only pass fills outWidth/outHeight without allocating pixels, so the sample
        // size is known before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        Bitmap bb = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);

        // Rotate the bitmap according to its EXIF orientation
        ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

        Matrix matrix = new Matrix();
        // These are the EXIF rotated orientations. Any other value, including ORIENTATION_UNDEFINED
        // when the tag is absent, leaves the identity matrix, so the bitmap is copied unrotated.
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            matrix.postRotate(90);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            matrix.postRotate(180);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            matrix.postRotate(270);
        }


        Bitmap rotatedBitmap = Bitmap.createBitmap(bb, 0, 0, bb.getWidth(), bb.getHeight(), matrix, true);
        return rotatedBitmap;
    }

    /**
     * Returns the largest power of 2 that keeps both halved sides at or above the request. For
     * 4000x3000 with a 1000x750 request, the halves are 2000x1500 and the loop goes 1, 2, 4. It
     * stops at 4 because 2000/4 < 1000, so the image decodes at 1000x750. If the image already
     * fits, the result is 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Original dimensions
        final int height = options.outHeight;
        final int width = options.outWidth;

        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize >= reqHeight) && (halfWidth / inSampleSize >= reqWidth)) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
