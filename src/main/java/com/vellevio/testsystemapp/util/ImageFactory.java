/*
 * Static bitmap helpers built on BitmapFactory's two-pass decode. A bounds-only pass reads the
 * width and height, and an inSampleSize is chosen from them. Only then are the pixels decoded at
 * reduced size. getImageThumbnail center-crops to an exact size, and getYSBitmap sends a bitmap
 * through JPEG in memory. ratioAndGenThumb writes a downscaled JPEG file and can delete the
 * source.
 */
package com.vellevio.testsystemapp.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片缩放、压缩
 */
public class ImageFactory {

	/** 目标尺寸未知（控件还没布局）时，解码后的长边不超过这个值 */
	private static final int MAX_SIDE = 1280;

	/**
	 * 取图片缩略图：按 width x height 采样解码后居中裁剪成该尺寸；
	 * width 或 height 为 0 时只按 MAX_SIDE 采样解码。解码失败返回 null。
	 */
	public static Bitmap getImageThumbnail(String imagePath, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds this call returns no bitmap and only fills outWidth and
		// outHeight; for an unreadable file they are not positive, the sample size clamps to 1 and
		// the second decode returns null.
		BitmapFactory.decodeFile(imagePath, options);
		int w = options.outWidth;
		int h = options.outHeight;

		boolean sized = width > 0 && height > 0;
		int sampleSize;
		if (sized) {
			// Taking the smaller quotient keeps both sides at least the target before cropping:
			// 4000x3000 for 200x200 gives min(20, 15) = 15.
			sampleSize = Math.min(w / width, h / height);
		} else {
			// Integer division: 4000x3000 gives 3, while a long side under 2560 gives 0 or 1.
			sampleSize = Math.max(w, h) / MAX_SIDE;
		}
		// Clamped because a value of 0 or less must not be passed as a sample size.
		options.inSampleSize = sampleSize < 1 ? 1 : sampleSize;
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
		if (bitmap != null && sized) {
			// Scales and center-crops to exactly width x height; OPTIONS_RECYCLE_INPUT frees the
			// intermediate bitmap.
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}
		return bitmap;
	}

	/** 按 quality 做一次 JPEG 压缩，返回压缩后的图片 */
	public static Bitmap getYSBitmap(Bitmap bitmap, int quality) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// quality is the JPEG quality on a 0–100 scale; lower values give more compression
		// artefacts in the result.
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Returns a newly decoded bitmap; the bitmap passed in is not changed or recycled.
		return BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()));
	}

	/**
	 * 把 imgPath 的图片等比缩小到 width x height 以内（不放大），以 JPEG 写到 outPath；
	 * deleteSrc 为 true 时删除原图。原图不存在或不是图片时抛 FileNotFoundException。
	 */
	public static void ratioAndGenThumb(String imgPath, String outPath, float width, float height,
										boolean deleteSrc) throws FileNotFoundException {
		File src = new File(imgPath);
		// isFile is false both for a missing path and for a directory.
		if (!src.isFile()) {
			throw new FileNotFoundException(imgPath);
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imgPath, options);
		int w = options.outWidth;
		int h = options.outHeight;

		// 先用 2 的幂采样，再精确缩放
		int sampleSize = 1;
		// Doubles while the halved size still covers both targets: 4000x3000 for 800x600 tries 2
		// (2000x1500) and 4 (1000x750), then stops because 500 < 800, so sampleSize is 4.
		while (w / (sampleSize * 2) >= width && h / (sampleSize * 2) >= height) {
			sampleSize *= 2;
		}
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(imgPath, options);
		if (bitmap == null) {
			throw new FileNotFoundException("not a picture: " + imgPath);
		}
		// Continuing the example: min(800/1000, 600/750) = 0.8 gives 800x600; a ratio of 1 or more
		// leaves the bitmap unscaled, so images are never enlarged.
		float ratio = Math.min(width / bitmap.getWidth(), height / bitmap.getHeight());
		if (ratio < 1) {
			// Math.max keeps each side at least 1 pixel, since createScaledBitmap rejects a zero
			// size.
			int dw = Math.max(1, Math.round(bitmap.getWidth() * ratio));
			int dh = Math.max(1, Math.round(bitmap.getHeight() * ratio));
			bitmap = Bitmap.createScaledBitmap(bitmap, dw, dh, true);
		}

		// Replaces any existing file at outPath; if the file cannot be opened, the
		// FileNotFoundException propagates and the source is kept.
		FileOutputStream out = new FileOutputStream(outPath);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The source is deleted only after the output has been written and closed; the result of
		// delete is ignored.
		if (deleteSrc) {
			src.delete();
		}
	}
}
