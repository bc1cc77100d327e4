/*
 * Address-and-time pair; toString puts time before addr with no separator.
 */
package cn.mellerex.ict.loveetong.xml.bean;

/**
 * 街道地址
 * 
 */
public class StreetInfo {
	public String addr;				// 地址
	public String time;				// 时间
	
	@Override
	public String toString()
	{
		return new StringBuilder(String.valueOf(time)).append(addr).toString();
	}
}
