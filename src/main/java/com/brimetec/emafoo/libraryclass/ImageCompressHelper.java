/*
 * Decodes an image file downscaled by a power-of-two sample size, so it uses less memory while
 * staying above roughly 480 by 800 pixels.
 */
package com.brimetec.emafoo.libraryclass;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class ImageCompressHelper {

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Doubles while both halved sides still exceed the targets. A 3000-wide, 4000-tall
            // image against 480x800 goes 1 to 2 to 4 and stops at 4, since 2000/4 = 500 is not
            // above 800. The image then decodes at about 750x1000.
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static Bitmap getSmallBitmap(String filePath) {

        File f = new File(filePath);
        long oldSize = f.length();

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        options.inSampleSize = calculateInSampleSize(options, 480, 800);
        options.inJustDecodeBounds = false;

        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);

        return bitmap;

    }

}
