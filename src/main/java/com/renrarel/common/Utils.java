package com.renrarel.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.renrarel.advrvue.MDSILib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Static helpers shared by the screens. Not meant to be instantiated.
 */
public class Utils {
	private static final String TAG = Utils.class.getSimpleName();

	private Utils() {
	}

	/**
	 * Finds the model whose name string matches dvrType, ignoring case, so a type stored as
	 * "woohyun" still finds the "Woohyun" model. Returns null for a null or unknown type.
	 */
	public static MDSILib.MDSIModelID getMDSIDvrModel(Context context, String dvrType) {
		if (dvrType == null) {
			return null;
		}

		for (MDSILib.MDSIModelID modelId : MDSILib.MDSIModelID.values()) {
			if (dvrType.equalsIgnoreCase(context.getString(modelId.getName()))) {
				return modelId;
			}
		}

		return null;
	}

	/**
	 * Brings cls to the front, closing every activity above it in the task; an existing instance
	 * receives the intent through onNewIntent instead of being recreated. Outside an Activity (for
	 * example from the Application) the intent also needs FLAG_ACTIVITY_NEW_TASK.
	 */
	public static void clearTopActivity(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * Debug log; follows NLog.d, so it prints only when NConstants.DEBUG is true.
	 */
	public static void dLog(String tag, String msg) {
		NLog.d(tag, msg);
	}

	/**
	 * True if one of the running tasks has packageName.className at its base, that is the app is
	 * running with that screen at the bottom of its task.
	 */
	public static boolean isOnBaseClass(Context context, String packageName, String className) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (activityManager == null) {
			return false;
		}

		List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);
		if (tasks == null) {
			return false;
		}

		for (ActivityManager.RunningTaskInfo task : tasks) {
			ComponentName baseActivity = task.baseActivity;
			if (baseActivity != null
					&& packageName.equals(baseActivity.getPackageName())
					&& className.equals(baseActivity.getClassName())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Creates the folder and any missing parents; an existing folder is left as it is.
	 */
	public static void makeDirectory(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			if (!dir.mkdirs()) {
				NLog.e(TAG, "Utils makeDirectory failed : " + path);
			}
		}
	}

	/**
	 * Writes bitmap as a JPEG to path (the folder must exist, see makeDirectory) and asks the media
	 * scanner to pick the file up. A failure is only logged.
	 */
	public static void SaveBitmapToFileCache(Context context, Bitmap bitmap, String path) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} catch (IOException e) {
			NLog.e(TAG, "Utils SaveBitmapToFileCache failed : " + path, e);
			return;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					NLog.e(TAG, "Utils SaveBitmapToFileCache close failed : " + path, e);
				}
			}
		}

		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
	}
}
