/*
 * Groups a login result. userInfo and frelist start as empty objects rather than null, and
 * toString leaves frelist out.
 */
package cn.mellerex.ict.loveetong.xml.bean;

import java.util.ArrayList;

/**
 * 关于用户的信息的类
 * 
 */
public class LoginInfo {

	public String mSessionid;						// 会话编号
	public String reason;
	public UserInfo userInfo = new UserInfo();		// 登录用户信息
	public ArrayList<FreInfo> frelist = new ArrayList<FreInfo>();	// 常用IP列表

	@Override
	public String toString() {
		return new StringBuilder(String.valueOf(mSessionid)).append(userInfo.toString()).append(reason)
				.toString();
	}
}
