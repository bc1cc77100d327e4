/*
 * Stand-in for the old Baidu map SDK: a plain replacement written from the app's calls
 * (no tiles are drawn).
 */
package com.baidu.mapapi;

import android.app.Application;

/**
 * 地图管理器。授权（key）检查总是被拒绝，地图照常工作。
 */
public class BMapManager {

	public BMapManager(Application app) {
	}

	/**
	 * 管理器可用，返回 true；授权检查总是拒绝，结果经 listener 通知。
	 */
	public boolean init(String key, MKGeneralListener listener) {
		if (listener != null) {
			listener.onGetPermissionState(MKEvent.ERROR_PERMISSION_DENIED);
		}
		return true;
	}

	public boolean start() {
		return true;
	}

	public boolean stop() {
		return true;
	}
}
