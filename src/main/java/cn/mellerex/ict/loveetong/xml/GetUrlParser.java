/*
 * SAX handler that records the trimmed text of the url element. It clears its buffer at every
 * start tag, so only text since the most recent opening tag is kept. Read getStateUrl after
 * parsing; it stays null if no url element closed.
 */
package cn.mellerex.ict.loveetong.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 免责声明/帮助页面地址的返回解析
 * 
 * <xml version="0.1">
 * <url>http://127.0.0.1/page/statement.html</url>
 * </xml>
 * 
 */
public class GetUrlParser extends DefaultHandler {
	private String stateUrl = null;	// url节点的内容，没有时为null
	private StringBuilder text = new StringBuilder();

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("url".equals(qName)) {
			// If several url elements occur, the last one to close wins.
			stateUrl = text.toString().trim();
		}
	}

	public String getStateUrl() {
		return stateUrl;
	}
}
