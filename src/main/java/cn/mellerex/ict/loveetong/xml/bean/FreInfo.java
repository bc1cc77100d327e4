/*
 * Plain key/value pair of strings with no behavior.
 */
package cn.mellerex.ict.loveetong.xml.bean;

/**
 * 常用IP或者URL
 * 
 */
public class FreInfo {
	public String key;			// 常用ip或者url的编号
	public String value;		// 常用ip或者url的值
}
