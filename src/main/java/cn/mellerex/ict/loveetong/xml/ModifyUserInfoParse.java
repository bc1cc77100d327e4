/*
 * SAX handler that captures the trimmed text of a success element, clearing its buffer at every
 * start tag. getResult then returns that text after parsing, or an empty string for an error reply
 * that has no success element.
 */
package cn.mellerex.ict.loveetong.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 修改被关怀者信息的返回解析
 * 
 * 成功：<Results><success>OK</success></Results>
 * 失败：<Errors><errorCode>xs10003</errorCode><error>原因</error></Errors>
 * 
 */
public class ModifyUserInfoParse extends DefaultHandler {
	private String result = "";	// success节点的内容，没有时为""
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
		if ("success".equals(qName)) {
			// For the success reply shown above this yields "OK"; a later success element
			// overwrites earlier text.
			result = text.toString().trim();
		}
	}

	public String getResult() {
		return result;
	}
}
