/*
 * Tracks GPS availability and drives an external location provider through static helpers. While
 * the service runs, a GPS listener updates the static GPS_IS_AVAILABLE flag and broadcasts it.
 * getLastKnownLocation reads that flag and the static LocationManager assigned in onCreate, so it
 * needs the service to have been created first. The other helpers start, configure and pause the
 * provider through a content-provider query and broadcast intents, delete history rows through
 * another query, and fetch a coarse network location over HTTP, parsing the XML reply.
 */
package cn.mellerex.ict.loveetong.service;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import cn.mellerex.ict.loveetong.bean.LocationMsg;
import cn.mellerex.ict.loveetong.bean.ThickLocationInfo;
import cn.mellerex.ict.loveetong.help.DebugLog;
import cn.mellerex.ict.loveetong.http.HttpClient;
import cn.mellerex.ict.loveetong.util.Constant;
import cn.mellerex.ict.loveetong.xml.ThickLocationInfoParser;

import java.util.Date;
import java.util.List;

public class ControlLocationService extends Service {

	public static final String SETBROADCAST = "cn.mellerex.ict.service.location.provider.LocationBroadcastReceive";
	public static final String SETGPSBROADCAST = "cn.mellerex.ict.service.location.provider.gps.SetGpsBroadcastReceive";
	/**
	 * Static so that the static helpers can reach it; it stays null until onCreate runs.
	 */
	protected static LocationManager locationManager;
	/**
	 * Shared flag, written by the listener and read by getLastKnownLocation; it stays false until
	 * a fix or an AVAILABLE status arrives.
	 */
	public static boolean GPS_IS_AVAILABLE = false;
	private LocationListener locationListener;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 创建Service实例时执行此方法
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		locationManager = (LocationManager) getBaseContext()
				.getSystemService(Context.LOCATION_SERVICE);
		// Define a listener that responds to location updates
		locationListener = new LocationListener() {
			public void onLocationChanged(Location location) {
				// Any fix at all shows GPS is working, although no broadcast is sent from this
				// callback.
				GPS_IS_AVAILABLE = true;
			}

			public void onStatusChanged(String provider, int status,
					Bundle extras) {
				// A status other than these three leaves the flag unchanged, but the broadcast
				// below is still sent.
				switch (status) {
				case LocationProvider.OUT_OF_SERVICE:
					GPS_IS_AVAILABLE = false;
					DebugLog.i("GPS out of service");
					break;
				case LocationProvider.TEMPORARILY_UNAVAILABLE:
					GPS_IS_AVAILABLE = false;
					DebugLog.i("GPS unavailable");
					break;
				case LocationProvider.AVAILABLE:
					GPS_IS_AVAILABLE = true;
					DebugLog.i("GPS available");
					break;
				}
				//发出加入gps是否可用的广播
				Intent intent = new Intent();
				intent.putExtra("GpsIsAvailable", GPS_IS_AVAILABLE);
				intent.setAction("cn.mellerex.fieldwork.action.GpsStatus");
				sendBroadcast(intent);
			}

			public void onProviderEnabled(String provider) {
			}

			public void onProviderDisabled(String provider) {
			}
		};
		// 注册一个记录GPS是否可用的监听器
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
				1000, 10, locationListener);
	}

	/**
	 * 停止Service实例时执行此方法
	 */
	@Override
	public void onDestroy() {
		locationManager.removeUpdates(locationListener);
		super.onDestroy();
	}

	/**
	 * 当执行startService()时回调该方法
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	/** 当去除绑定时，回调该方法 */
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	/**
	 * 启动或绑定定位服务
	 */
	public static void startGpsService(Activity activity) {
		// 检查LocationProvider是否已经起来了。
		if (ControlLocationService.getServiceIsStart(activity,
				"cn.mellerex.ict.service.location.provider.LocationProvider")) {
			// LocationProvider已经被打开了
		} else {// 没有打开，就用contentProvider打开它
			// 定义uri
			Uri PROVIDER_URI = Uri
					.parse("content://cn.mellerex.ict.service.location.provider.LocationControlProvider");
			// The sort-order argument "StartService" is used as a command to the provider; the
			// returned cursor is only closed.
			Cursor cursor = activity.getContentResolver().query(PROVIDER_URI, null, null, null,
					"StartService");
			if (cursor != null) {
				cursor.close();
			}
		}
		try {
			// The 100 ms pause comes before configuring, so a provider started just above has a
			// moment to come up; an interrupt is only printed.
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		ControlLocationService.setGpsService(activity);
	}

	/**
	 * 配置定位服务
	 */
	public static void setGpsService(Activity activity) {
		// SetGpsBroadcast发起广播
		// 可以根据情况改最小时间、距离或者关闭服务
		// LocationBroadcastReceive发起广播
		// 可以根据情况改，或者关闭服务，或停止获取粗定位
		// 从这里开始可以修改服务的参数，还有关闭服务
		Intent intent = new Intent(SETBROADCAST);
		intent.putExtra("status", true);
		activity.sendBroadcast(intent);
		Intent intent2 = new Intent(SETGPSBROADCAST);
		intent2.putExtra("minTime", 6000L);
		intent2.putExtra("minDistance", 10.0f);
		intent2.putExtra("stayTime", 0L);
		intent2.putExtra("timeout", 7000L);
		intent2.putExtra("timeoutStep", 1000L);
		intent2.putExtra("status", true);
		activity.sendBroadcast(intent2);

	}

	/**
	 * 暂停定位服务
	 */
	public static void pauseGpsService(Activity activity) {
		// Runs in the reverse order of setGpsService, turning GPS off before the location
		// broadcast; minTime and minDistance are still sent alongside status false.
		Intent intent = new Intent(SETGPSBROADCAST);
		intent.putExtra("minTime", 1000L);
		intent.putExtra("minDistance", 10.0f);
		intent.putExtra("status", false);
		activity.sendBroadcast(intent);
		Intent intent2 = new Intent(SETBROADCAST);
		intent2.putExtra("status", false);
		activity.sendBroadcast(intent2);
	}

	/**
	 * 根据类名获得定位服务是否开启服务开启了 true 否则 false
	 */
	public static boolean getServiceIsStart(Activity activity, String className) {

		try {
			ActivityManager manager = (ActivityManager) activity
					.getSystemService(Context.ACTIVITY_SERVICE);
			// Only the first 100 running services are scanned; a SecurityException is logged and
			// treated as not running.
			List<ActivityManager.RunningServiceInfo> mServiceList = manager
					.getRunningServices(100);
			for (int i = 0; i < mServiceList.size(); i++) {
				if (className.equals(mServiceList.get(i).service.getClassName())) {
					return true;
				}
			}
		} catch (SecurityException e) {
			DebugLog.e(e.getMessage());
		}

		return false;
	}

	/**
	 * 删除GPS相关信息
	 */
	public static Cursor deleteGPSItem(Activity activity, long time) {

		Uri HISTORY_URI = Uri
				.parse("content://cn.mellerex.ict.service.location.provider.LocationHistoryProvider");
		// The first selection argument picks the row kind ("0" here, "3" in deleteBasestationItem)
		// and the second is the time as text. The sort order gpsdelete is used as a command
		// string, as with StartService above, and the returned cursor, which may be null, is the
		// caller's to close.
		String selectionArgs[] = { "0", time + "" };
		return activity.getContentResolver().query(HISTORY_URI, null,
				null, selectionArgs, "gpsdelete");
	}

	/**
	 * Same query as deleteGPSItem, but with row kind "3".
	 */
	public static Cursor deleteBasestationItem(Activity activity, long time) {

		Uri HISTORY_URI = Uri
				.parse("content://cn.mellerex.ict.service.location.provider.LocationHistoryProvider");
		String selectionArgs[] = { "3", time + "" };
		return activity.getContentResolver().query(HISTORY_URI, null,
				null, selectionArgs, "gpsdelete");
	}

	/**
	 * 获取手机网络的位置信息
	 */
	public static LocationMsg getNetworkLocation() {

		// Starts as type 0 with zero coordinates and is returned only after a successful parse
		// fills it in.
		LocationMsg resultLM = new LocationMsg();
		resultLM.setType(0);
		resultLM.setLatitude(0.0);
		resultLM.setLongitude(0.0);
		// 如果无法获得url
		String url = getThickLocationURL();
		// The result is null in four cases: no URL, no HTTP result, a parse that yields null, or
		// success false.
		if (url == null) {
			resultLM = null;
		} else {
			// url中含有sessionid，不写入日志
			DebugLog.i("发送粗定位请求");
			// 通过http get访问获得结果
			String result = HttpClient.getINSTANCE().get(url);
			if (result != null) {
				DebugLog.i("粗定位得到的result是" + result);
				// 有结果就解析XML
				ThickLocationInfoParser parser = new ThickLocationInfoParser();
				ThickLocationInfo info = parser.parse(result);
				if (info != null) {
					DebugLog.i("粗定位的XML解析成功了");
					DebugLog.i("粗定位的XML解析：^^^^^^^^" + info.latitude);
					if (info.success) {
						DebugLog.i("info.success =========================== true");
						// 获得数据后
						resultLM.setLatitude(info.getLatitude());
						resultLM.setLongitude(info.getLongitude());
						resultLM.setAltitude(info.getAltitude());
						resultLM.setTime(new Date().getTime());
						// 返回结果
						return resultLM;
					}
				}
			} else {
				DebugLog.i("使用粗定位定位也失败了");
			}
			// 如果出错，将返回结果置null
			resultLM = null;
		}
		return resultLM;
	}

	/**
	 * 获取粗定位要方法的url
	 */
	public static String getThickLocationURL() {
		// sessionid
		// 手机的号码
		return String.format(Constant.URL_THICK_LOCATION,
				Constant.loginInfo.mSessionid, Constant.loginInfo.userInfo.mobile);
	}

	public static Location getLastKnownLocation() {
		Location location = null;
		// Returns null whenever the flag is false, even if the manager holds an older fix; the
		// manager may also return null itself.
		if (ControlLocationService.GPS_IS_AVAILABLE) {
			DebugLog.i("GPS_IS_AVAILABLE");
			location = locationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		} else {
			DebugLog.i("GPS没有开启，返回NULL");
		}
		return location;
	}
}
