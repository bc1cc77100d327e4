/*
 * Result of a coarse network location lookup, held as strings, with getters that turn each string
 * into a double.
 */
package cn.mellerex.ict.loveetong.bean;

public class ThickLocationInfo {
	public boolean success;//是否成功
	public String longitude = "0";//经度
	public String latitude = "0";//纬度
	public String altitude = "0";//海拔
	public String error="";//错误原因
	
	/**
	 * 经度
	 */
	public double getLongitude() {
		double result = 0 ;
		try {
			// Text that is not a number yields 0 instead of an exception; a null field still
			// throws, because parseDouble throws NullPointerException for null.
			result = Double.parseDouble(longitude);
		}catch(NumberFormatException e) {
			//do nothing
		}

		return result;
	}
	/**
	 * 纬度
	 */
	public double getLatitude() {
		double result = 0 ;
		try {
			result = Double.parseDouble(latitude);
		}catch(NumberFormatException e) {
			//do nothing
		}
		return result;
	}
	/**
	 * 高度
	 */
	public double getAltitude() {
		double result = 0 ;
		try {
			result = Double.parseDouble(altitude);
		}catch(NumberFormatException e) {
			//do nothing
		}
		return result;
	}
}
