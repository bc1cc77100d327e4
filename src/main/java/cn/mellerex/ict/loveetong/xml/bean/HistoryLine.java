/*
 * One track point stored as strings. toString runs all seven fields together with no separator, so
 * the field boundaries cannot be recovered from it, and a null field prints as "null".
 */
package cn.mellerex.ict.loveetong.xml.bean;

/**
 * 历史轨迹
 * 
 */
public class HistoryLine {
	public String id;				// 轨迹编号
	public String longitude;		// 经度
	public String latitude;			// 纬度
	public String addr;				// 地址文字描述
	public String updateTime;		// 当前的上报时间
	public String endTime;			// 停留/移动结束的时间
	public String stayTime;			// 时间间隔
	
	@Override
	public String toString()
	{
		return new StringBuilder(String.valueOf(id)).append(longitude)
				.append(latitude).append(addr)
				.append(updateTime).append(endTime)
				.append(stayTime).toString();
	}
}
