/*
 * Feeds fixed XML replies to each parser and checks the fields it fills, for a normal reply and an
 * error reply. Most parsers are called through their parse method and report the outcome in
 * RESULT_CODE, 0 for a normal reply and 607 for an error reply; the location and thick-location
 * parsers return null or a failed result instead. Two handlers are plain SAX DefaultHandlers and
 * run through the sax helper. A new parser is made for each reply so the code checked comes from
 * that parse alone.
 */
package cn.mellerex.ict.loveetong.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.mellerex.ict.loveetong.bean.ThickLocationInfo;
import cn.mellerex.ict.loveetong.xml.bean.CaredUserInfo;
import cn.mellerex.ict.loveetong.xml.bean.CardUserLocationInfo;
import cn.mellerex.ict.loveetong.xml.bean.HistoryLine;
import cn.mellerex.ict.loveetong.xml.bean.LoginInfo;
import cn.mellerex.ict.loveetong.xml.bean.ResultInfo;
import cn.mellerex.ict.loveetong.xml.bean.UpdateInfo;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.helpers.DefaultHandler;

@RunWith(RobolectricTestRunner.class)
public class ParsersTest {
	/**
	 * Shared error reply with a code and message, used against several parsers.
	 */
	private static final String ERROR = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
			+ "<Errors><errorCode>10002</errorCode><error>会话无效，请重新登录</error></Errors>";
	private static final String OK = "<Results><success>OK</success></Results>";

	@Test
	public void resultParser() {
		ResultParser parser = new ResultParser();
		// The success element's text becomes the reason, and success is set to true.
		ResultInfo info = parser.parse("<Results><success>添加成功，等待对方同意</success></Results>");
		assertEquals(0, parser.RESULT_CODE);
		assertTrue(info.success);
		assertEquals("添加成功，等待对方同意", info.reason);
		parser = new ResultParser();
		info = parser.parse(ERROR);
		// For the error reply the reason is taken from the error element, and success is false.
		assertEquals(607, parser.RESULT_CODE);
		assertFalse(info.success);
		assertEquals("会话无效，请重新登录", info.reason);
	}

	@Test
	public void loginInfoParser() {
		LoginInfoParser parser = new LoginInfoParser();
		// A leading space precedes the root, the user id comes from the userId attribute, and each
		// item becomes a key and value pair in reply order.
		LoginInfo info = parser.parse(" <xml version=\"0.1\"><mSessionid>ab12</mSessionid><userInfo userId=\"7\"><name>张三</name>"
				+ "<mobile>13800000001</mobile></userInfo><intervalList><item><key>每5分钟</key><value>5</value></item>"
				+ "<item><key>每10分钟</key><value>10</value></item></intervalList></xml>");
		assertEquals(0, parser.RESULT_CODE);
		assertEquals("ab12", info.mSessionid);
		assertEquals("7", info.userInfo.id);
		assertEquals("张三", info.userInfo.name);
		assertEquals("13800000001", info.userInfo.mobile);
		assertEquals(2, info.frelist.size());
		assertEquals("每10分钟", info.frelist.get(1).key);
		assertEquals("10", info.frelist.get(1).value);
		parser = new LoginInfoParser();
		parser.parse(ERROR.replace("会话无效，请重新登录", "密码错误"));
		assertEquals(607, parser.RESULT_CODE);
		assertEquals("密码错误", parser.fail_reason);
	}

	@Test
	public void caredUserInfoParser() {
		CaredUserInfoParser parser = new CaredUserInfoParser();
		ArrayList<CaredUserInfo> list = parser.parse("<list><total>2</total>"
				+ "<id id=\"1\"><status>1</status><date>2012-02-19</date><mgrUserName>爸爸</mgrUserName><mgrUserMobile>13900000001"
				+ "</mgrUserMobile><mobileUserName>张三</mobileUserName><interval>10</interval></id>"
				+ "<id id=\"3\"><status>0</status><date>2012-02-20</date><mgrUserName>儿子</mgrUserName><mgrUserMobile>13900000003"
				+ "</mgrUserMobile><mobileUserName>张三</mobileUserName><interval>5</interval></id></list>");
		assertEquals(0, parser.RESULT_CODE);
		// The count is a static field filled from the total element, not an instance field.
		assertEquals(2, CaredUserInfoParser.CaredUserInfoNumber);
		assertEquals(2, list.size());
		CaredUserInfo u = list.get(1);
		// The id comes from the element's attribute and the other fields from its children.
		assertEquals("3|0|2012-02-20|儿子|13900000003|张三|5", String.join("|", u.id, u.status, u.date, u.mgrUserName,
				u.mgrUserMobile, u.mobileUserName, u.interval));
		parser = new CaredUserInfoParser();
		// the list's error reply stands in an xml root
		assertTrue(parser.parse("<xml version=\"0.1\"><Errors><errorCode>20010</errorCode><error>List is Empty</error>"
				+ "</Errors></xml>").isEmpty());
		assertEquals(607, parser.RESULT_CODE);
	}

	@Test
	public void historyLineParser() {
		HistoryLineParser parser = new HistoryLineParser();
		ArrayList<HistoryLine> list = parser.parse("<list total=\"2\"><point id=\"1\"><longitude>116.3974</longitude>"
				+ "<latitude>39.9087</latitude><address>北京市东城区天安门广场</address><updateTime>2012-02-19 08:05:00</updateTime>"
				+ "<endTime>2012-02-19 08:53:00</endTime><stayTime>48</stayTime></point><point id=\"2\"><longitude>116.4074"
				+ "</longitude><latitude>39.9142</latitude><address>王府井</address><updateTime>2012-02-19 10:20:00</updateTime>"
				+ "<endTime>2012-02-19 11:30:00</endTime><stayTime>70</stayTime></point></list>");
		assertEquals(0, parser.RESULT_CODE);
		// Here the total is read from the list element's attribute, again into a static field.
		assertEquals(2, HistoryLineParser.HistoryLineNumber);
		assertEquals(2, list.size());
		HistoryLine p = list.get(0);
		assertEquals("1|116.3974|39.9087|北京市东城区天安门广场|2012-02-19 08:05:00|2012-02-19 08:53:00|48",
				String.join("|", p.id, p.longitude, p.latitude, p.addr, p.updateTime, p.endTime, p.stayTime));
		parser = new HistoryLineParser();
		// An error reply gives null rather than an empty list.
		assertNull(parser.parse(ERROR));
		assertEquals(607, parser.RESULT_CODE);
	}

	@Test
	public void caredUserLocationInfoParser() {
		CaredUserLocationInfoParser parser = new CaredUserLocationInfoParser();
		CardUserLocationInfo info = parser.parse("<xml version=\"0.1\"><longitude>116.3974</longitude><latitude>39.9087"
				+ "</latitude><altitude>45</altitude></xml>");
		assertEquals(0, parser.RESULT_CODE);
		assertEquals("116.3974,39.9087,45", info.longitude + "," + info.latitude + "," + info.altitude);
		parser = new CaredUserLocationInfoParser();
		// An Errors root holding only a notice still counts as an error reply.
		assertNull(parser.parse("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<Errors><notice>2</notice></Errors>"));
		assertEquals(607, parser.RESULT_CODE);
	}

	@Test
	public void thickLocationInfoParser() {
		ThickLocationInfo info = new ThickLocationInfoParser().parse("<xml version=\"0.1\"><longitude>116.3560</longitude>"
				+ "<latitude>39.9620</latitude><altitude>48</altitude></xml>");
		assertTrue(info.success);
		// Coordinates and altitude come back as numbers, so they are compared with a tolerance.
		assertEquals(116.356, info.getLongitude(), 1e-9);
		assertEquals(39.962, info.getLatitude(), 1e-9);
		assertEquals(48, info.getAltitude(), 1e-9);
		info = new ThickLocationInfoParser().parse(ERROR);
		assertFalse(info.success);
		// This parser reports failure in its result, through success and error, not through a
		// result code.
		assertEquals("会话无效，请重新登录", info.error);
	}

	@Test
	public void updateParser() {
		UpdateParser parser = new UpdateParser();
		UpdateInfo info = parser.parse("<versionInfo><softID>iCare</softID><softName>关怀定位</softName><versionNo>2</versionNo>"
				+ "<releaseDate>2012-03-01</releaseDate><releaseNote>修正</releaseNote><downloadURL>http://127.0.0.1/u.apk"
				+ "</downloadURL><platformID>android</platformID></versionInfo>");
		assertEquals(0, parser.RESULT_CODE);
		assertEquals("iCare|关怀定位|2|2012-03-01|修正|http://127.0.0.1/u.apk|android", String.join("|", info.softID,
				info.softName, info.versionNo, info.releaseDate, info.releaseNote, info.downloadURL, info.platformID));
		parser = new UpdateParser();
		info = parser.parse(ERROR);
		assertEquals(607, parser.RESULT_CODE);
		// An error reply still returns an info object, with its version fields left null.
		assertNull(info.versionNo);
		assertNull(info.downloadURL);
	}

	@Test
	public void modifyUserInfoParse() throws Exception {
		assertEquals("OK", sax(OK, new ModifyUserInfoParse()).getResult());
		// An error reply leaves the result empty rather than null.
		assertEquals("", sax(ERROR, new ModifyUserInfoParse()).getResult());
	}

	@Test
	public void getUrlParser() throws Exception {
		String url = "http://127.0.0.1:8080/LecManager/brewMobile/page/help.html";
		assertEquals(url, sax("<xml version=\"0.1\"><url>" + url + "</url></xml>", new GetUrlParser()).getStateUrl());
		// No url element is present, so the URL stays null.
		assertNull(sax(ERROR, new GetUrlParser()).getStateUrl());
	}

	private static <T extends DefaultHandler> T sax(String xml, T handler) throws Exception {
		// Parses the UTF-8 bytes, so Chinese text reaches the handler intact, and returns the same
		// handler so a test can read its result directly.
		SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), handler);
		return handler;
	}
}
