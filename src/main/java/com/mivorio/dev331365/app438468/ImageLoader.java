/*
 * Loads a drawable resource into an ImageView at reduced size. A bounds-only decode reads the
 * dimensions, calculateSampleSize picks a power-of-two sample size, and a second decode produces
 * the bitmap, which is set only if decoding succeeded.
 */
package com.mivorio.dev331365.app438468;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

public final class ImageLoader {
	static int maxTextureWidth;
	static int maxTextureHeight;

	public static void loadScaledImage(ImageView image, Resources res, int resId) {
		if(image != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(res, resId, options);

			int reqWidth = 1024;
			int reqHeight = 1024;

			options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);

			String msg = "Using sample size: " + options.inSampleSize;

			options.inJustDecodeBounds = false;

			Bitmap scaledBitmap = BitmapFactory
					.decodeResource(res, resId, options);

			if (scaledBitmap != null) {

				msg = "Loaded bitmap: " + scaledBitmap;
                image.setImageBitmap(scaledBitmap);
			}
		}
	}

	private static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;

		// maxTextureWidth and maxTextureHeight cap the request when positive; 0 means use 1024.
		int maxWidth = maxTextureWidth > 0 ? maxTextureWidth : 1024;
		int maxHeight = maxTextureHeight > 0 ? maxTextureHeight : 1024;

		String msg = "requested max: " + reqWidth + " x " + reqHeight + "\r\n";
		msg += "max texture size: " + maxWidth + " x " + maxHeight;

		reqWidth = reqWidth > maxWidth ? maxWidth : reqWidth;
		reqHeight = reqHeight > maxHeight ? maxHeight : reqHeight;

		msg = "image is: " + width + " x " + height;

        // Doubles until both integer-divided sides fit, e.g. a 3000 x 2000 image with a 1024 limit
        // goes 1, 2, 4 and uses 4 (750 x 500).
        while (height / inSampleSize > reqHeight || width / inSampleSize > reqWidth) {
            inSampleSize *= 2;
        }

		return inSampleSize;
	}
}
