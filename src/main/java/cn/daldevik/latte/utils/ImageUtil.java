package cn.daldevik.latte.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.provider.MediaStore;

import cn.daldevik.latte.local.ImageSize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具: decoding image files at a size, saving bitmaps as JPEG files, round avatars and
 * video thumbnails. Nothing here throws: a failure gives null (or false).
 */
public class ImageUtil {
	/** The folder the app keeps its own media in, as the recorder and uploaders use it. */
	private static final String MEDIA_DIR = "daldevik";

	/** The largest square circle of bitmap, for avatars; null for null. */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix shift = new Matrix();
		shift.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
		shader.setLocalMatrix(shift);
		paint.setShader(shader);
		new Canvas(out).drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return out;
	}

	/** Deletes the file at path; false when there is none or it stays. */
	public static boolean deleteFile(String path) {
		if (path == null) {
			return false;
		}
		File file = new File(path);
		return file.isFile() && file.delete();
	}

	/** The image at path, decoded at the smallest power-of-two reduction still at least width x height. */
	public static Bitmap decodeSampledBitmapFromPath(String path, int width, int height) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (width > 0 && height > 0 && options.outWidth / (sample * 2) >= width
				&& options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/** The image at path, decoded for display at about width x height. */
	public static Bitmap convertToBitmap(String path, int width, int height) {
		return decodeSampledBitmapFromPath(path, width, height);
	}

	/**
	 * Copies the image at srcPath into dirPath as a JPEG no larger than size (keeping its
	 * proportions) and returns the new file's path.
	 */
	public static String saveImageToLocal(String srcPath, String dirPath, ImageSize size) {
		Bitmap bitmap = decodeSampledBitmapFromPath(srcPath, size.getWidth(), size.getHeight());
		if (bitmap == null) {
			return null;
		}
		float scale = Math.min(1f, Math.min(size.getWidth() / (float) bitmap.getWidth(),
				size.getHeight() / (float) bitmap.getHeight()));
		if (scale < 1f) {
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
					Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		}
		return save(bitmap, new File(dirPath, System.currentTimeMillis() + ".jpg"));
	}

	/** A frame of the video at path, or null when none can be read. */
	public static Bitmap createVideoThumbnail(String path) {
		try {
			return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
		} catch (Exception e) {
			return null;
		}
	}

	/** Saves bitmap as <external storage>/daldevik/<fileName> and returns that path. */
	public static String saveBitmap(Bitmap bitmap, String fileName) {
		if (bitmap == null) {
			return null;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), MEDIA_DIR);
		dir.mkdirs();
		return save(bitmap, new File(dir, fileName));
	}

	private static String save(Bitmap bitmap, File file) {
		FileOutputStream out = null;
		try {
			file.getParentFile().mkdirs();
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			return file.getAbsolutePath();
		} catch (IOException e) {
			SLog.e("ImageUtil", "cannot save " + file + ": " + e);
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignore) {
				}
			}
		}
	}
}
