/*
 * Turns a cared-user list reply into CaredUserInfo objects using android.sax listeners. parse
 * wires listeners onto a "list" root. Each id element starts a new object, its child elements fill
 * that object's fields, and its end appends the object to userList. The total text goes to the
 * static CaredUserInfoNumber. If that parse throws a SAXException, the same text is parsed again
 * against an "xml"/"Errors" layout to detect an error reply; RESULT_CODE reports the outcome, and
 * the list is returned either way.
 */
package cn.mellerex.ict.loveetong.xml;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import cn.mellerex.ict.loveetong.help.DebugLog;
import cn.mellerex.ict.loveetong.xml.bean.CaredUserInfo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * parse hands root.getContentHandler() to the parser, not this object, so the DefaultHandler
 * callbacks inherited here are not the ones that run.
 */
public class CaredUserInfoParser extends DefaultHandler {
    /**
     * Held per instance and returned by parse; a second parse on the same object appends to the
     * entries already here, so a fresh parser is needed per reply.
     */
    private ArrayList<CaredUserInfo> userList = new ArrayList<CaredUserInfo>();
    /**
     * The entry being built: replaced at each id start, filled by the status, date and other child
     * listeners, and appended at the id end.
     */
    private CaredUserInfo caredUserInfo;
    /**
     * Static, so it is shared by every instance and keeps the last total any parse read; it is -1
     * until one is read.
     */
    public static int CaredUserInfoNumber = -1;// 记录list长度
    /**
     * Stays 605 until a listener changes it: 0 once the list root closes, 607 once an error reply
     * carries an errorCode, so a reply with neither leaves 605.
     */
    public int RESULT_CODE = 605;
    
    public ArrayList<CaredUserInfo> parse(String xml) {
        RootElement root = new RootElement("list");

        // 解析成功返回结果码
        root.setEndElementListener(new EndElementListener() {
            public void end() {
            	RESULT_CODE=0;
            }
        });

        // 当前list的长度
        Element elemTotal = root.getChild("total");
        if (elemTotal != null) {
            elemTotal.setEndTextElementListener(new EndTextElementListener() {
                public void end(String body) {
                    // Integer.parseInt throws NumberFormatException on non-numeric text; that is
                    // not a SAXException, so the catch below does not take it and it propagates
                    // out of parse.
                    int length = Integer.parseInt(body);
                    CaredUserInfoNumber = length;
                    DebugLog.i("list列表总长为：" + length);
                }
            });
        }

        // 获取被关注的用列表信息
        Element elemCaredUser = root.getChild("id");
        if (elemCaredUser != null) {
            elemCaredUser.setStartElementListener(new StartElementListener() {
                public void start(Attributes attr) {
                    // The id comes from the element's id attribute, not its text; for example, <id
                    // id="7"><status>1</status></id> yields one entry with id "7" and status "1".
                    caredUserInfo = new CaredUserInfo();
                    caredUserInfo.id = attr.getValue("id");
                }
            });

            elemCaredUser.setEndElementListener(new EndElementListener() {
                public void end() {
                    userList.add(caredUserInfo);
                }
            });
        }
        // 当前人物状态
        Element elemTmp = elemCaredUser.getChild("status");
        if (elemTmp != null) {
            elemTmp.setEndTextElementListener(new EndTextElementListener() {
                public void end(String body) {
                    caredUserInfo.status = body;
                }
            });
        }
        
        // 日期
        elemTmp = elemCaredUser.getChild("date");
        if (elemTmp != null) {
            elemTmp.setEndTextElementListener(new EndTextElementListener() {
                public void end(String body) {
                    caredUserInfo.date = body;
                }
            });
        }
        
        // 管理者名字
        elemTmp = elemCaredUser.getChild("mgrUserName");
        if (elemTmp != null) {
            elemTmp.setEndTextElementListener(new EndTextElementListener() {
                public void end(String body) {
                    caredUserInfo.mgrUserName = body;
                }
            });
        }
        // 管理者号码
        elemTmp = elemCaredUser.getChild("mgrUserMobile");
        if (elemTmp != null) {
            elemTmp.setEndTextElementListener(new EndTextElementListener() {
                public void end(String body) {
                	caredUserInfo.mgrUserMobile = body;
                }
            });
        }
        // 被管理者名字
        elemTmp = elemCaredUser.getChild("mobileUserName");
        if (elemTmp != null) {
            elemTmp.setEndTextElementListener(new EndTextElementListener() {
                public void end(String body) {
                	caredUserInfo.mobileUserName = body;
                }
            });
        }
        // 间隔
        elemTmp = elemCaredUser.getChild("interval");
        if (elemTmp != null) {
            elemTmp.setEndTextElementListener(new EndTextElementListener() {
                public void end(String body) {
                	caredUserInfo.interval = body;
                }
            });
        }
        try {
            // A document whose root is not list, or that is not well-formed, makes this throw
            // SAXException; entries completed before that point stay in userList.
            Xml.parse(xml, root.getContentHandler());
        } catch (SAXException e) {
            // 如果没有被关注者
            // <xml version="0.1">
            // <Errors>
            // <errorCode>20010</errorCode>
            // <error>List is Empty</error>
            // </Errors>
            // </xml>
            RootElement errorRoot = new RootElement("xml");
            Element elemTmp2 = errorRoot.getChild("Errors").getChild("errorCode");
            if (elemTmp2 != null) {
                elemTmp2.setEndTextElementListener(new EndTextElementListener() {
                    public void end(String body) {
                    	RESULT_CODE=607;
                    }
                });
            }
            try {
            	
                Xml.parse(xml, errorRoot.getContentHandler());
            } catch (SAXException e2) {
                e2.printStackTrace();
            }
        }
        // Returned on success and on failure alike, so an empty list does not tell an error from
        // an empty result; RESULT_CODE does.
        return userList;
    }

}
