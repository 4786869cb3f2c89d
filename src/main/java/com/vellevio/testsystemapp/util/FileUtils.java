/*
 * Stores and deletes JPEG photos in a photo folder under external storage, whose path is computed
 * once when the class loads. hasPhoto, deleteFile and createDir append their argument straight
 * onto that path, so a name must start with "/" to land inside the folder. savePhoto and
 * getPhotoFile instead pass the name as a child of the folder.
 */
package com.vellevio.testsystemapp.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

	public static String photoDir;
	static {
		photoDir = Environment.getExternalStorageDirectory() + "/kaodeguo/photo";
	}

	/**
	 * @param bm
	 * @param fileName
	 * @return path, or null when the file could not be written
	 */
	public static String savePhoto(Bitmap bm, String fileName) {
		try {
			// hasPhoto("") tests whether the photo folder itself exists.
			if (!hasPhoto("")) {
				createDir("");
			}
			// For the name "avatar" this writes photoDir/avatar.JPEG, which is also the path
			// returned.
			File mFile = new File(photoDir, fileName + ".JPEG");
			if (mFile.exists()) {
				// Any old file is removed before the new image is written.
				mFile.delete();
			}
			FileOutputStream outStream = new FileOutputStream(mFile);
			// Encodes the bitmap as JPEG at quality 90.
			bm.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
			outStream.flush();
			outStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return photoDir + "/" + fileName + ".JPEG";
	}
	public static File getPhotoFile(String fileName) {
		if (!hasPhoto("")) {
			try {
				createDir("");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		File mFile = new File(photoDir, fileName + ".JPEG");
		// Deletes an existing file and returns the empty path for the caller to write to.
		if (mFile.exists()) {
			mFile.delete();
		}
		return mFile;
	}

	/**
	 * 在SD卡上创建文件夹
	 * 
	 * @throws IOException
	 */
	public static File createDir(String dirName) throws IOException {
		File dir = new File(photoDir + dirName);
		// Creates the folder only while storage is mounted; otherwise the File is returned
		// uncreated. The mkdirs result is only printed.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			System.out.println("createSDDir:" + dir.getAbsolutePath());
			System.out.println("createSDDir:" + dir.mkdirs());
		}
		return dir;
	}
	/**
	 * 判断图片是否存在
	 * 
	 * @param fileName
	 * @return
	 */
	public static boolean hasPhoto(String fileName) {
		File file = new File(photoDir + fileName);
		file.isFile();
		// exists() is also true when the path is a folder.
		return file.exists();
	}

	public static void deleteFile(String fileName) {
		File file = new File(photoDir + fileName);
		if (file.isFile()) {
			file.delete();
		}
		file.exists();
	}

	public static void clearPhotoDir() {
		clearPhotoDir(new File(photoDir));
	}

	private static void clearPhotoDir(File file) {
		if (file == null || !file.exists() || !file.isDirectory())
			return;
		// Files are deleted before their parent folder, because a folder must be empty to be
		// deleted.
		for (File childFile : file.listFiles()) {
			if (childFile.isFile()) {
				childFile.delete();
			} else if (childFile.isDirectory()) {
				clearPhotoDir(childFile);
			}
		}
		// Removes the photo folder itself as well; savePhoto creates it again through createDir.
		file.delete();
	}

	/**
	 * 判断文件是否存在
	 * 
	 * @param strFile
	 * @return
	 */
	public static boolean isPathExists(String strFile) {
		boolean flag = false;
		// Any exception, such as a null path, gives false.
		try {
			File f = new File(strFile);
			if (f.exists()) {
				flag = true;
			}
		} catch (Exception e) {
		}
		return flag;
	}
}
