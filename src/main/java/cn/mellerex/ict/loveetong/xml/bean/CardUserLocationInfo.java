/*
 * Holds a card user's position as strings plus a failure reason; toString joins longitude,
 * latitude and altitude with commas and leaves failReason out.
 */
package cn.mellerex.ict.loveetong.xml.bean;

/**
 * 卡用户位置信息
 * 
 */
public class CardUserLocationInfo {
	
	public String longitude;	// 经度
	public String latitude;		// 纬度
	public String altitude;		// 海拔
	public String failReason;	// 失败原因

	@Override
	public String toString()
	{
		return new StringBuilder(String.valueOf(longitude)).append(",")
				.append(latitude).append(",")
				.append(altitude).toString();
	}
}
