/*
 * Process-wide static state shared across screens, plus the server endpoint templates. Each URL
 * template is filled with String.format, with its %s placeholders in the order given in the
 * comment beside it; LoginActivity URL-encodes its values before formatting. The mutable fields
 * are plain statics that one screen writes and others read, so each holds whatever was written
 * last.
 */
package cn.mellerex.ict.loveetong.util;

import cn.mellerex.ict.loveetong.help.DebugLog;
import cn.mellerex.ict.loveetong.service.GpsMsg;
import cn.mellerex.ict.loveetong.xml.bean.CaredUserInfo;
import cn.mellerex.ict.loveetong.xml.bean.LoginInfo;

import java.util.ArrayList;

/**
 * 各界面共享的全局状态及服务器接口地址
 */
public class Constant {

	/**
	 * 服务器地址，可由系统属性 loveetong.server 指定
	 */
	public static final String SERVER = System.getProperty("loveetong.server",
			"http://203.0.113.10/LecManager/brewMobile");

	// 登录：帐号(手机号)、密码
	public static final String URL_LOGIN = SERVER + "/login?mobile=%s&password=%s";
	// 位置：会话编号、手机号
	public static final String URL_THICK_LOCATION = SERVER + "/getLocation?sessionId=%s&mobile=%s";
	// 历史轨迹：会话编号、手机号、日期
	public static final String URL_TRACKBACK = SERVER + "/getTrack?sessionId=%s&mobile=%s&date=%s";
	// 验证码：手机号、状态("1"注册，"2"找回密码)
	public static final String AUTH_CODE = SERVER + "/getAuthCode?mobile=%s&state=%s";
	// 注册：姓名、手机号、密码、确认密码、验证码
	public static final String URL_SIGNIN = SERVER + "/signIn?name=%s&mobile=%s&password=%s&password2=%s&authCode=%s";
	// 找回密码：手机号、验证码
	public static final String URL_FORGET_PASSWD = SERVER + "/forgetPassword?mobile=%s&authCode=%s";
	// 绑定手机：会话编号、手机号、别名
	public static final String URL_ADDNEWMOBILE = SERVER + "/addMobile?sessionId=%s&mobile=%s&alias=%s";
	// 被关怀者列表：会话编号
	public static final String URL_USERALIASLIST = SERVER + "/aliasList?sessionId=%s";
	// 解除绑定：会话编号、编号
	public static final String URL_CANCELNEWMOBILE = SERVER + "/cancelMobile?sessionId=%s&id=%s";
	// 修改别名及定位间隔：会话编号、姓名、编号、间隔
	public static final String URL_EDITUSERALIAS = SERVER + "/editAlias?sessionId=%s&name=%s&id=%s&interval=%s";
	// 修改密码：会话编号、手机号、旧密码、新密码、确认新密码
	public static final String URL_CHANGE_PASSWD = SERVER + "/changePassword?sessionId=%s&mobile=%s&oldPassword=%s&newPassword=%s&newPassword2=%s";
	// 免责声明页面地址
	public static final String URL_GET_STATEMENT = SERVER + "/getStatement";
	// 帮助页面地址
	public static final String URL_GET_HELP = SERVER + "/getHelp";

	/**
	 * Starts as an empty LoginInfo, so readers see an object rather than null before login;
	 * LoginActivity replaces it after a successful login.
	 */
	public static LoginInfo loginInfo = new LoginInfo();	// 登录信息
	public static CaredUserInfo targetUser;					// 当前查看的被关怀者
	public static ArrayList<CaredUserInfo> caredUserInfos;	// 被关怀者列表
	/**
	 * Starts at -1, which is outside any valid list index.
	 */
	public static int selIndex = -1;
	public static int version;
	public static String IMSI;
	public static String xinghao;		// 机型
	public static String mobileNo;
	public static String SdkVersion;
	public static String release;
	public static GpsMsg gpsMsg = new GpsMsg();

	public static void LogInfo(String msg) {
		DebugLog.i(msg);
	}
}
