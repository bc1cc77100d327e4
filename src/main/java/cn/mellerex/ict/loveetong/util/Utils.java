/*
 * Single-instance enum holding two UI helpers: a connectivity check and a one-button alert dialog.
 */
package cn.mellerex.ict.loveetong.util;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.mellerex.ict.loveetong.view.R;

/**
 * 常用工具
 */
public enum Utils {
	INSTANCE;

	/**
	 * 网络是否可用
	 */
	public boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no connectivity service available, the device is reported as offline.
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// An active network alone is not enough; it must also report that it is connected.
		return info != null && info.isConnected();
	}

	/**
	 * 弹出提示框
	 */
	public void NotifyMsg(Context context, String msg) {
		// The OK button has no listener, so it only closes the dialog.
		new AlertDialog.Builder(context).setTitle(R.string.str_tishi)
				.setMessage(msg).setPositiveButton(R.string.str_ok, null)
				.show();
	}
}
