/*
 * Writes text, bitmaps and stream contents to files, each call replacing any existing file. Most
 * failures are only printed or ignored; just the stream copy reports success through its return
 * value.
 */
package cn.daldevik.latte.utils;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtil {
	public static void writeTextToFile(String text, File file) {

		OutputStream out = null;

		try {
			out = new FileOutputStream(file);
			// getBytes uses the platform default charset; an IOException ends the method silently.
			out.write(text.getBytes());
			out.close();
		} catch (IOException e) {

			return;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {

				}
			}
		}

	}

	public static void writeText(final String txt, String fileName) {
		File files = new File(fileName);
		FileOutputStream fos = null;
		try {

			fos = new FileOutputStream(files);

			byte[] bytes = txt.getBytes();

			fos.write(bytes);

			fos.close();// 关闭文件输出流

		} catch (Exception e) {
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}

	}

	public static void writeToFile(Bitmap b, String fileName) {

		OutputStream fos = null;

		try {

			fos = new FileOutputStream(fileName);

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

	/** 压缩图片 */
	public static void writeToFile(Bitmap bitmap, int quality, String fileName) {
		// A null fileName makes this a no-op; quality is passed straight to the JPEG encoder,
		// which takes 0 to 100.
		if (fileName != null) {
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(fileName);
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
				out.flush();
				out.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Log.i("IOUtil +writeToFile", "传入的图片路径不存在");
			} catch (IOException e) {
				e.printStackTrace();
				Log.i("IOUtil +writeToFile", "压缩图片出错");
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	/**
	 * 在SD卡上建立文件夹
	 */

	public File createSDDir(String dirName) {
		// mkdirs also creates any missing parent levels.
		File dir = new File(dirName);
		// Unlike the other helpers this is an instance method, so callers need an IOUtil object.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * 把下载的图片保存到file中
	 */
	public static boolean writeToFile(File tagFile, InputStream in) {

		FileOutputStream out = null;
		int len = -1;
		// Copies in 4,096-byte chunks; a 10,000-byte stream takes reads of 4,096, 4,096 and 1,808
		// before read returns -1.
		byte buff[] = new byte[4096];
		boolean flag = true;
		try {

			out = new FileOutputStream(tagFile);
			Log.i("SuccessUI", len + "");
			while ((len = in.read(buff)) != -1) {
				Log.i("SuccessUI", len + "");
				out.write(buff, 0, len);

			}

		} catch (Exception e) {

			// Any exception returns false and may leave a partly written file.
			flag = false;
			e.printStackTrace();

		} finally {

			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// The caller's input stream is closed here too, on success or failure.
			if (in != null) {

				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return flag;
	}

	public static void deleteFile(File file) {

		// The result of delete is not returned to the caller.
		file.delete();

	}

}
