/*
 * Success flag plus failure reason. success is false until it is set, and toString prints the flag
 * followed by the reason.
 */
package cn.mellerex.ict.loveetong.xml.bean;

/**
 * API返回结果信息 <br>
 * 
 */
public class ResultInfo {
	public boolean success;			// 是否成功 区别操作成功或者失败
	public String reason;			// 失败原因

	@Override
	public String toString() {
		return new StringBuilder(String.valueOf(success)).append(reason)
				.toString();
	}
}
