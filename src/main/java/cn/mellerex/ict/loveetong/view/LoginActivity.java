/*
 * Login screen that checks the account and password are non-empty, then builds the login URL with
 * both values URL-encoded and fetches it on a background thread. That thread parses the reply with
 * LoginInfoParser and reports to handler with code 100, 101 or 1. The handler then starts the
 * tabbed main screen on success or shows a toast otherwise. Other buttons open the disclaimer,
 * password recovery and help screens.
 */
package cn.mellerex.ict.loveetong.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.mellerex.ict.loveetong.http.HttpClient;
import cn.mellerex.ict.loveetong.util.Constant;
import cn.mellerex.ict.loveetong.xml.LoginInfoParser;
import cn.mellerex.ict.loveetong.xml.bean.LoginInfo;

import java.net.URLEncoder;

/**
 * 登录界面
 */
public class LoginActivity extends Activity {

	EditText et_account, et_pwd;
	Button loginbtn_login, register_btn, get_pwd_btn;
	TextView tv_disclaim, tv_help;
	private ProgressDialog progressDialog;

	/**
	 * 100 登录成功，101 服务器拒绝(带原因)，1 没有返回
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Stays null on success, so no toast appears while the activity is finishing.
			String tips = null;
			switch (msg.what) {
			case 100:
				startActivity(new Intent(LoginActivity.this, MainTabActivity.class));
				// Removes the login screen, so going back from the main screen does not return
				// here.
				finish();
				break;
			case 101:
				tips = msg.getData().getString("fail_reason");
				break;
			case 1:
				tips = getString(R.string.str_unkown_error_tip);
				break;
			}
			if (tips != null) {
				Toast.makeText(LoginActivity.this, tips, Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_);
		findViews();
		setListeners();
	}

	protected void findViews() {
		et_account = (EditText) findViewById(R.id.et_account);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		loginbtn_login = (Button) findViewById(R.id.loginbtn_login);
		register_btn = (Button) findViewById(R.id.register_btn);
		get_pwd_btn = (Button) findViewById(R.id.get_pwd_btn);
		tv_disclaim = (TextView) findViewById(R.id.tv_disclaim);
		tv_help = (TextView) findViewById(R.id.tv_help);
	}

	protected void setListeners() {
		loginbtn_login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String account = et_account.getText().toString().trim();
				// Both values are trimmed, so leading or trailing spaces in a password are not
				// sent.
				String pwd = et_pwd.getText().toString().trim();
				if (TextUtils.isEmpty(account)) {
					Toast.makeText(LoginActivity.this, R.string.str_nullusername, Toast.LENGTH_LONG).show();
				} else if (TextUtils.isEmpty(pwd)) {
					Toast.makeText(LoginActivity.this, R.string.str_nullpwd, Toast.LENGTH_LONG).show();
				} else {
					actionLogin(account, pwd);
				}
			}
		});
		// 注册：先阅读免责声明，同意后进入注册
		register_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, DisclaimerActivity.class));
			}
		});
		// 只阅读免责声明，隐藏底部按钮
		tv_disclaim.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, DisclaimerActivity.class);
				intent.putExtra("isHideBottom", true);
				startActivity(intent);
			}
		});
		get_pwd_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, ForgetPwdActivity.class));
			}
		});
		tv_help.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, HelpActivity.class));
			}
		});
	}

	protected void actionLogin(String account, String pwd) {
		String tip = getBaseContext().getResources().getString(R.string.str_progress_tip);
		// Indeterminate, and the four-argument form is not cancelable, so it stays up until the
		// thread dismisses it.
		progressDialog = ProgressDialog.show(this, "", tip, true);
		String url = null;
		try {
			// Encoding keeps characters such as & or = from splitting the query; for example,
			// "a&b" becomes "a%26b". HttpClient.encode leaves '%' alone, so the escapes reach the
			// server intact.
			url = String.format(Constant.URL_LOGIN, URLEncoder.encode(account, "utf-8"), URLEncoder.encode(pwd, "utf-8"));
		} catch (Exception e) {
		}
		// A final copy lets the anonymous thread capture the URL.
		final String loginUrl = url;

		new Thread() {
			LoginInfoParser parser = null;
			LoginInfo info = null;

			@Override
			public void run() {
				try {
					// Runs off the main thread because HttpClient blocks for up to its connect and
					// read timeouts.
					String result = HttpClient.getINSTANCE().get(loginUrl);
					if (result != null) {
						parser = new LoginInfoParser();
						info = parser.parse(result);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The finally block runs whether the fetch and parse succeeded or threw, so a
					// message is sent on every path.
					progressDialog.dismiss();
					Message msg = new Message();
					// parser is created only after a non-null reply, so null here means no reply.
					// A reply whose parse threw still has a parser and falls through to the
					// result-code checks.
					if (parser == null) {
						msg.what = 1;
					} else if (parser.RESULT_CODE == 0) {
						// 保存登录信息，供其它界面使用
						Constant.loginInfo = info;
						msg.what = 100;
					} else {
						String reason = parser.fail_reason;
						// An empty server reason falls back to the generic login-failed string.
						if (TextUtils.isEmpty(reason)) {
							reason = getString(R.string.LOGIN_FAILED);
						}
						Bundle data = new Bundle();
						data.putString("fail_reason", reason);
						msg.setData(data);
						msg.what = 101;
					}
					// The handler was created on the UI thread, so handleMessage runs there, where
					// views and activities may be touched.
					handler.sendMessage(msg);
				}
			}
		}.start();
	}
}
