/*
 * Collects a phone number and an alias, checks them on the UI thread, then sends the add-mobile
 * request on a background thread. The worker parses the reply into the shared resultInfo and turns
 * it into a message code for handler: 1 means no usable result, 113 success, 112 a failure whose
 * reason rides in the message Bundle. On success both fields are cleared and the same return
 * broadcast that the return button sends is fired. Back asks for confirmation and, on yes, ends
 * the whole process.
 */
package cn.mellerex.ict.loveetong.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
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
 * 添加定位手机页面
 */
public class AddPhoneActivity extends Activity {
	
	EditText et_mobileNo_reg,et_name_addphone;
	Button btn_get_code;
	protected ResultInfo resultInfo;
	private ProgressDialog progressDialog;
	Button addmobile_next_btn;
	private Button reButton;
	/**
	 * Messages are handled on the thread that created the activity, so the Toasts and field
	 * clearing here stay on the UI thread even though the codes come from the worker in
	 * actionGetCode.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String tips = null;
			switch (msg.what) {
			// 获取验证码成功
			case 113:
				tips = getResources().getString(R.string.str_getauthcode_success);
				cleanEditText();
				Toast.makeText(AddPhoneActivity.this, tips, Toast.LENGTH_SHORT).show();
				sendBroadcast(new Intent("cn.mellerex.ict.loveetong.Return_action"));
				break;

			case 1:
				tips = getResources().getString(R.string.str_unkown_error_tip);
				Toast.makeText(AddPhoneActivity.this, tips, Toast.LENGTH_SHORT)
						.show();
				break;

			// The server answered but refused; its text is read from the Bundle key "fail_reason"
			// set in the worker's finally block.
			case 112:
				Bundle bundle = msg.getData();
				tips = bundle.getString("fail_reason");
				Toast.makeText(AddPhoneActivity.this, tips, Toast.LENGTH_SHORT)
						.show();
				break;
			}
		};
	};
	//实际的号码
	String finalmobileNo = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_phone);
		findViews();
		setListeners();
	}
	
	protected void findViews() {
		et_mobileNo_reg= (EditText) findViewById(R.id.et_mobileNo_reg);
		et_name_addphone= (EditText) findViewById(R.id.et_name_addphone);
		btn_get_code = (Button) findViewById(R.id.btn_get_code);
		reButton = (Button) findViewById(R.id.btn_return_addphone);
	}

	protected void setListeners() {
		btn_get_code.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
					//获取验证码
					String mobileNo = et_mobileNo_reg.getText().toString()
							.trim();
					String alias  = et_name_addphone.getText().toString()
					.trim();
					// Any single ASCII or full-width punctuation mark from this class rejects the
					// alias; for example "Tom!" is refused because of '!', while "Tom Li" passes
					// because space is not in the class. An empty alias also passes, since find()
					// has nothing to match.
					String regEx="[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
					Pattern  p = Pattern.compile(regEx);  //特殊字符
				    Matcher m = p.matcher(alias);
				    if(m.find()){
				    	Toast.makeText(AddPhoneActivity.this, "姓名不允许输入特殊符号！", Toast.LENGTH_LONG).show();
				    }else{
					// Only length is tested, not content, so any 11 characters pass, and anything
					// shorter or longer gets the 11-digit Toast.
					if (!TextUtils.isEmpty(mobileNo)&&mobileNo.length()==11) {
						finalmobileNo=mobileNo;
						actionGetCode(finalmobileNo,alias);
					} else {
						Toast.makeText(AddPhoneActivity.this, "请输入11位的手机号码！", Toast.LENGTH_LONG).show();
					}
				}
			}
		});

		reButton.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				sendBroadcast(new Intent("cn.mellerex.ict.loveetong.Return_action"));
			}
		});
		
	}
	
	/**
	 * 获取验证码
	 */
	protected void actionGetCode(String number,String alias) {
		String tip = getBaseContext().getResources().getString(R.string.str_progress_tip);
		// The indeterminate dialog is shown before the thread starts and is dismissed in the
		// worker's finally block, so it closes on every outcome.
		progressDialog = ProgressDialog.show(AddPhoneActivity.this, "", tip, true);
		
		String encodedAlias = null;
		try {
			// UTF-8 URL encoding lets spaces and Chinese characters travel in the query string;
			// for example a space becomes "+".
			encodedAlias = URLEncoder.encode(alias, "utf-8");
		} catch (UnsupportedEncodingException e1) {
		}
		
		// The template is filled in order with the session id, the number and the encoded alias.
		final String url = String.format(Constant.URL_ADDNEWMOBILE,Constant.loginInfo.mSessionid,number,encodedAlias);

		new Thread() {
			protected void saveParserResult(String result) {
				resultInfo = null;
				ResultParser rp = new ResultParser();
				resultInfo = rp.parse(result);
			}

			@Override
			public void run() {
				DebugLog.i("添加定位手机发送的url是：" + Constant.URL_ADDNEWMOBILE);
				// Cleared first so that a result left from an earlier tap is not reported if this
				// request throws or returns null.
				resultInfo = null;
				try {
					String result = HttpClient.getINSTANCE().get(url);

					if (result == null) {
						// 什么都不需要做，因为在finally中会回调handler
					} else {
						// 保存对于xml格式的该http调用的结果的解析结果
						saveParserResult(result);
					}
					} catch (Exception e) {
					e.printStackTrace();
					// 什么都不需要做，因为在finally中会回调handler

				} finally {
					// 消除等待对话框
					progressDialog.dismiss();

					Message msg = new Message();
					Bundle data = new Bundle();

					int RESULT_NO;
					// A null here covers a null response, an exception before parsing finished, or
					// a parser that produced nothing, and all of these become code 1.
					if (resultInfo == null) {
						RESULT_NO = 1;
					} else if (resultInfo.success) {
						RESULT_NO = 113;
					} else {
						RESULT_NO = 112;
						String reason = resultInfo.reason;
						data.putString("fail_reason", reason);
						msg.setData(data);
					}

					msg.what = RESULT_NO;
					// sendMessage hands the code to the UI-thread handler, since this block runs
					// on the worker thread.
					handler.sendMessage(msg);
				}
			}
		}.start();
	}
	

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
    	// Only the first Back event, with repeat count 0, opens the dialog and is consumed by
    	// returning true; any other key goes to the default handling.
    	if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
    		buildAlertMessageExit();
    	}else{
    		flag = super.onKeyDown(keyCode, event);
    	}
    	return flag;
    }
	
    private void buildAlertMessageExit() { 
	 	 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 builder.setMessage(getString(R.string.str_exit)) 
				 .setCancelable(false) 
				 .setPositiveButton(getString(R.string.titleYes), new DialogInterface.OnClickListener() { 
					 public void onClick(DialogInterface dialog, int id) { 
						 // Yes kills the app's process outright instead of finishing this one
						 // activity.
						 android.os.Process.killProcess(android.os.Process.myPid()); 
					 } 
				 }) 
				 .setNegativeButton(getString(R.string.titleNo), new DialogInterface.OnClickListener() { 
					 public void onClick(DialogInterface dialog, int id) { 
						 dialog.cancel(); 
					 } 
				 }); 
		 AlertDialog alert = builder.create(); 
		 alert.show(); 
	 }
	@Override
	protected void onResume() {
		super.onResume();
		 // Runs on every resume, so coming back to this screen always shows empty fields.
		 cleanEditText();
	}
	private void cleanEditText(){
		 et_mobileNo_reg.setText("");
		 et_name_addphone.setText("");
	}
}
