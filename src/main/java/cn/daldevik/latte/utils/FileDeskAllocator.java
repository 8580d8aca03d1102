/*
 * Chooses where the app stores images, and writes bitmaps, bytes and a few string preferences.
 * Each allocate method picks a named subfolder of external storage when that storage is mounted,
 * writable and has more than 5 MiB free. Otherwise it falls back to internal storage under the
 * same free-space check, and returns null when neither location qualifies. The write and read
 * helpers take full paths, or a name under the Images subfolder, and report failures only by
 * printing stack traces. The update-time pair reads and writes string values in one private
 * SharedPreferences file.
 */
package cn.daldevik.latte.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileDeskAllocator {
	private static final String TAG = "FileDeskAllocator";

	/** 最小剩余空间 */
	private static final long LOW_STORAGE_THRESHOLD = 1024 * 1024 * 5;

	/** 路径 */
	public static final String BASIC_PATH_IMAGE = "JKDGJ/Images";
	public static final String CAMER_PATH_IMAGE = "JKDGJ/Camer";
	// 聊天图片路径
	public static final String TALK_PATH_IMAGE = "JKDGJ/Talk";
	// 基础检测卡图片
	public static final String SIM_PATH_CARD = "JKDGJ/simCard";
	public static final String URINE_PATH_CARD = "JKDGJ/UrineCard";
	/** sharepreferences文件名 */
	public final static String NAME = "updatetimename";
	/** 键值名 */
	public static final String KEY_TIME_NAME = "keytime";

	/** 存放用户头像 */
	public static File allocateAvaterDir(final Context context, final boolean cache) {
		// The cache flag matters only on the internal fallback; on external storage the named
		// subfolder is used and created with mkdirs if missing. Example: 3 MiB free externally and
		// 20 MiB internally, with cache true, returns the app cache directory itself, not a
		// subfolder.
		File file = null;
		if (getExternalStoragePath() != null && getAvailableStore(getExternalStoragePath()) > LOW_STORAGE_THRESHOLD) {

			file = new File(getExternalStoragePath(), BASIC_PATH_IMAGE);

			if (!file.exists()) {
				file.mkdirs();
			}
		} else {

			// This check measures the volume of the files directory even when the cache directory
			// is the one returned.
			long available = getAvailableStore(context.getFilesDir().toString());
			Log.i(TAG, "available desk:" + available);

			if (available > LOW_STORAGE_THRESHOLD) {
				if (!cache) {
					file = context.getFilesDir();
				} else {
					file = context.getCacheDir();
				}
			}
		}
		return file;
	}

	/** 存放聊天的图片 */
	public static File allocateMsgDir(final Context context, final boolean cache) {
		// This method and the three after it repeat allocateAvaterDir's rules with a different
		// external subfolder, so in each of them a null result means neither location had more
		// than 5 MiB free.
		File file = null;
		if (getExternalStoragePath() != null && getAvailableStore(getExternalStoragePath()) > LOW_STORAGE_THRESHOLD) {

			file = new File(getExternalStoragePath(), TALK_PATH_IMAGE);

			if (!file.exists()) {
				file.mkdirs();
			}
		} else {

			long available = getAvailableStore(context.getFilesDir().toString());
			Log.i(TAG, "available desk:" + available);

			if (available > LOW_STORAGE_THRESHOLD) {
				if (!cache) {
					file = context.getFilesDir();
				} else {
					file = context.getCacheDir();
				}
			}
		}
		return file;
	}

	/** 存放基础检测卡图片 */
	public static File allocateSIMXDir(final Context context, final boolean cache) {
		File file = null;
		if (getExternalStoragePath() != null && getAvailableStore(getExternalStoragePath()) > LOW_STORAGE_THRESHOLD) {

			file = new File(getExternalStoragePath(), SIM_PATH_CARD);

			if (!file.exists()) {
				file.mkdirs();
			}
		} else {

			long available = getAvailableStore(context.getFilesDir().toString());
			Log.i(TAG, "available desk:" + available);

			if (available > LOW_STORAGE_THRESHOLD) {
				if (!cache) {
					file = context.getFilesDir();
				} else {
					file = context.getCacheDir();
				}
			}
		}
		return file;
	}

	/** 存放尿液检测卡图片 */
	public static File allocateURINEDir(final Context context, final boolean cache) {
		File file = null;
		if (getExternalStoragePath() != null && getAvailableStore(getExternalStoragePath()) > LOW_STORAGE_THRESHOLD) {

			file = new File(getExternalStoragePath(), URINE_PATH_CARD);

			if (!file.exists()) {
				file.mkdirs();
			}
		} else {

			long available = getAvailableStore(context.getFilesDir().toString());
			Log.i(TAG, "available desk:" + available);

			if (available > LOW_STORAGE_THRESHOLD) {
				if (!cache) {
					file = context.getFilesDir();
				} else {
					file = context.getCacheDir();
				}
			}
		}
		return file;
	}

	/** 存放照相的图片 */
	public static File allocateCamerDir(final Context context, final boolean cache) {
		File file = null;
		if (getExternalStoragePath() != null && getAvailableStore(getExternalStoragePath()) > LOW_STORAGE_THRESHOLD) {

			file = new File(getExternalStoragePath(), CAMER_PATH_IMAGE);

			if (!file.exists()) {
				file.mkdirs();
			}
		} else {

			long available = getAvailableStore(context.getFilesDir().toString());
			Log.i(TAG, "available desk:" + available);

			if (available > LOW_STORAGE_THRESHOLD) {
				if (!cache) {
					file = context.getFilesDir();
				} else {
					file = context.getCacheDir();
				}
			}
		}
		return file;
	}

	/** 保存用户头像 */
	public static String writeImageToFile(final Context context, final boolean cache) {
		// Only builds a path: the file splash.des inside the avatar directory is not created or
		// written here, and null comes back when no directory was allocated.
		File outFile = allocateAvaterDir(context, cache);
		String filePath = null;
		if (null == outFile) {
			Log.e(TAG, "write image to file faile");
		} else {
			File out = new File(outFile, "splash.des");
			filePath = out.toString();
		}
		return filePath;
	}

	public static void writeToFile(Bitmap b, String fileName) {
		OutputStream fos = null;
		try {
			File file = new File(fileName);
			fos = new FileOutputStream(file);
			// Writes JPEG at quality 50, where writeFile below uses 100; the file at fileName is
			// overwritten, and its parent folder must already exist or the open fails into the
			// catch.
			b.compress(Bitmap.CompressFormat.JPEG, 50, fos);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void writeFile(Bitmap b, String fileName) {
		OutputStream fos = null;
		try {
			File file = new File(fileName);
			fos = new FileOutputStream(file);
			b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 写文件 */
	public static synchronized void writeToFile(String fileDes, byte[] data) {
		// The method is static synchronized, so concurrent calls serialize on the class object;
		// each call replaces the whole file with data.
		OutputStream fos = null;

		try {
			fos = new FileOutputStream(fileDes);
			fos.write(data);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 获取sdcard路径
	 */
	private static String getExternalStoragePath() {
		// 判断SdCard是否存在并可读写
		final String sdcardState = Environment.getExternalStorageState();
		// Only the plain mounted state counts; read-only media and every other state make this
		// return null, as does an unwritable root.
		boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(sdcardState);

		if (sdCardExist && Environment.getExternalStorageDirectory().canWrite()) {
			return Environment.getExternalStorageDirectory().getPath();
		}
		return null;
	}

	/**
	 * 获取sdcard剩余容量
	 */
	private static long getAvailableStore(String filePath) {
		StatFs statFs = new StatFs(filePath);
		long blocSize = statFs.getBlockSize();
		long blockCount = statFs.getBlockCount();
		long availaBlock = statFs.getAvailableBlocks();
		// Free bytes usable by the app are available blocks times block size; for example 2,000
		// blocks of 4,096 bytes give 8,192,000, above the 5,242,880-byte threshold.
		long availableSpare = availaBlock * blocSize;
		return availableSpare;
	}

	public static void storeInSD(String bmpName, Bitmap bitmap) {
		// Always targets the external Images folder directly, without the free-space check the
		// allocate methods apply.
		File file = new File(getExternalStoragePath(), FileDeskAllocator.BASIC_PATH_IMAGE);
		if (file != null) {
			// mkdirs also creates any missing parent levels.
			if (!file.exists()) {
				file.mkdirs();
			}
			File imageFile = new File(file, bmpName);
			FileOutputStream fos = null;
			try {
				imageFile.createNewFile();
				fos = new FileOutputStream(imageFile);
				// PNG is lossless, so the quality argument of 100 has no effect on the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public static Bitmap getBitmap(String bmpName) {

		File file = new File(getExternalStoragePath(), FileDeskAllocator.BASIC_PATH_IMAGE);
		Bitmap bitmap = null;
		if (file == null) {
			return null;
		} else {
			if (!file.exists()) {
				// mkdir creates only this last level, so it succeeds only when the external root
				// already exists.
				file.mkdir();
			}
			File imageFile = new File(file, bmpName);
			// Returns null when the file is absent or cannot be decoded, since decodeStream yields
			// null for unreadable image data.
			if (imageFile.exists()) {
				try {
					FileInputStream fis = new FileInputStream(imageFile);
					try {
						bitmap = BitmapFactory.decodeStream(fis);
					} finally {
						fis.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return bitmap;
	}

	/**
	 * 往特殊文件中写入软件更新时间
	 * 
	 * @param cx
	 * @param keyname
	 *            键名称
	 * @param time
	 *            键值
	 */
	public static void putUpdateTime(Context cx, String keyname, String time) {

		SharedPreferences share = cx.getSharedPreferences(NAME, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = share.edit();
		editor.putString(keyname, time);
		// commit writes synchronously and returns once the value is stored, so a following
		// getUpdateTime sees it.
		editor.commit();

	}

	/**
	 * 获取特殊文件里面的键值
	 * 
	 * @param keyname
	 *            键名
	 */
	public static String getUpdateTime(Context cx, String keyname) {
		SharedPreferences pref = cx.getSharedPreferences(NAME, Context.MODE_PRIVATE);

		// Null comes back when the key was never stored.
		String time = pref.getString(keyname, null);

		return time;
	}

}
