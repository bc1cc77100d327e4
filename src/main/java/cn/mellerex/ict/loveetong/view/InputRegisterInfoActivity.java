/*
 * Collects the registration details for the mobile number passed in the launching intent and
 * checks them when submit is clicked. Valid input is URL-encoded into a GET request that runs on a
 * worker thread while a progress dialog shows. The worker parses the XML reply into resultInfo and
 * posts a result code to handler. The handler shows a toast and, on success, closes the screen.
 */
package cn.mellerex.ict.loveetong.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.mellerex.ict.loveetong.help.DebugLog;
import cn.mellerex.ict.loveetong.http.HttpClient;
import cn.mellerex.ict.loveetong.util.Constant;
import cn.mellerex.ict.loveetong.xml.ResultParser;
import cn.mellerex.ict.loveetong.xml.bean.ResultInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 注册界面<br/>
 * 填写注册信息并提交
 * 
 */
public class InputRegisterInfoActivity extends Activity {

	/**
	 * Created in actionSubmit and dismissed in the worker's finally block, so it closes whether
	 * the request succeeds, returns null or throws.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Written by the worker thread and read in its finally block; null there means no reply, a
	 * null reply or a thrown exception.
	 */
	protected ResultInfo resultInfo;

	EditText et_name, et_account, et_pwd_once, et_pwd_twice, et_verifyCode;
	Button reg_submit_btn;
	/**
	 * Set from the "registerMobile" extra and shown in et_account, which is made unfocusable so
	 * the number cannot be edited.
	 */
	String finalmobile;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg_input_info);
		// getExtras() is dereferenced directly, so the activity must be started with extras.
		finalmobile = this.getIntent().getExtras().getString("registerMobile");
		findViews();
		setListeners();
	}

	protected void findViews() {
		et_name = (EditText) findViewById(R.id.et_name);
		et_account = (EditText) findViewById(R.id.et_account);
		et_account.setText(finalmobile);
		et_account.setFocusable(false);
		et_pwd_once = (EditText) findViewById(R.id.et_pwd_once);
		et_pwd_twice = (EditText) findViewById(R.id.et_pwd_twice);
		et_verifyCode=(EditText)findViewById(R.id.et_verifyCode);
		reg_submit_btn = (Button) findViewById(R.id.reg_submit_btn);
	}

	protected void setListeners() {
		reg_submit_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = et_name.getText().toString().trim();
				String account = et_account.getText().toString().trim();
				String pwd1 = et_pwd_once.getText().toString().trim();
				String pwd2 = et_pwd_twice.getText().toString().trim();
				String verifyCode = et_verifyCode.getText().toString().trim();
				// Character class of ASCII and full-width punctuation; find() rejects a name
				// containing any one of them anywhere, e.g. "Li.Ming" fails on '.'.
				String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
				Pattern p = Pattern.compile(regEx);
				Matcher m = p.matcher(name);
				if (m.find()) {
					Toast.makeText(InputRegisterInfoActivity.this,
							"姓名不允许输入特殊符号！", Toast.LENGTH_LONG).show();
				} else {
					// Checks run in this order and stop at the first failure, so at most one toast
					// shows; the code is not in this empty check, but the length check below
					// rejects an empty code.
					if (TextUtils.isEmpty(name) || TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd1)
							|| TextUtils.isEmpty(pwd2)) {
						Toast.makeText(InputRegisterInfoActivity.this,
								"每一项都是必填！", Toast.LENGTH_LONG).show();
					} else if (account.length() != 11) {
						// Only the length is tested, so any 11-character value passes.
						Toast.makeText(InputRegisterInfoActivity.this,
								"请输入11位的手机号码！", Toast.LENGTH_LONG).show();
					} else if(verifyCode.length()!=4){
						// Only the length is tested, so four non-digit characters also pass.
						Toast.makeText(InputRegisterInfoActivity.this,
								"请输入4位数字验证码！", Toast.LENGTH_LONG).show();
					}else if (!pwd1.equals(pwd2)) {
						Toast.makeText(InputRegisterInfoActivity.this,
								"两次密码输入不一致！", Toast.LENGTH_LONG).show();
					} else {
						// pwd2 equals pwd1 at this point, and both are sent.
						actionSubmit(name, account, pwd1, pwd2,verifyCode);
					}
				}

			}
		});
	}

	/**
	 * Each value is UTF-8 URL-encoded and substituted into Constant.URL_SIGNIN in the order name,
	 * account, password, password again, code; the result arrives later through handler.
	 */
	protected void actionSubmit(String name, String account, String pwd,String pwd2,String finalcode) {
		// 向服务器提交数据并处理返回结果
		String url = String.format(Constant.URL_SIGNIN,
				encodeParam(name), encodeParam(account), encodeParam(pwd),
				encodeParam(pwd2), encodeParam(finalcode));
		DebugLog.i("注册信息填写url");

		String tip = getBaseContext().getResources().getString(
				R.string.str_progress_tip);
		progressDialog = ProgressDialog.show(this, "", tip, true);

		new Thread() {// 开一条线程来完成网络请求

			@Override
			public void run() {
				// Cleared first so a result from an earlier submit cannot be read as this one's.
				resultInfo = null;
				try {
					String result = HttpClient.getINSTANCE().get(url);
					// A null reply leaves resultInfo null, which the finally block turns into code
					// 1.
					if (result == null) {
					} else {
						saveParserResult(result);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					progressDialog.dismiss();
					Message msg = new Message();
					Bundle bundle = new Bundle();
					// 1 means no usable result, 102 success, and 103 a rejection with the reason
					// under "fail_reason"; these match the cases in handler.
					int RESULT_NO;
					if (resultInfo == null) {
						RESULT_NO = 1;
					} else {
						if (resultInfo.success) {
							RESULT_NO = 102;
							DebugLog.i("注册成功");
						} else {
							RESULT_NO = 103;
							String reason = resultInfo.reason;
							bundle.putString("fail_reason", reason);
							msg.setData(bundle);
						}
					}

					msg.what = RESULT_NO;
					// Toasts and finish() are left to the handler's thread rather than this
					// worker.
					handler.sendMessage(msg);
				}
			}

			protected void saveParserResult(String result) {
				resultInfo = null;
				// 解析xml网络返回结果
				ResultParser rp = new ResultParser();
				resultInfo = rp.parse(result);
			}

		}.start();

	}

	/**
	 * Returns "" for null so the format always gets a string; e.g. a space becomes '+' and each
	 * Chinese character becomes three %XX bytes; UTF-8 is supported on every Java platform.
	 */
	private static String encodeParam(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Created as a field initializer with no Looper argument, so it binds to the thread that
	 * constructs the activity.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 接收处理结果
			String tips = null;
			switch (msg.what) {
			case 1:
				tips = getBaseContext().getString(R.string.str_unkown_error_tip);
				break;
			case 102:
				tips = "注册成功！";
				// The toast below is still shown after finish() is called.
				finish();
				break;
			case 103:
				Bundle bundle = msg.getData();
				tips = bundle.getString("fail_reason");
				break;
			}
			// A 103 whose reply carried no reason leaves tips null, so nothing is shown.
			if (tips != null) {
				Toast.makeText(InputRegisterInfoActivity.this, tips,
						Toast.LENGTH_LONG).show();
			}
		}
	};
}
