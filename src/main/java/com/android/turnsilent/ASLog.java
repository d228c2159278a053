package com.android.turnsilent;

import android.os.SystemProperties;
import android.util.Log;

/**
 * @brief 日志类
 */
public class ASLog {

	private static final String TAG = "SmartAssist/";
	/**
	 * Read once when the class loads. If ro.build.type is missing, it defaults to eng, so d, v, i
	 * and w log only on eng builds.
	 */
	public final static boolean DEBUG = SystemProperties.get("ro.build.type",
			"eng").equals("eng");

	/**
	 * @brief Debug 调试信息
	 * @param tag
	 *            标签
	 * @param msg
	 *            信息
	 */
	public static void d(String tag, String msg) {
		if (ASLog.DEBUG) {
			Log.d(TAG + tag, msg);
		}
	}

	/**
	 * @brief Verbose 调试信息
	 * @param tag
	 *            标签
	 * @param msg
	 *            信息
	 */
	public static void v(String tag, String msg) {
		if (ASLog.DEBUG) {
			Log.v(TAG + tag, msg);
		}
	}

	/**
	 * @brief Error 调试信息
	 * @param tag
	 *            标签
	 * @param msg
	 *            信息
	 * @param e
	 *            异常
	 */
	public static void e(String tag, String msg, Exception e) {
		// Errors are logged on every build type, unlike d, v, i and w. Every tag gets the
		// SmartAssist/ prefix.
		Log.e(TAG + tag, msg, e);
	}

	/**
	 * @brief Error 调试信息
	 * @param tag
	 *            标签
	 * @param msg
	 *            信息
	 */
	public static void e(String tag, String msg) {
		Log.e(TAG + tag, msg);
	}

	/**
	 * @brief Information 调试信息
	 * @param tag
	 *            标签
	 * @param msg
	 *            信息
	 */
	public static void i(String tag, String msg) {
		if (ASLog.DEBUG) {
			Log.i(TAG + tag, msg);
		}
	}

	/**
	 * @brief Warning 调试信息
	 * @param tag
	 *            标签
	 * @param msg
	 *            信息
	 */
	public static void w(String tag, String msg) {
		if (ASLog.DEBUG) {
			Log.w(TAG + tag, msg);
		}
	}
}
