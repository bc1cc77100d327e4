/*
 * Turns a track-history reply into HistoryLine points. parse registers android.sax listeners on a
 * "list" root. The total attribute, or a total child element, sets the static HistoryLineNumber.
 * Each point element starts a new HistoryLine keyed by its id attribute; its children fill
 * coordinates, address and times, and its end appends it to historyLineList. On SAXException the
 * text is parsed again against an "Errors" root, where an errorCode sets RESULT_CODE to 607, and
 * null is returned.
 */
package cn.mellerex.ict.loveetong.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import cn.mellerex.ict.loveetong.help.DebugLog;
import cn.mellerex.ict.loveetong.xml.bean.HistoryLine;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * <?xml version='1.0' encoding='UTF-8'?> <list total="2">
 * <point id="2360341">
 * <longitude>102.45</longitude>
 * <latitude>33.42</latitude>
 * <address>某省某市某区示例路1号</address>
 * <updateTime>2012-02-19 12:00:00</updateTime>
 * <endTime>2012-02-19 12:00:00</endTime>
 * <stayTime>48</stayTime>
 * </point>
 * <point id="2360355">
 * <longitude>103.42</longitude>
 * <latitude>33.11</latitude>
 * <address>某省某市某区示例路1号</address>
 * <updateTime>2012-02-19 12:00:00</updateTime>
 * <endTime>2012-02-19 12:00:00</endTime>
 * <stayTime>48</stayTime>
 * </point>
 * </list>
 * 
 * <?xml version="1.0" encoding="utf-8"?> <Errors>
 * <errorCode>xs10003</errorCode>
 * <error>Invalid Param</error>
 * 
 */
public class HistoryLineParser extends DefaultHandler {
	/**
	 * Per instance and never cleared, so reusing a parser makes a second reply's points follow the
	 * first reply's.
	 */
	private ArrayList<HistoryLine> historyLineList = new ArrayList<HistoryLine>();
	private HistoryLine historyLine;
	/**
	 * Static and shared by all instances; it keeps -1, or the previous reply's count, when a reply
	 * gives no total.
	 */
	public static int HistoryLineNumber = -1;// 记录list长度
	/**
	 * Stays 605 until parsing settles it: 0 when the list root closes, 607 when an error reply has
	 * an errorCode.
	 */
	public int RESULT_CODE = 605;

	public ArrayList<HistoryLine> parse(String xml) {
		RootElement root = new RootElement("list");

		// 解析成功返回结果码
		root.setEndElementListener(new EndElementListener() {
			public void end() {
				RESULT_CODE = 0;
			}
		});

		// The reply carries total as an attribute of list
		root.setStartElementListener(new StartElementListener() {
			public void start(Attributes attr) {
				// With the documented reply, <list total="2"> gives HistoryLineNumber 2; a
				// NumberFormatException from non-numeric text is not caught by the SAXException
				// handler below.
				String total = attr.getValue("total");
				if (total != null) {
					HistoryLineNumber = Integer.parseInt(total);
				}
			}
		});

		// 当前历史轨迹的长度list
		Element elemTotal = root.getChild("total");
		if (elemTotal != null) {
			elemTotal.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					// Only for a reply that carries total as a child element.
					int length = Integer.parseInt(body);
					HistoryLineNumber = length;
					DebugLog.i("list列表总长为：" + length);
				}
			});
		}

		// 获取当前历史轨迹列表信息
		Element elemHistoryLine = root.getChild("point");
		if (elemHistoryLine != null) {
			elemHistoryLine.setStartElementListener(new StartElementListener() {
				public void start(Attributes attr) {
					historyLine = new HistoryLine();
					// Values are kept as strings; for the documented sample, the first point gets
					// id "2360341", longitude "102.45" and stayTime "48".
					historyLine.id = attr.getValue("id");
				}
			});

			elemHistoryLine.setEndElementListener(new EndElementListener() {
				public void end() {
					historyLineList.add(historyLine);
				}
			});
		}
		// 经度
		Element elemTmp = elemHistoryLine.getChild("longitude");
		if (elemTmp != null) {
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					historyLine.longitude = body;
				}
			});
		}

		// 纬度
		elemTmp = elemHistoryLine.getChild("latitude");
		if (elemTmp != null) {
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					historyLine.latitude = body;
				}
			});
		}

		// 地址
		elemTmp = elemHistoryLine.getChild("address");
		if (elemTmp != null) {
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					historyLine.addr = body;
				}
			});
		}

		// 时间
		elemTmp = elemHistoryLine.getChild("updateTime");
		if (elemTmp != null) {
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					historyLine.updateTime = body;
				}
			});
		}

		// 结束时间
		elemTmp = elemHistoryLine.getChild("endTime");
		if (elemTmp != null) {
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					historyLine.endTime = body;
				}
			});
		}

		// 停留时间
		elemTmp = elemHistoryLine.getChild("stayTime");
		if (elemTmp != null) {
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					historyLine.stayTime = body;
				}
			});
		}

		try {
			Xml.parse(xml, root.getContentHandler());
			// Reached only when the whole document parsed; the list returned is the field itself,
			// not a copy made here.
			return historyLineList;
		} catch (SAXException e) {
			// 参数不合法 <?xml version="1.0" encoding="utf-8"?> <Errors>
			// <errorCode>xs10003</errorCode>
			// <error>Invalid Param</error>
			RootElement errorRoot = new RootElement("Errors");
			Element elemTmp2 = errorRoot.getChild("errorCode");
			if (elemTmp2 != null) {
				elemTmp2.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						DebugLog.i("解析HistoryLineParser出错");
						RESULT_CODE = 607;
					}
				});
			}
			try {
				Xml.parse(xml, errorRoot.getContentHandler());
			} catch (SAXException e2) {
				e2.printStackTrace();
			}
		}
		// Reached after any SAXException from the first pass, whether or not the text was an
		// Errors reply. Points completed before the failure stay in the field but are not
		// returned, and RESULT_CODE separates 607 from 605.
		return null;
	}

}
