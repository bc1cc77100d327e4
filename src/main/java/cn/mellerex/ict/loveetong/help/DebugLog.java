/*
 * Wraps android.util.Log under one fixed tag and emits debug, info, warning and error messages
 * only while the compile-time DEBUG_MODE flag is true.
 */
package cn.mellerex.ict.loveetong.help;

import android.util.Log;

/**
 * 供调试用的Log
 * 
 */
public class DebugLog {

	// 是否为Debug版本
	private static final boolean DEBUG_MODE = true;

	// 默认Log Tag
	private static final String TAG = "LoveEtong";

	public static void d(String msg) {
		if (DEBUG_MODE)
			Log.d(TAG, msg);
	}

	public static void i(String msg) {
		if (DEBUG_MODE)
			Log.i(TAG, msg);
	}

	public static void w(String msg) {
		if (DEBUG_MODE)
			Log.w(TAG, msg);
	}

	public static void e(String msg) {
		if (DEBUG_MODE)
			Log.e(TAG, msg);
	}
}
