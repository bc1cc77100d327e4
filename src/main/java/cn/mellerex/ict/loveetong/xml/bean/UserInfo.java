/*
 * A user's id, alias and mobile number; toString joins them in that order without separators.
 */
package cn.mellerex.ict.loveetong.xml.bean;

/**
 * 用户信息
 * 
 */
public class UserInfo {
	public String id;							// 返回编号
	public String name;							// 用户别名
	public String mobile;						// 手机号码

	@Override
	public String toString() {
		return new StringBuilder(String.valueOf(id)).append(name)
				.append(mobile).toString();
	}
}
