/*
 * Reads a cared user's position reply into a CardUserLocationInfo, or recognises the Errors/notice
 * reply sent when no location was obtained. parse trims the text and parses it against an "xml"
 * root whose longitude, latitude and altitude children fill resultInfo. On SAXException it falls
 * back to an "Errors" root, with RESULT_CODE recording 0, 607 or the initial 605.
 */
package cn.mellerex.ict.loveetong.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import cn.mellerex.ict.loveetong.xml.bean.CardUserLocationInfo;

import org.xml.sax.SAXException;

/**
 * 
 * 被关注者位置信息
 * 
 * 	<xml version="0.1">
		<longitude>116.41341634</longitude>
		<latitude>39.921671220</latitude>
		<altitude >0</altitude>
	</xml> 

	<?xml version="1.0" encoding="utf-8"?>
	<Errors>
	<notice>2</notice>
	</Errors>

 */
public class CaredUserLocationInfoParser {

	private CardUserLocationInfo resultInfo = new CardUserLocationInfo();
	public int RESULT_CODE = 605;

	public CardUserLocationInfo parse(String xmlString) {
		// Trimming matters because leading whitespace before an <?xml ?> declaration makes the
		// document ill-formed, which would send every reply down the error path.
		String xml = xmlString.trim();
		RootElement root = new RootElement("xml");
		// 解析成功返回结果码
		root.setEndElementListener(new EndElementListener() {
			public void end() {
				RESULT_CODE = 0;
			}
		});
		// 经度
		Element elemTmp = root.getChild("longitude");
		if (elemTmp != null) {
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					resultInfo.longitude = body;
				}
			});
		}

		// 纬度
		elemTmp = root.getChild("latitude");
		if (elemTmp != null) {
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					resultInfo.latitude = body;
				}
			});
		}

		// 海拔
		elemTmp = root.getChild("altitude");
		if (elemTmp != null) {
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					resultInfo.altitude = body;
				}
			});
		}

		try {
			Xml.parse(xml, root.getContentHandler());
			// Both coordinates must have been read; a well-formed xml reply missing either one
			// still leaves RESULT_CODE at 0 but returns null.
			if (null != resultInfo.latitude & null != resultInfo.longitude) {
				return resultInfo;
			}
		} catch (SAXException e) {
			// <?xml version="1.0" encoding="utf-8"?>
			// <Errors><notice>2</notice></Errors>
			// 获取位置失败
			RootElement errorRoot = new RootElement("Errors");
			Element elemTmp2 = errorRoot.getChild("notice");
			if (elemTmp2 != null) {
				elemTmp2.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						// The notice text is kept in failReason, but this path still ends in null,
						// so callers see the failure only through RESULT_CODE.
						RESULT_CODE = 607;
						resultInfo.failReason = body;
					}
				});
			}
			try {
				Xml.parse(xml, errorRoot.getContentHandler());
			} catch (SAXException e2) {
			}
		}
		return null;
	}
}
