/*
 * Update fields that UpdateParser fills from matching XML elements. A field that is never set
 * stays null, and toString prints it as "null" while joining all seven fields in declaration order
 * with no separator.
 */
package cn.mellerex.ict.loveetong.xml.bean;

/**
 * 升级信息的类
 * 
 */
public class UpdateInfo {

	public String softID;		// 软件编号
	public String softName;		// 软件名称
	public String versionNo;	// 版本号
	public String releaseDate;	// 发布日期
	public String releaseNote;	// 更新说明
	public String downloadURL;	// 下载地址
	public String platformID;	// 平台号

	@Override
	public String toString() {
		return new StringBuilder(String.valueOf(softID)).append(softName).append(versionNo)
				.append(releaseDate).append(releaseNote).append(downloadURL)
				.append(platformID).toString();
	}
}
