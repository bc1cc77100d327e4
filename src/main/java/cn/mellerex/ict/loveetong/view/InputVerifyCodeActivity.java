/*
 * Second step of a password lookup: the user enters a 4-character code for the mobile number from
 * the "mobile" intent extra. A valid click posts code 707 to handler, which calls actionGetPwd to
 * show a progress dialog and start a GET on a worker thread. The worker parses the XML reply into
 * resultInfo and posts 114, 1 or 115 back. On 115 the reply's reason text, which carries the
 * password, is passed to GetPwdResultActivity and this screen finishes.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.mellerex.ict.loveetong.http.HttpClient;
import cn.mellerex.ict.loveetong.util.Constant;
import cn.mellerex.ict.loveetong.xml.ResultParser;
import cn.mellerex.ict.loveetong.xml.bean.ResultInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/***
 * 输入验证码
 */
public class InputVerifyCodeActivity extends Activity {
	private EditText code_et;
	private LinearLayout input_linear;
	private TextView title_tv;
	private Button next_btn;
	String mobile;
	private ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_);
		// getExtras() is dereferenced directly, so the activity must be started with extras.
		mobile=this.getIntent().getExtras().getString("mobile");
		initView();
		setListeners();
	}

	/**
	 * Reuses the register_ layout, restyling its background, button and title and giving
	 * et_mobileNo_reg a code hint so it serves as the code box.
	 */
	private void initView() {
		input_linear = (LinearLayout) findViewById(R.id.reg_input_linear);
		input_linear.setBackgroundResource(R.drawable.getpwd_input_bg);
		next_btn=(Button) findViewById(R.id.btn_get_code);
		next_btn.setBackgroundResource(R.drawable.forgetpwd_btn_selector_bg);
		next_btn.setText(getText(R.string.next_step));
		title_tv=(TextView) findViewById(R.id.title_tv);
		title_tv.setText(getText(R.string.input_code));
		code_et=(EditText) findViewById(R.id.et_mobileNo_reg);
		code_et.setHint("请输入验证码");
	}

	protected void setListeners() {
		next_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String code=code_et.getText().toString().trim();
				// The length test also covers empty input; any four characters pass.
				if(TextUtils.isEmpty(code)||code.length()!= 4){
					Toast.makeText(InputVerifyCodeActivity.this, "请输入4位验证码！", Toast.LENGTH_LONG).show();
				}else{
					Bundle bundle=new Bundle();;
					bundle.putString("mobile", mobile);
					bundle.putString("code", code);
					Message msg=new Message();
					msg.setData(bundle);
					// The request is started by case 707 in handler rather than called directly
					// from the listener.
					msg.what=707;
					handler.sendMessage(msg);
				}
			}
		});
	}
	
	/**
	 * The URL is built from the mobile field and the entered code, both UTF-8 URL-encoded, in
	 * Constant.URL_FORGET_PASSWD; the dialog is dismissed in the worker's finally block.
	 */
	protected void actionGetPwd(String mobileNo,String code) {
		String tip = getBaseContext().getResources().getString(
				R.string.str_progress_tip);
		progressDialog = ProgressDialog.show(this, "", tip, true);
		String url=String.format(Constant.URL_FORGET_PASSWD,encodeParam(mobile),encodeParam(code));
		new Thread() {// 开一条线程来完成网络请求

			@Override
			public void run() {
				// Cleared first so a stale result from an earlier attempt is not reused.
				resultInfo = null;
				try {
					String result = HttpClient.getINSTANCE().get(url);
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
					// 114 means no usable result, 115 success, and 1 a failure with the reason
					// under "fail_reason".
					int RESULT_NO;
					if (resultInfo == null) {
						RESULT_NO = 114;
					} else {
						if (resultInfo.success) {
							RESULT_NO = 115;
							// On success the reply's reason field holds the password and is
							// forwarded under "pwd".
							String pwd = resultInfo.reason;
							bundle.putString("pwd", pwd);
							msg.setData(bundle);
						} else {
							RESULT_NO = 1;
							String reason = resultInfo.reason;
							bundle.putString("fail_reason", reason);
							msg.setData(bundle);
						}
					}

					msg.what = RESULT_NO;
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
	 * Written by the worker thread and read in its finally block.
	 */
	protected ResultInfo resultInfo = null;

	/**
	 * Handles the click-triggered 707 as well as the worker's results.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String tips = null;
			switch (msg.what) {
			case 114:
				tips = getResources().getString(R.string.str_unkown_error_tip);
				break;
			case 1:
				Bundle bundle = msg.getData();
				tips = bundle.getString("fail_reason");
				break;
			case 115:
				// Only "pwd" goes to the result screen; finishing removes this screen from the
				// back stack.
				Bundle bundle1 = new Bundle();
				bundle1.putString("pwd", msg.getData().getString("pwd"));
				Intent intent = new Intent(InputVerifyCodeActivity.this, GetPwdResultActivity.class);
				intent.putExtras(bundle1);
				startActivity(intent);
				finish();
				break;
			case 707:
				String mobile=msg.getData().getString("mobile");
				String code=msg.getData().getString("code");
				actionGetPwd(mobile,code);
				break;
			// Unknown codes leave tips null, so no toast is shown.
			default:
				break;
			}
			if (tips != null) {
				Toast.makeText(InputVerifyCodeActivity.this, tips,
						Toast.LENGTH_LONG).show();
			}
		}
	};
}
