/*
 * Plain holder of one cared-for user's fields as strings. toString runs id, status, date,
 * mgrUserName, mgrUserMobile and mobileUserName together with no separator and omits interval.
 */
package cn.mellerex.ict.loveetong.xml.bean;

/**
 * 被关怀者信息 
 * 
 */
public class CaredUserInfo {
	public String id;				// 返回编号
	public String status;			// 返回状态
	public String date;
	public String mgrUserName;		// 对方用户名
	public String mgrUserMobile;	// 对方用户手机号
	public String interval;         // 时间间隔
	public String mobileUserName;	// 对方用户别名
	@Override
	public String toString()
	{
		return new StringBuilder(String.valueOf(id)).append(status)
				.append(date).append(mgrUserName)
				.append(mgrUserMobile).append(mobileUserName).toString();
	}
	
}
