/*
 * Turns an update-info XML string into an UpdateInfo by attaching Android SAX text listeners to a
 * versionInfo root and seven of its child elements, then running one Xml.parse pass over the
 * trimmed text. The listeners write straight into the currInfo field and change RESULT_CODE, so
 * both are instance state shared by every call on the same parser. If the first pass throws
 * SAXException, a second pass reads the same text as an Errors document to look for an errorCode
 * element.
 */
package cn.mellerex.ict.loveetong.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import cn.mellerex.ict.loveetong.help.DebugLog;
import cn.mellerex.ict.loveetong.xml.bean.UpdateInfo;

import org.xml.sax.SAXException;

/**
 * 升级信息解析类
 * 
 */

public class UpdateParser
{
	/**
	 * Created once per parser, so every parse call returns this same object, and a field the
	 * current document does not set keeps the value from an earlier call.
	 */
	private UpdateInfo currInfo = new UpdateInfo();	//保存升级信息的实体(关联)

	/**
	 * Starts at 605 and is changed only by the listeners: 0 when the versionInfo end tag is
	 * reached, 607 when an Errors/errorCode text is read. Callers read it after parse returns.
	 */
	public int RESULT_CODE = 605;	//设置解析出错的状态为已知的解析失败时候的规定值

	
	/**
	 * 解析XML
	 * @param xmlString 升级信息的XML
	 * @return 解析得到的升级信息
	 */
	public UpdateInfo parse(String xmlString)
	{
		// A null xmlString throws NullPointerException here, before any parsing starts.
		String xml = xmlString.trim();

		RootElement root = new RootElement("versionInfo");

		root.setEndElementListener(new EndElementListener()
		{
			public void end()
			{
				// Fires only when the closing versionInfo tag is reached, which means the whole
				// root element was parsed; this is the only place that sets the success value 0.
				RESULT_CODE = 0;
				DebugLog.i("XML versionInfo===" + RESULT_CODE);
			}
		});

		// Children are matched by name directly under versionInfo, so an element with the same
		// name nested deeper does not fire these listeners.
		Element elemTmp = root.getChild("softID");

		if (elemTmp != null)
		{
			elemTmp.setEndTextElementListener(new EndTextElementListener()
			{
				public void end(String body)
				{
					DebugLog.i("XMLPAR softID" + body);

					// Only a parsed text body sets a field; a missing element leaves it null.
					currInfo.softID = body;
				}
			});

			DebugLog.i("XML softID===" + currInfo.softID);
		}

		elemTmp = root.getChild("softName");

		if (elemTmp != null)
		{
			elemTmp.setEndTextElementListener(new EndTextElementListener()
			{
				public void end(String body)
				{
					DebugLog.i("XMLPAR softName" + body);

					currInfo.softName = body;
				}
			});

			DebugLog.i("XML softName===" + currInfo.softName);
		}

		elemTmp = root.getChild("versionNo");
		if (elemTmp != null)
		{
			elemTmp.setEndTextElementListener(new EndTextElementListener()
			{
				public void end(String body)
				{
					DebugLog.i("XMLPAR versionNo" + body);

					currInfo.versionNo = body;
				}

			});

			DebugLog.i("XML versionNo===" + currInfo.versionNo);
		}

		elemTmp = root.getChild("releaseDate");

		if (elemTmp != null)
		{
			elemTmp.setEndTextElementListener(new EndTextElementListener()
			{
				public void end(String body)
				{
					DebugLog.i("XMLPAR versionNo" + body);

					currInfo.releaseDate = body;
				}
			});

			DebugLog.i("XML releaseDate===" + currInfo.releaseDate);
		}

		elemTmp = root.getChild("releaseNote");

		if (elemTmp != null)
		{
			elemTmp.setEndTextElementListener(new EndTextElementListener()
			{
				public void end(String body)
				{
					DebugLog.i("XMLPAR releaseNote" + body);

					currInfo.releaseNote = body;
				}
			});

			DebugLog.i("XML releaseNote===" + currInfo.releaseNote);
		}

		elemTmp = root.getChild("downloadURL");

		if (elemTmp != null)
		{
			elemTmp.setEndTextElementListener(new EndTextElementListener()
			{
				public void end(String body)
				{
					DebugLog.i("XMLPAR downloadURL" + body);

					currInfo.downloadURL = body;
				}
			});

			DebugLog.i("XML downloadURL===" + currInfo.downloadURL);
		}

		elemTmp = root.getChild("platformID");

		if (elemTmp != null)
		{
			elemTmp.setEndTextElementListener(new EndTextElementListener()
			{
				public void end(String body)
				{
					DebugLog.i("XMLPAR platformID" + body);

					currInfo.platformID = body;
			}

			});

			DebugLog.i("XML platformID===" + currInfo.platformID);
		}

		try
		{
			DebugLog.i("XML**********android.util.Xml.parse*****************");

			// Runs every listener registered above in one pass. Each child's text is stored when
			// its end tag closes, and a repeated element overwrites the earlier value. For
			// example, <versionInfo><versionNo>2</versionNo></versionInfo> sets only versionNo to
			// "2" and RESULT_CODE to 0.
			Xml.parse(xml, root.getContentHandler());
		}
		catch (SAXException e)
		{
			// Reparses the same text, this time expecting an Errors root.
			// <Errors><errorCode>x</errorCode></Errors> sets RESULT_CODE to 607 whatever x holds.
			RootElement error = new RootElement("Errors");

			Element errorCode = error.getChild("errorCode");

			if (errorCode != null)
			{

				errorCode.setEndTextElementListener(new EndTextElementListener()
				{
					public void end(String body)
					{
						RESULT_CODE = 607;
					}
				});

				DebugLog.i("XML RESULT_CODE===" + RESULT_CODE);

			}

			try
			{
				// If this pass also fails, the failure is only logged and RESULT_CODE keeps its
				// current value.
				Xml.parse(xml, error.getContentHandler());
			}
			catch (SAXException error1)
			{
				DebugLog.i("XML RESULT_CODE===125");
			}
		}

		// Returned even when parsing failed, possibly with some fields set or left over from
		// earlier calls, so callers must check RESULT_CODE to tell whether it succeeded.
		return currInfo;
	}

}
