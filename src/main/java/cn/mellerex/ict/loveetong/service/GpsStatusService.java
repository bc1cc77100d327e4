/*
 * Listens to GPS fixes and satellite status and mirrors them into the shared Constant.gpsMsg
 * object, which onCreate replaces with a fresh instance. After each change it sends a broadcast
 * with action cn.mellerex.fieldwork.action.service, so receivers can reread gpsMsg; only the
 * location broadcast carries an extra. onCreate registers both listeners and onDestroy removes
 * them.
 */
package cn.mellerex.ict.loveetong.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import cn.mellerex.ict.loveetong.util.Constant;

import java.util.Iterator;

/**
 * 
 * 连通APP 获得GPS信息的Service
 */
public class GpsStatusService extends Service {

	LocationManager locationManager;
	Location location;

	private LocationListener locationListener = new LocationListener() {

		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		public void onProviderEnabled(String provider) {

		}

		public void onProviderDisabled(String provider) {
		}

		// 当坐标改变时触发此函数，如果Provider传进相同的坐标，它就不会被触发
		public void onLocationChanged(Location location) {

			// The callback's own argument is replaced by the GPS provider's last known fix, and
			// the field of the same name is left untouched.
			location = locationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location != null) {

				Constant.gpsMsg.setLongitude(location.getLongitude());
				Constant.gpsMsg.setLatitude(location.getLatitude());

				Constant.gpsMsg.setAltitude(location.getAltitude());
				Constant.gpsMsg.setSpeed(location.getSpeed());
				Constant.gpsMsg.setBearing(location.getBearing());

			}

			Intent intentLocationChanged = new Intent();
			intentLocationChanged
					.setAction("cn.mellerex.fieldwork.action.service");
			// locationEnabled is false only when there is no fix and the stored point is still
			// 0,0, and true when there is a fix. With no fix but an earlier stored point, the
			// broadcast carries no extra.
			if ((Constant.gpsMsg.getLongitude() == 0.0)
					&& (Constant.gpsMsg.getLatitude() == 0.0) && location == null) {

				intentLocationChanged.putExtra("locationEnabled", false);

			} else if (location != null) {
				intentLocationChanged.putExtra("locationEnabled", true);
			}
			sendBroadcast(intentLocationChanged);
		}
	};

	private GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
		public void onGpsStatusChanged(int event) {
			// Passing null makes the manager return a new GpsStatus object on each event.
			GpsStatus gpsStatus = locationManager.getGpsStatus(null);
			switch (event) {
			case GpsStatus.GPS_EVENT_STARTED:
				break;

			case GpsStatus.GPS_EVENT_FIRST_FIX:// 第一次获取GPS信息时触发（正常情况下，开机导航一分钟以内都会触发这个事件）

				// The time to first fix, in milliseconds, is stored before the broadcast so that
				// receivers already see it.
				int firstTime = gpsStatus.getTimeToFirstFix();
				Constant.gpsMsg.setFirstTime(firstTime);
				Intent intentFirstTime = new Intent();
				intentFirstTime
						.setAction("cn.mellerex.fieldwork.action.service");
				sendBroadcast(intentFirstTime);
				break;

			case GpsStatus.GPS_EVENT_STOPPED:
				break;

			case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
				Iterable<GpsSatellite> satellites = gpsStatus.getSatellites();
				Iterator<GpsSatellite> iterator = satellites.iterator();
				int number = 0;
				int maxSatellites = gpsStatus.getMaxSatellites();
				// Counts satellites as the iterator yields them, continuing only while the count
				// stored by the previous event is no more than getMaxSatellites; the new count
				// then replaces the stored one.
				while (iterator.hasNext() && Constant.gpsMsg.getSat() <= maxSatellites) {
					number++;
					iterator.next();
				}

				Constant.gpsMsg.setSat(number);
				Intent intentSat = new Intent();
				intentSat.setAction("cn.mellerex.fieldwork.action.service");
				sendBroadcast(intentSat);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// 创建GPS全局变量
		Constant.gpsMsg = new GpsMsg();
		locationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		// 定位提供器设置为GPS
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
				1000, 0, locationListener);
		// 设置GPS状态监听器
		locationManager.addGpsStatusListener(gpsStatusListener);

	}

	@Override
	public void onDestroy() {
		// 停止GPS定位及状态监听
		locationManager.removeUpdates(locationListener);
		locationManager.removeGpsStatusListener(gpsStatusListener);
		super.onDestroy();
	}
}
