/*
 * Plain holder for one position fix: type, latitude, longitude, altitude and time in milliseconds.
 * The fields are public, and the setters write the same fields callers can also set directly.
 */
package cn.mellerex.ict.loveetong.bean;

/**
 * 位置信息
 */
public class LocationMsg {
	public int type;			// 定位类型
	public double latitude;		// 纬度
	public double longitude;	// 经度
	public double altitude;		// 海拔
	public long time;			// 定位时间(毫秒)

	public void setType(int type) {
		this.type = type;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
