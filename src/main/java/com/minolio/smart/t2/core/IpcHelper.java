/*
 * Manages the app's image, video and log folders on external storage and names capture files from
 * a device id plus a timestamp with one-second resolution. The static initializer creates the
 * three folders once, when the class loads, and fixes their absolute paths. savePicture writes a
 * JPEG into the image folder and records it through IpcMsgDao. getPicturePath and getVideoPath
 * only compute a name with the same did_yyyyMMddHHmmss scheme and create nothing.
 */
package com.minolio.smart.t2.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.minolio.smart.t2.bean.IpcMsg;
import com.minolio.smart.t2.dao.IpcMsgDao;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class IpcHelper {
	public static final String LOG_PATH;
	public static final String IMAGE_PATH;
	public static final String VIDEO_PATH;

	static {
		// The path constants are set whether or not mkdirs succeeds, for example when storage is
		// not mounted at class load.
		File logDir = new File(Environment.getExternalStorageDirectory(),
				"/SSG_T2/LOGS");
		if (!logDir.exists()) {
			logDir.mkdirs();
		}
		LOG_PATH = logDir.getAbsolutePath();
		File imageDir = new File(Environment.getExternalStorageDirectory(),
				"/SSG_T2/IMAGES/");
		if (!imageDir.exists()) {
			imageDir.mkdirs();
		}
		IMAGE_PATH = imageDir.getAbsolutePath();
		File videoDir = new File(Environment.getExternalStorageDirectory(),
				"/SSG_T2/VIDEOS");
		if (!videoDir.exists()) {
			videoDir.mkdirs();
		}
		VIDEO_PATH = videoDir.getAbsolutePath();
	}

	public static boolean isSDCardMounted() {
		String state = Environment.getExternalStorageState();
		// Only the fully mounted state counts, so a read-only mount reports a different state and
		// gives false.
		return state.equals(Environment.MEDIA_MOUNTED);
	}

	public static void savePicture(Context context, String alias, String did,
			Bitmap bitmap, int type) {
		final SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyyMMddHHmmss");
		String time = dateFormat.format(new Date());
		// A name of the form did_ followed by the 14-digit stamp and .jpg. Two saves for the same
		// did within one second share a name, and the second write truncates and replaces the
		// first file.
		String path = did + "_" + time + ".jpg";
		File imgFile = new File(IMAGE_PATH, path);
		if (!imgFile.exists()) {
			try {
				imgFile.createNewFile();
			} catch (IOException e) {
				// If the empty file cannot be created, the method returns without writing or
				// recording anything.
				return;
			}
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(imgFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			// the message is recorded only when the file could be opened for writing
			if (fos != null) {
				IpcMsg msg = new IpcMsg();
				msg.setDid(did);
				msg.setAlias(alias);
				msg.setPath(imgFile.getAbsolutePath());
				// The recorded time comes from a new Date in a separate display format, so it can
				// differ by a second from the stamp in the file name.
				msg.setTime(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
						.format(new Date()));
				msg.setType(type);
				IpcMsgDao.add(msg);
			}
		}

		// The stream is flushed and closed only after the record has been added, and a failure to
		// close is ignored.
		if (fos != null) {
			try {
				fos.flush();
				fos.close();
			} catch (IOException e) {
			}
		}
	}

	public static File getVideoPath(Context context, String did) {
		final SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyyMMddHHmmss");
		String time = dateFormat.format(new Date());
		String path = did + "_" + time + ".3gp";
		return new File(VIDEO_PATH, path);
	}

	/**
	 * Gives the same name savePicture would use for this did in the same second, but does not
	 * create the file.
	 */
	public static File getPicturePath(Context context, String did) {
		final SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyyMMddHHmmss");
		String time = dateFormat.format(new Date());
		String path = did + "_" + time + ".jpg";
		return new File(IMAGE_PATH, path);
	}
}
