/*
 * Parses a login reply into a LoginInfo holding the session id, the user's id, name and mobile,
 * and interval key/value pairs stored as FreInfo items. parse wires listeners onto an "xml" root
 * and runs the parser once. If anything is thrown, it reparses the same text against an "Errors"
 * root to take the error code and message. currInfo is returned in every case, so RESULT_CODE and
 * fail_reason carry the outcome.
 */
package cn.mellerex.ict.loveetong.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import cn.mellerex.ict.loveetong.help.DebugLog;
import cn.mellerex.ict.loveetong.xml.bean.FreInfo;
import cn.mellerex.ict.loveetong.xml.bean.LoginInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 登录验证 <xml version="0.1">
 * <mSessionid>SESSION_ID</mSessionid>
 * <userInfo userId=”1234请求方返回参数(6930549)”>
 * <name>张三</name>
 * <mobile>13800000000</mobile>
 * </userInfo>
 * <intervalList>
 * <item>
 * <key>1</key>
 * <value>间隔1</value>
 * </item>
 * <item>
 * <key>2</key>
 * <value>间隔2</value>
 * </item>
 * </intervalList>
 * </xml>
 * 
 * <?xml version="1.0" encoding="utf-8"?> <Errors>
 * <errorCode>ms10003</errorCode>
 * <error>为找到。。。 </error>
 * </Errors>
 * 
 */
public class LoginInfoParser {

	private LoginInfo currInfo = new LoginInfo();
	/**
	 * The interval item being built; it is non-null only between an item's start and end.
	 */
	private FreInfo info = null;
	/**
	 * Set from the error element's text on the failure path; it stays empty otherwise.
	 */
	public String fail_reason = "";
	/**
	 * Stays 605 until set: 0 when the xml root closes, 607 when an error reply has an errorCode.
	 */
	public int RESULT_CODE = 605;

	public LoginInfo parse(String xmlString) {

		String xml = xmlString.trim();
		RootElement root = new RootElement("xml");
		// 登录验证返回结果码
		root.setEndElementListener(new EndElementListener() {
			public void end() {
				RESULT_CODE = 0;
			}
		});
		// 登陆唯一标识
		Element mSessionidEle = root.getChild("mSessionid");

		if (mSessionidEle != null) {
			mSessionidEle.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					currInfo.mSessionid = body;
					DebugLog.i("mSessionid received");
				}
			});
		}
		// 登陆人相关信息
		Element userInfoEle = root.getChild("userInfo");

		// 得到输入参数中ID
		if (userInfoEle != null) {
			userInfoEle.setStartElementListener(new StartElementListener() {
				public void start(Attributes attrs) {
					// The id is the userId attribute of userInfo, while name and mobile come from
					// the text of its child elements.
					currInfo.userInfo.id = attrs.getValue("userId");
					DebugLog.i("userId " + currInfo.userInfo.id);

				}
			});
		}

		// 得到输入参数中 登陆人的姓名
		Element elemTmp = userInfoEle.getChild("name");
		if (elemTmp != null) {
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					currInfo.userInfo.name = body;
					DebugLog.i("name " + currInfo.userInfo.name);

				}
			});
		}
		// 得到输入参数中 登陆人的电话号码
		elemTmp = userInfoEle.getChild("mobile");
		if (elemTmp != null) {
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {

					currInfo.userInfo.mobile = body;
					DebugLog.i("mobile " + currInfo.userInfo.mobile);
				}
			});
		}

		// 频率list信息
		Element lelemTmp = root.getChild("intervalList").getChild("item");
		if (lelemTmp != null) {
			lelemTmp.setStartElementListener(new StartElementListener() {
				public void start(Attributes attributes) {
					// For example, <item><key>1</key><value>…</value></item> yields one FreInfo
					// with key "1" and that value text, appended to frelist when the item ends.
					info = new FreInfo();

				}
			});
			lelemTmp.setEndElementListener(new EndElementListener() {
				public void end() {
					currInfo.frelist.add(info);
					// Clearing it means key and value text is only written while an item is open.
					info = null;
				}
			});
		}

		// 频率key值
		Element kelemTmp = lelemTmp.getChild("key");
		if (kelemTmp != null) {
			kelemTmp.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					info.key = body;

				}
			});
		}

		// 频率value值
		kelemTmp = lelemTmp.getChild("value");
		if (kelemTmp != null) {
			kelemTmp.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					info.value = body;
				}
			});
		}

		try {
			Xml.parse(xml, root.getContentHandler());

		} catch (Exception e) {
			// This catch takes any Exception, not only SAXException, so a failure raised inside a
			// listener also leads to the error pass.
			DebugLog.i("try这一步出现了异常 ");
			// 验证失败
			RootElement errorRoot = new RootElement("Errors");
			Element elemTmp2 = errorRoot.getChild("errorCode");
			if (elemTmp2 != null) {
				elemTmp2.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						RESULT_CODE = 607;
					}
				});
				// The error listener is registered only inside the errorCode branch, and both
				// children are read under the same Errors root.
				elemTmp2 = errorRoot.getChild("error");
				if (elemTmp2 != null) {
					elemTmp2.setEndTextElementListener(new EndTextElementListener() {
						public void end(String body) {
							fail_reason = body;
							DebugLog.i("fail_reason" + fail_reason);

						}
					});
				}
			}

			try {
				Xml.parse(xml, errorRoot.getContentHandler());
			} catch (SAXException exception) {
				DebugLog.i("XML RESULT_CODE===125");
			}
		}
		// Returned even after a failure, possibly partly filled by the first pass.
		return currInfo;
	}
}
