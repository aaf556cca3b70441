package com.zalvodex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;

/**
 * Helpers for preparing photos for upload: the size box and JPEG quality chosen in the settings,
 * the sample size that fits an image into that box, and the rotation its EXIF data asks for.
 */
public class DocumentUtils {

    public static class ImageDimension {
        public int Width;
        public int Height;

        public ImageDimension(int width, int height) {
            Width = width;
            Height = height;
        }
    }

    /**
     * The "image_size" setting (one of the array imageSize) is stored as "WIDTHxHEIGHT", e.g.
     * "1024x768". When unset or not in that form, 1024x768 is used.
     */
    public static ImageDimension getImageSizeFromConfig(Context context) {
        String size = new Preferences().getString(context, "image_size", "1024x768");
        try {
            String[] parts = size.split("x");
            return new ImageDimension(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()));
        } catch (Exception ex) {
            return new ImageDimension(1024, 768);
        }
    }

    /**
     * The largest power of two that keeps both sides of the decoded image at least as large as
     * the requested ones. For example a 4000x3000 image into 1024x768 gives 2 (2000x1500).
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Turns the bitmap upright as the file's EXIF orientation says. Without a rotation tag the
     * bitmap is returned as it is.
     */
    public static Bitmap checkAndCorrectRotation(File file, Bitmap bitmap) throws IOException {
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        int degrees;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            default:
                return bitmap;
        }

        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * The JPEG quality, 0 to 100, from the "document_upload_quality" setting (one of the array
     * documentUploadQuality). When unset or not a number, 80 is used.
     */
    public static int getImageQualitySetting(Context context) {
        String quality = new Preferences().getString(context, "document_upload_quality", "80");
        try {
            return Integer.parseInt(quality.trim());
        } catch (Exception ex) {
            return 80;
        }
    }
}
