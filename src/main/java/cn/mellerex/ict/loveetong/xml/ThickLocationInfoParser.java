/*
 * Reads a coarse location reply, with longitude, latitude and altitude under an "xml" root, into a
 * ThickLocationInfo and returns it. The outcome is reported only through info.success, set true
 * when the xml root closes and false when parsing throws. On failure, a second pass reads the
 * error text under an "Errors" root.
 */
package cn.mellerex.ict.loveetong.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import cn.mellerex.ict.loveetong.bean.ThickLocationInfo;
import cn.mellerex.ict.loveetong.help.DebugLog;

import org.xml.sax.SAXException;

/**
 <xml version="0.1">
	<longitude>116.41341634</longitude>
	<latitude>39.921671220</latitude>
	<altitude >0</altitude>
	</xml> 
*/
public class ThickLocationInfoParser {
	
	/**
	 * One object per parser, returned from every call; a reused parser keeps values from an
	 * earlier reply wherever the new reply has no such element.
	 */
	final ThickLocationInfo info = new ThickLocationInfo();
	
	
	public ThickLocationInfo parse(String xml) {
		DebugLog.i("粗定位的XML解析");
		RootElement root = new RootElement("xml");
		root.setEndElementListener(new EndElementListener() {
			public void end() {
				info.success = true;
			}
		});
		
		// 获取经度
		Element elemTmp = root.getChild("longitude");
		if (elemTmp != null) {
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					// A null body is stored as "0"; an absent element leaves the field as it was.
					info.longitude = body == null ? "0" : body;
				}
			});
		}
		
		// 获取纬度
		elemTmp = root.getChild("latitude");
		if (elemTmp != null) {
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					info.latitude = body == null ? "0" : body;
				}
			});
		}
		
		// 获取海拔
		elemTmp = root.getChild("altitude");
		if (elemTmp != null) {
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					info.altitude = body == null ? "0" : body;
				}
			});
		}
		
		try {
			Xml.parse(xml, root.getContentHandler());
		} catch (SAXException e) {

			DebugLog.i("粗定位的信息获取失败");
			// Set before the error pass, so the result reads as failed whether or not an Errors
			// element is found.
			info.success = false;
		    // <?xml version="1.0" encoding="utf-8"?>
		    // <Errors><error>xs10009</error></Errors>
		    // 
		    // 错误
		    RootElement errorRoot = new RootElement("Errors");
		    Element elemTmp2 = errorRoot.getChild("error");
		    if (elemTmp2 != null) {
		        elemTmp2.setEndTextElementListener(new EndTextElementListener() {
		            public void end(String body) {
		            	info.error = (body == null ? "" : body);
		            }
		        });
		    }
		    try {
		        Xml.parse(xml, errorRoot.getContentHandler());
		    } catch (SAXException e2) {
		        DebugLog.i("粗定位的XML解析失败了222");
		    }
		}
		return info;
	}

}
