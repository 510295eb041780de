/*
 * Keeps app photos in an IMG folder under a directory named after the package on external storage,
 * and moves bitmaps in and out of it. The loaders decode with a sample size from
 * calculateBmpSampleSize, then turn the result upright using the file's EXIF orientation.
 * saveScaledBitmap reads the orientation first, then decodes, stretches to an exact size, rotates,
 * and overwrites the same file as PNG. Apart from saveToExternalStorage, every file name is
 * resolved through getPhotoDirectory, which creates the folders on each call. getImagePath turns a
 * gallery pick result into a file path.
 */
package com.lanralio.freebee.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.lanralio.freebee.core.ui.MainApplicationBase;
import com.lanralio.freebee.core.util.LogUtil;
import com.belmetor.getTogether.utility.exception.FileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoHelper {
	public static final int CAMERA_REQUEST = 1888;
	public static final int ALBUM_REQUEST = 1999;
	public static final int PROFILE_PHOTO_HEIGHT = 100;
	private static final String TAG = PhotoHelper.class.getName();

	public static File getPhotoDirectory() {

		// The result is <external storage>/<package name>/IMG. The parent is created before IMG
		// because mkdir makes only one level.
		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/"
				+ MainApplicationBase.getContext().getPackageName();
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdir();
		}

		File imageDir = new File(path + "/IMG");
		if (!imageDir.exists()) {
			imageDir.mkdir();
		}

		return imageDir;
	}

	public static void clearPhotoDirectory() {
		File dir = getPhotoDirectory();
		if (dir.exists()) {
			dir.delete();
		}
	}

	/**
	 * Returns null, after logging, if resolving the directory throws. The callers in this file
	 * pass that result straight on.
	 */
	public static String getFullPath(String filename) {
		String path = null;
		try {

			File directory = getPhotoDirectory();
			File mypath = new File(directory, filename);
			path = mypath.getAbsolutePath();
		} catch (Exception ex) {
			LogUtil.error(ex);
		}
		return path;
	}

	public static Bitmap loadFromFile(String filename, int pix) {
		return loadFromFile(filename, pix, pix);
	}

	/**
	 * Gives null when the file is missing or anything throws. Otherwise it returns a new bitmap
	 * from createBitmap, rotated by the EXIF angle or copied with an identity matrix.
	 */
	public static Bitmap loadFromFile(String filename, int pixWidth,
                                      int pixHeight) {
		try {
			ContextWrapper cw = new ContextWrapper(MainApplicationBase
					.getContext().getApplicationContext());
			File directory = getPhotoDirectory();
			File mypath = new File(directory, filename);

			if (mypath.exists()) {

				Bitmap originBitmap = createScaledBitmap(mypath.getPath(),
						pixWidth, pixHeight);

				try {
					ExifInterface exif = new ExifInterface(mypath.getPath());
					// The fallback 1 is the EXIF value for normal orientation, so a file without
					// the tag takes the default branch.
					int orientation = exif.getAttributeInt(
							ExifInterface.TAG_ORIENTATION, 1);
					Matrix matrix = new Matrix();
					switch (orientation) {

					case ExifInterface.ORIENTATION_ROTATE_90:
						matrix.postRotate(90);
						return Bitmap.createBitmap(originBitmap, 0, 0,
								originBitmap.getWidth(),
								originBitmap.getHeight(), matrix, true);
					case ExifInterface.ORIENTATION_ROTATE_180:
						matrix.postRotate(180);
						return Bitmap.createBitmap(originBitmap, 0, 0,
								originBitmap.getWidth(),
								originBitmap.getHeight(), matrix, true);
					case ExifInterface.ORIENTATION_ROTATE_270:
						matrix.postRotate(270);
						return Bitmap.createBitmap(originBitmap, 0, 0,
								originBitmap.getWidth(),
								originBitmap.getHeight(), matrix, true);
					// Flipped or normal orientations get no rotation, but a copy is still made
					// through the untouched matrix.
					default:
						return Bitmap.createBitmap(originBitmap, 0, 0,
								originBitmap.getWidth(),
								originBitmap.getHeight(), matrix, true);
					}

				} catch (Exception ex) {
					// If the EXIF data can't be read, the decoded bitmap is dropped and the method
					// falls through to return null.
					LogUtil.error(ex);
				}

			}
		} catch (Exception e) {

			LogUtil.error(e, "create photo exception");
		}
		return null;
	}

	/**
	 * Decodes the file at full resolution, with no sample size and no EXIF rotation. A missing
	 * file or any exception gives null.
	 */
	public static Bitmap loadFromFileScale(String filename) {
		try {
			ContextWrapper cw = new ContextWrapper(MainApplicationBase
					.getContext().getApplicationContext());
			File directory = getPhotoDirectory();
			File mypath = new File(directory, filename);

			if (mypath.exists()) {
				return BitmapFactory.decodeFile(mypath.getPath());
			}
		} catch (Exception e) {
			Log.i("LOL", e.toString());
			return null;
		}
		return null;
	}

	private static void saveToInternalStorage(String filename,
			Bitmap bitmapImage) {
		ContextWrapper cw = new ContextWrapper(MainApplicationBase.getContext()
				.getApplicationContext());
		File directory = getPhotoDirectory();
		File mypath = new File(directory, filename);

		FileOutputStream fos = null;
		try {

			fos = new FileOutputStream(mypath);

			// Use the compress method on the BitMap object to write image to
			// the
			// OutputStream
			bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Decodes in two passes. The bounds-only pass fills outWidth and outHeight without allocating
	 * pixels, and the second pass decodes with the computed sample size. The result is only near
	 * reqWidth by reqHeight, not exactly that size.
	 */
	public static Bitmap createScaledBitmap(String pathName, int reqWidth,
                                            int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(pathName, options);
		options.inSampleSize = calculateBmpSampleSize(options, reqWidth,
				reqHeight);

		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(pathName, options);
	}

	/**
	 * Order matters here. The EXIF angle is read before the file is overwritten, because the PNG
	 * written by compress carries none of the source's EXIF data.
	 */
	public static void saveScaledBitmap(String filename, int reqWidth,
                                        int reqHeight) {
		int degree = getBitmapDegree(getFullPath(filename));
		Bitmap rotateBitmap = null;
		Bitmap scaleBitmap = null;

		// Stretches to exactly reqWidth by reqHeight, so the aspect ratio is not kept.
		scaleBitmap = Bitmap.createScaledBitmap(
				createScaledBitmap(getFullPath(filename), reqWidth, reqHeight),
				reqWidth, reqHeight, true);

		// Rotation runs after stretching, so a 90-degree photo saved at 100 by 200 ends up 200 by
		// 100.
		rotateBitmap = rotateBitmapByDegree(scaleBitmap, degree);

		saveToInternalSorage(filename, rotateBitmap);

	}

	/**
	 * Example: a 4000x3000 image with a 100x100 request gives round(3000/100)=30 and
	 * round(4000/100)=40. The smaller, 30, is returned, so the less-reduced side stays near its
	 * requested size.
	 */
	public static int calculateBmpSampleSize(final BitmapFactory.Options opt,
                                             int reqWidth, int reqHeight) {

		final int height = opt.outHeight;
		final int width = opt.outWidth;
		int inSampleSize = 1;

		// An image that already fits within both requested dimensions keeps a sample size of 1.
		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = Math.round((float) height / (float) reqHeight);
			final int halfWidth = Math.round((float) width / (float) reqWidth);

			inSampleSize = halfHeight < halfWidth ? halfHeight : halfWidth;
		}
		return inSampleSize;
	}

	/**
	 * Maps a gallery content URI to a file path through the MediaStore DATA column, or to null when
	 * the query gives no row or no such column.
	 */
	public static String getImagePath(Intent data, Context context) {
		// The intent's data URI is the picked image, which is queried for its DATA column.
		Uri selectedImage = data.getData();
		String[] filePathColumn = { MediaStore.Images.Media.DATA };

		Cursor cursor = context.getContentResolver().query(selectedImage,
				filePathColumn, null, null, null);
		int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		String picturePath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
		cursor.close();

		return picturePath;
	}

	/**
	 * Writes the bitmap as PNG over any existing file of that name. Failures are printed and not
	 * thrown, so callers cannot tell a failed write from a successful one.
	 */
	public static void saveToInternalSorage(String filename, Bitmap bitmapImage) {
		ContextWrapper cw = new ContextWrapper(MainApplicationBase.getContext()
				.getApplicationContext());
		File directory = getPhotoDirectory();
		File mypath = new File(directory, filename);

		FileOutputStream fos = null;
		try {

			fos = new FileOutputStream(mypath);

			// Use the compress method on the BitMap object to write image to
			// the
			// OutputStream
			bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// This close covers the path where compress or the open threw; after a normal close it
			// has no further effect.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Same PNG write as saveToInternalSorage, but into the directory FileHelper reports. That
	 * directory is not created here, so it must already exist.
	 */
	public static void saveToExternalStorage(String filename, Bitmap bitmapImage) {
		File directory = new File(FileHelper.getDocumentDicrectory());
		File mypath = new File(directory, filename);
		FileOutputStream fos = null;
		try {

			fos = new FileOutputStream(mypath);

			// Use the compress method on the BitMap object to write image to
			// the
			// OutputStream
			bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Maps the EXIF orientation to clockwise degrees. Flips, a missing tag and read errors all
	 * give 0.
	 */
	private static int getBitmapDegree(String path) {
		int degree = 0;
		try {

			ExifInterface exifInterface = new ExifInterface(path);

			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}


	/**
	 * Recycles the input whenever a new bitmap is produced, so callers must use only the returned
	 * bitmap. On OutOfMemoryError, or if createBitmap hands back the same object, the original is
	 * returned unrecycled.
	 */
	public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
		Bitmap returnBm = null;
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		try {
			returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
					bm.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
		}
		if (returnBm == null) {
			returnBm = bm;
		}
		if (bm != returnBm) {
			bm.recycle();
		}
		return returnBm;
	}
}
