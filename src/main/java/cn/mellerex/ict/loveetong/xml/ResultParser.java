/*
 * Parses the outcome of an operation into a ResultInfo holding a success flag and a reason text.
 * parse first expects a "Results" root whose success child gives the reason. A SAXException, such
 * as the one raised for a different root, triggers a second pass expecting an "Errors" root whose
 * error child gives the reason.
 */
package cn.mellerex.ict.loveetong.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import cn.mellerex.ict.loveetong.help.DebugLog;
import cn.mellerex.ict.loveetong.xml.bean.ResultInfo;

import org.xml.sax.SAXException;

/**
 * 操作结果的XML返回解析
 * 
 * 返回成功时根节点为Results，含success节点；
 * 返回失败时根节点为Errors，含error节点。
 * 
 */
public class ResultParser {
	private ResultInfo resultInfo = new ResultInfo();
	public int RESULT_CODE = 605;
	public ResultInfo parse(String xmlString) {

		String xml = xmlString.trim();
		RootElement root = new RootElement("Results");
		// 解析成功返回结果码
		root.setEndElementListener(new EndElementListener() {
			public void end() {
				// Set only when the Results root closes, so a Results document cut off before its
				// end leaves 605 and resultInfo.success as they were.
				RESULT_CODE = 0;
				resultInfo.success = true;
				DebugLog.i("XML versionInfo===" + RESULT_CODE);
			}
		});

		// 成功的时候
		Element elemTmp = root.getChild("success");
		if (elemTmp != null) {
			// 获取返回成功信息
			elemTmp.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					resultInfo.reason = body;
				}
			});
		}

		try {
			Xml.parse(xml, root.getContentHandler());
		} 
		catch (SAXException e) {
			RootElement errorRoot = new RootElement("Errors");

			// 失败的时候
			Element elemTmp2 = errorRoot.getChild("error");
			if (elemTmp2 != null) {
				elemTmp2.setEndTextElementListener(new EndTextElementListener() {
					public void end(String body) {
						RESULT_CODE = 607;
						resultInfo.success=false;
						resultInfo.reason = body;
						DebugLog.i("解析错误信息：" + resultInfo.success);
					}
				});
			}
			try {
				Xml.parse(xml, errorRoot.getContentHandler());
			} catch (SAXException e2) {
			}
		}
		// If neither root matches, RESULT_CODE stays 605 and resultInfo keeps its initial values.
		return resultInfo;
	}
}
