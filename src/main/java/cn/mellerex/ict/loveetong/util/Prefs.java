/*
 * Loads the saved map centre and zoom level from a private preferences file when constructed. It
 * exposes them as public fields that callers change and then persist by calling Save.
 */
package cn.mellerex.ict.loveetong.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存地图的中心点(E6)和缩放级别
 */
public class Prefs {

	private static final String PREFS_NAME = "map_prefs";

	/**
	 * Degrees times one million; for example, 39915000 is 39.915 degrees.
	 */
	public int mapCenterLatE6;	// 中心点纬度
	public int mapCenterLngE6;	// 中心点经度
	public int mapLevel;		// 缩放级别

	private SharedPreferences settings;

	public Prefs(Context context) {
		settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// 默认北京天安门，12级
		mapCenterLatE6 = settings.getInt("mapCenterLatE6", 39915000);
		mapCenterLngE6 = settings.getInt("mapCenterLngE6", 116404000);
		mapLevel = settings.getInt("mapLevel", 12);
	}

	public void Save() {
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("mapCenterLatE6", mapCenterLatE6);
		editor.putInt("mapCenterLngE6", mapCenterLngE6);
		editor.putInt("mapLevel", mapLevel);
		// commit writes synchronously and blocks until the values are stored.
		editor.commit();
	}
}
