package com.solnebex.kapchatsdk.animation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * ImageUtils
 *
 * Description : Helper method to handle image related stuffs
 */

public class KapchatImageUtils {

    /**
     * Picks a decode downsampling factor. For example, 4000x3000 requested at 1280x960 gives
     * ratios of 3.125, which round to 3. 12,000,000/9 ≈ 1,333,333 pixels is within the 2,457,600
     * limit, so the result is 3.
     */
    public static int calculateSampleSize(BitmapFactory.Options options, final int reqWidth, final int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Images already within the requested size keep a factor of 1 here. They can still be
        // raised by the pixel-budget loop only when the pixel count exceeds twice the request.
        if (height > reqHeight || width > reqWidth) {

            final int heightRatio = Math.round((float) height / reqHeight);
            final int widthRatio = Math.round((float) width / reqWidth);

            // Use the smaller of the two rounded ratios between the raw and the requested size.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        // This offers some additional logic in case the image has a strange
        // aspect ratio. For example, a panorama may have a much larger
        // width than height. In these cases the total pixels might still
        // end up being too large to fit into memory. So we should be more aggressive with sample down the image (=larger inSampleSize).
        final float totalPixels = width * height;
        final float totalReqPixels = reqWidth * reqHeight * 2; //considered 2x memory of requested size

        // Keeps incrementing until the sampled pixel count fits within twice the requested area.
        // This guards against long panoramas where the smaller ratio alone leaves too many pixels.
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixels) {
            inSampleSize++;
        }

        return inSampleSize;
    }

    /**
     * Downscales so the longer side is at most 1280, applies EXIF rotation, and writes a JPEG at
     * quality 80. Returns false if the target bitmap cannot be created or the file cannot be
     * written.
     */
    public static Boolean compressImage(String photoPath, File destinationPath) {
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // This pass only fills outWidth and outHeight; the returned bitmap is null.
        bmOptions.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(photoPath, bmOptions);

        int height = bmOptions.outHeight;
        int width = bmOptions.outWidth;

        //image dimension is less than 1280 in both directions, so we'll maintain its dimension.  If it's more,
        // we'll scale it to fit in it.
        double heightByWidth = height / (double)width;
        double widthByHeight = width / (double)height;
        int reqWidth = width;
        int reqHeight = height;

        // Aspect ratio is preserved. For example, 4000x3000 becomes 1280x960, and a square image
        // above 1280 becomes 1280x1280.
        if ((height > 1280) || (width > 1280)) {
            if (heightByWidth > 1) {
                reqWidth = (int) (1280.0f / height * width);
                reqHeight = 1280;
            } else if (widthByHeight > 1) {
                reqWidth = 1280;
                reqHeight = (int) (1280.0f / width * height);
            } else {
                reqWidth = 1280;
                reqHeight = 1280;
            }
        }

        // Calculate inSampleSize
        bmOptions.inSampleSize = calculateSampleSize(bmOptions, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inDither = false;
        bmOptions.inPurgeable = true;
        bmOptions.inInputShareable = true;
        bmOptions.inTempStorage = new byte[100]; //non-globally unique byte array to use when decoding bitmap

        try {
            bitmap = BitmapFactory.decodeFile(photoPath, bmOptions);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            return false;
        }

        //--------- Start scale bitmap with inSampleSize / Scale bitmap ------------
        //resize bitmap
        if (reqWidth < 0 || reqHeight < 0) {
            return false;
        }

        Bitmap scaledBitmap = null;

        try {
            scaledBitmap = Bitmap.createBitmap(reqWidth, reqHeight, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // After a sampled decode, outWidth and outHeight hold the decoded size. These ratios
        // therefore stretch the sampled bitmap exactly to the requested size.
        float ratioX = reqWidth / (float) bmOptions.outWidth;
        float ratioY = reqHeight / (float) bmOptions.outHeight;
        float middleX = reqWidth / 2.0f;
        float middleY = reqHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bitmap, middleX - bitmap.getWidth() / 2, middleY - bitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
        //--------- End scale bitmap with inSampleSize / Scale bitmap ------------

        //-------- Start extract bitmap rotation and apply it if necessary ---------
        try {
            ExifInterface exif = new ExifInterface(photoPath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

            Matrix matrix = new Matrix();
            // EXIF ROTATE_90, ROTATE_180 and ROTATE_270 map to 90, 180 and 270 degrees. Other values, including
            // undefined, leave the image unrotated.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }

            // Rotating by 90 or 270 swaps the output width and height.
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
        } catch (IOException e) {
            e.printStackTrace();
        }

        //-------- End extract bitmap rotation and apply it if necessary ---------

        //------- Start save file to destinationPath -----------
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(destinationPath);
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        //------- End save file to destinationPath -----------
        return true;
    }

}
