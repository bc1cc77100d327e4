/*
 * Mutable holder for a GPS reading: position, altitude, speed, bearing, time to first fix and
 * satellite count. Only longitude, latitude and satellite count have getters, so the other values
 * can be written but not read back through this class.
 */
package cn.mellerex.ict.loveetong.service;

/**
 * GPS信息
 */
public class GpsMsg {
	private double longitude;	// 经度
	private double latitude;	// 纬度
	private double altitude;	// 海拔
	private float speed;		// 速度
	private float bearing;		// 方向
	private int firstTime;		// 首次定位用时(毫秒)
	private int sat;			// 卫星数

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public void setBearing(float bearing) {
		this.bearing = bearing;
	}

	public void setFirstTime(int firstTime) {
		this.firstTime = firstTime;
	}

	public int getSat() {
		return sat;
	}

	public void setSat(int sat) {
		this.sat = sat;
	}
}
