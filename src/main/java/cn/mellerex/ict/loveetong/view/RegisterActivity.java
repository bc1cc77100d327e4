/*
 * Collects an 11-digit mobile number, asks the server for a verification code for it, and on
 * success passes the number on to InputRegisterInfoActivity. A button click validates the input
 * and posts 706 to the handler. The handler records the number and calls actionGetCode. That
 * method shows a progress dialog, runs the GET on a new thread, parses the reply into resultInfo
 * and posts a result code back: 113 for success, 112 for a failure with a reason, or 1 for no
 * parsed result. actionSendCode follows the same thread-and-handler pattern with codes 115 and
 * 114.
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
import android.widget.Toast;

import cn.mellerex.ict.loveetong.help.DebugLog;
import cn.mellerex.ict.loveetong.http.HttpClient;
import cn.mellerex.ict.loveetong.util.Constant;
import cn.mellerex.ict.loveetong.util.Utils;
import cn.mellerex.ict.loveetong.xml.ResultParser;
import cn.mellerex.ict.loveetong.xml.bean.ResultInfo;

public class RegisterActivity extends Activity {
	Button btn_get_code;
	EditText et_mobileNo_reg;
	/**
	 * The number from the last 706 message, kept so that cases 113 and 115 can forward it as the
	 * "registerMobile" extra.
	 */
	String finalmobile;
	
	private ProgressDialog progressDialog;
	/**
	 * Shared between the request thread, which writes it, and the finally block, which reads it;
	 * each request resets it to null first.
	 */
	protected ResultInfo resultInfo;
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String tips = null;		
			switch (msg.what) {
			case 1:
				tips =  getBaseContext().getString(R.string.str_unkown_error_tip);
				break;
			case 716:
				String authCode = msg.getData().getString("authCode");			
				break;
			case 706:
				String mobile = msg.getData().getString("mobileNo");
				finalmobile = mobile;
				// Sending 706 through the handler makes actionGetCode run on the handler's thread,
				// where it can show the progress dialog.
				actionGetCode(mobile);
			    break;
			case 113:
                Bundle bundle = new Bundle();
                bundle.putString("registerMobile", finalmobile);				
				Intent intent = new Intent(RegisterActivity.this,InputRegisterInfoActivity.class);
				intent.putExtras(bundle);
				RegisterActivity.this.startActivity(intent);
				finish();
				break;
			case 112:
				// tips is also set here, so besides this Toast, the check after the switch passes
				// the reason to Utils.INSTANCE.NotifyMsg.
				tips = msg.getData().getString("fail_reason");
				Toast.makeText(RegisterActivity.this, tips,
							Toast.LENGTH_LONG).show();
			    break;
			case 115:
				Bundle bundle1 = new Bundle();
				bundle1.putString("registerMobile", finalmobile);						
				Intent intent1 = new Intent(RegisterActivity.this,InputRegisterInfoActivity.class);
				intent1.putExtras(bundle1);
				RegisterActivity.this.startActivity(intent1);
				finish();
				break;
			case 114:
				tips = msg.getData().getString("fail_reason");
				Toast.makeText(RegisterActivity.this, tips,
						Toast.LENGTH_LONG).show();
		    	break;
			}
			// Cases that leave tips null or empty, such as 113, 115 and 706, show no notification.
			if(tips != null && tips.length() > 0)
				Utils.INSTANCE.NotifyMsg(RegisterActivity.this, tips);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_);
		findViews();
		setListeners();
	}

	protected void findViews() {
		btn_get_code = (Button) findViewById(R.id.btn_get_code);
		et_mobileNo_reg= (EditText) findViewById(R.id.et_mobileNo_reg);
	}

	protected void setListeners() {
		btn_get_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the trimmed length is checked, so any 11 characters pass; for example, "
				// 12345abcde1 " trims to 11 characters and is accepted.
				if(TextUtils.isEmpty(et_mobileNo_reg.getText().toString().trim()) || (et_mobileNo_reg.getText().toString().trim().length()!=11)){
					Toast.makeText(RegisterActivity.this, "请输入11位手机号码！", Toast.LENGTH_LONG).show();
				}
				else{
					Message msg = new Message();
					msg.what = 706;
					Bundle bundle = new Bundle();
					bundle.putString("mobileNo", et_mobileNo_reg.getText().toString().trim());		
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			}
		});
	}
	
	protected void actionGetCode(String mobileNo) {
		String tip = getBaseContext().getResources().getString(
				R.string.str_progress_tip);
		progressDialog = ProgressDialog.show(this, "", tip, true);
		
		//获取校验码
		final String url = String.format(Constant.AUTH_CODE, mobileNo, "1");
		DebugLog.i("Constant.AUTH_CODE" + url);				
		Thread thread = new Thread() {
			@Override
			public void run() {
				resultInfo = null;
				try {
					String result = HttpClient.getINSTANCE().get(url);
					if (result != null) {
						saveParserResult(result);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Dismissed in finally, so the dialog closes on success, on a null reply and
					// on an exception.
					progressDialog.dismiss();
					Message msg = new Message();
					Bundle bundle = new Bundle();
					int RESULT_NO = 1;
					// resultInfo is a field, reset when the request starts, so a request that
					// threw or returned null reads as code 1.
					if (resultInfo == null) {
						RESULT_NO = 1;
					} else {
						// A parsed reply chooses the code: success gives 113, and failure gives
						// 112 with the parser's reason placed in the message data.
						if (resultInfo.success) {
							RESULT_NO = 113;
						} else {
							RESULT_NO = 112;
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
				ResultParser rp = new ResultParser();
				resultInfo = rp.parse(result);
			}
		};
		thread.start();
	}
	
	/**
	 * Sends the code together with the logged-in user's session id and mobile number, using the
	 * same pattern of progress dialog, thread and handler as actionGetCode.
	 */
	protected void actionSendCode(String code) {
		final String url = String.format(Constant.URL_SIGNIN, Constant.loginInfo.mSessionid, Constant.loginInfo.userInfo.mobile, code);
		// the URL carries the session id, so only the template is logged
		DebugLog.i("sendCode...... " + Constant.URL_SIGNIN);

		String tip = getBaseContext().getResources().getString(R.string.str_progress_tip);
		progressDialog = ProgressDialog.show(this, "", tip, true);
		Thread thread = new Thread() {
			@Override
			public void run() {
				resultInfo = null;
				try {
					String result = HttpClient.getINSTANCE().get(url);
					if (result != null) {
						DebugLog.i("result != null"+ result);
						saveParserResult(result);
					}
				} catch( Exception e ) {
					e.printStackTrace();
				} finally {
					progressDialog.dismiss();
					Message msg = new Message();
					// Starts at 114, so a null reply, an exception or an unsuccessful result all
					// report failure; only a successful parse switches the code to 115.
					int RESULT_NO = 114;
					if (resultInfo != null && resultInfo.success) {
						RESULT_NO = 115;
					}
					msg.what = RESULT_NO;
					handler.sendMessage(msg);
				}
			}

			protected void saveParserResult(String result) {
				resultInfo = null;
				ResultParser rp = new ResultParser();
				resultInfo = rp.parse(result);
			}
		};
		thread.start();
	}
}
