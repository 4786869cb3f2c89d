package com.vellevio.testsystemapp.bean;

import android.graphics.Bitmap;

/**
 * Holds one Bitmap; the reference passed in is returned as is by getBitmap.
 */
public class LoadedImage {
	private Bitmap mBitmap;

	public LoadedImage(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

}
