/*
 * Asks for an 11-digit mobile number, requests a verification code for it from the server, and on
 * success opens InputVerifyCodeActivity with that number. The button checks the input and posts
 * message 706 to handler, which calls actionGetCode on the UI thread. actionGetCode shows a
 * progress dialog and starts a worker thread that fetches the response and parses it into
 * resultInfo. The worker's finally block always posts 1, 112 or 113 back to handler, which either
 * shows a toast or moves on to the next screen.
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

public class ForgetPwdActivity extends Activity {

	private ProgressDialog progressDialog;
	/**
	 * Passed as the second AUTH_CODE argument, after the mobile number.
	 */
	private final static String forgetPwState = "2";
	
	private LinearLayout input_linear;
	EditText et_mobileNo_reg;
	private TextView title_tv;
	private Button getVerifyCode_btn;
	
	/**
	 * Codes are 1 for no result, 112 for a refusal with its reason, 113 for success and 706 to
	 * start the request. Only 1 and 112 set tips, so only they show a toast.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String tips = null;
			switch (msg.what) {
			case 1:
				tips = getString(R.string.str_unkown_error_tip);
				break;
			case 112:
				tips = msg.getData().getString("fail_reason");
				break;
			case 113:
				// On success the mobile number is passed on and this screen finishes, so pressing
				// back does not return to it.
				Bundle bundle = new Bundle();
				bundle.putString("mobile", msg.getData().getString("mobile"));
				Intent intent = new Intent(ForgetPwdActivity.this, InputVerifyCodeActivity.class);
				
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
				break;
			case 706:
				String mobile = msg.getData().getString("mobile");
				actionGetCode(mobile);
				break;
			}
			if(tips!=null){
				Toast.makeText(ForgetPwdActivity.this, tips, Toast.LENGTH_LONG).show();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_);
		
		initView();
		setListeners();
	}
	
	private void initView(){
		input_linear = (LinearLayout) findViewById(R.id.reg_input_linear);
		input_linear.setBackgroundResource(R.drawable.getpwd_input_bg);
		et_mobileNo_reg = (EditText) findViewById(R.id.et_mobileNo_reg);
		getVerifyCode_btn = (Button) findViewById(R.id.btn_get_code);
		getVerifyCode_btn.setBackgroundResource(R.drawable.forgetpwd_btn_selector_bg);
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(getText(R.string.forget_pwd));
	}
	
	protected void setListeners() {
		getVerifyCode_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mobile = et_mobileNo_reg.getText().toString().trim();
				// Rejects empty input and any length other than 11 after trimming; for example, a
				// 10-digit number shows the toast and sends nothing.
				if(TextUtils.isEmpty(mobile)||mobile.length()!=11){
					Toast.makeText(ForgetPwdActivity.this, "请输入11位手机号码", Toast.LENGTH_LONG).show();
					return;
				}
				Bundle bundle = new Bundle();
				bundle.putString("mobile", mobile);
				Message msg = new Message();
				msg.setData(bundle);
				msg.what = 706;
				handler.sendMessage(msg);
			}
		});
	}

	// 获取验证码
	protected void actionGetCode(final String mobileNo) {
		String tip = getBaseContext().getResources().getString(
				R.string.str_progress_tip);
		progressDialog = ProgressDialog.show(this, "", tip, true);
		
		// Fills AUTH_CODE with the number and forgetPwState.
		final String url = String.format(Constant.AUTH_CODE, mobileNo,forgetPwState);
		new Thread() {
			@Override
			public void run() {
				resultInfo = null;
				try {
					String result = HttpClient.getINSTANCE().get(url);
					if (null != result) {
						// 保存解析后的结果信息
						saveParserResult(result);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Dismissed in finally, before the result message is sent, whether or not the
					// request threw.
					progressDialog.dismiss();
					Message msg = new Message();
					int RESULT_NO;
					Bundle bundle = new Bundle();
					// Null if the request failed, the response was null or parsing returned
					// nothing; it is reset when each request starts.
					if (resultInfo == null) {
						RESULT_NO = 1;
					} else if (resultInfo.success) {
						RESULT_NO = 113;
						bundle.putString("mobile", mobileNo);
						msg.setData(bundle);
					} else {
						RESULT_NO = 112;
						String reason = resultInfo.reason;
						bundle.putString("fail_reason", reason);
						msg.setData(bundle);
					}
					msg.what = RESULT_NO;
					handler.sendMessage(msg);
				}
			}

			// If the parser returns null, resultInfo stays null and the finally block reports code
			// 1.
			protected void saveParserResult(String result) {
				resultInfo = null;
				ResultParser rp = new ResultParser();
				resultInfo = rp.parse(result);
			}
		}.start();
	}


	/**
	 * Written by the worker thread through saveParserResult and read in that thread's finally
	 * block.
	 */
	protected ResultInfo resultInfo = null;
}
