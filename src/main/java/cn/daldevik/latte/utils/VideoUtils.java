package cn.daldevik.latte.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 视频切片: cuts a video into the pieces the uploader sends one by one. Piece n of video id is
 * <external storage>/daldevik/<id><n>.3gp, n counting from 0, the name UpMediaAdapter sends
 * and deletes.
 */
public class VideoUtils {
	/** The size of one piece. */
	private static final int PIECE = 1024 * 1024;

	/** Writes the pieces of the file at srcPath for video videoId and returns how many there are. */
	public static int qiegeVideo(String srcPath, String videoId) throws IOException {
		InputStream in = new FileInputStream(srcPath);
		byte[] buffer = new byte[8192];
		int count = 0;
		try {
			int read = in.read(buffer);
			while (read > 0) {
				OutputStream out = new FileOutputStream(piece(videoId, String.valueOf(count)));
				try {
					int written = 0;
					while (read > 0) {
						out.write(buffer, 0, read);
						written += read;
						if (written >= PIECE) {
							break;
						}
						read = in.read(buffer, 0, Math.min(buffer.length, PIECE - written));
					}
				} finally {
					out.close();
				}
				count++;
				read = in.read(buffer);
			}
		} finally {
			in.close();
		}
		return count;
	}

	/** Deletes piece fileName of video videoId. */
	public static boolean deleteVideo(String videoId, String fileName) {
		return piece(videoId, fileName).delete();
	}

	private static File piece(String videoId, String fileName) {
		File dir = new File(Environment.getExternalStorageDirectory(), "daldevik");
		dir.mkdirs();
		return new File(dir, videoId + fileName + ".3gp");
	}
}
