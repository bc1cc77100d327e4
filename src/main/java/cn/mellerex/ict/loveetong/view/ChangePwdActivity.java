/*
 * Changes the logged-in user's password. The submit click requires all three fields to be
 * non-empty and stores them in oldPwd, newPwd and newPwd2, then posts code 706 to handler. The
 * handler calls actionChangePwd, which builds the URL from those fields and runs the GET on a
 * worker thread. The parsed result comes back as code 1 (no usable result), 108 (success, followed
 * by a return broadcast) or 109 (failure with a reason), and each is shown as a Toast. Back asks
 * for confirmation and then finishes only this activity.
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

/**
 * 修改密码页面
 */

public class ChangePwdActivity extends Activity {

	EditText et_oldPwd;
	EditText et_newPwd;
	EditText et_newPwd2;
	Button ivSubmit;
	protected String oldPwd;
	protected String newPwd;
	protected String newPwd2;
	private ProgressDialog progressDialog;
	private Button reButton;
	/**
	 * The handler mixes two kinds of codes: 706 and 707 drive the screen itself, while 108, 109
	 * and 1 come from the worker in actionChangePwd.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String tip = null;
			switch (msg.what) {
			
			case 108:
				tip = getBaseContext().getString(R.string.changepwd_success);
				sendBroadcast(new Intent("cn.mellerex.ict.loveetong.Return_action"));
				break;

			case 109:
				Bundle data = msg.getData();
				tip = data.getString("fail_reason");
				break;
				
			case 1:
				tip = getString(R.string.str_unkown_error_tip);
				break;
				
			case 706:
				// Running here puts actionChangePwd on the UI thread, which it needs because it
				// shows a ProgressDialog before starting its worker.
				actionChangePwd();
				break;
				
			case 707:
				finish();
				break;
			}
			
			// tip stays null for 706 and 707, so only result codes produce a Toast.
			if (tip != null) {
				Toast.makeText(ChangePwdActivity.this, tip, Toast.LENGTH_LONG)
				.show();
			}
		};
	};
	protected ResultInfo resultInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.modify_pwd);
		findViews();
		setListeners();
		
	}
	

	protected void findViews() {
		et_oldPwd = (EditText) findViewById(R.id.et_account);
		et_newPwd = (EditText) findViewById(R.id.modify_pwd_once);
		et_newPwd2 = (EditText) findViewById(R.id.modify_pwd_twice);
		ivSubmit = (Button) findViewById(R.id.modifpwd_submit_btn);
		reButton = (Button) findViewById(R.id.modifpwd_return_btn);
	}

	protected void setListeners() {
		ivSubmit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				oldPwd = et_oldPwd.getText().toString().trim();
				newPwd = et_newPwd.getText().toString().trim();
				newPwd2 = et_newPwd2.getText().toString().trim();
				// All three fields are checked before returning, so any number of blank fields
				// still gives a single Toast; for example, two empty fields show the message once.
				boolean isNeedToast = false;
				if(TextUtils.isEmpty(oldPwd)){
					isNeedToast = true;
				}
				if (TextUtils.isEmpty(newPwd) ) {
					isNeedToast = true;
				}
				if(TextUtils.isEmpty(newPwd2)){
					isNeedToast = true;
				}
				if (isNeedToast) {
					Toast.makeText(ChangePwdActivity.this, "每一项都必填", Toast.LENGTH_LONG).show();
					return;
				}
				Bundle bundle = new Bundle();
				bundle.putString("oldPwd", oldPwd);
				bundle.putString("newPwd", newPwd);
				bundle.putString("newPwd2", newPwd2);
				
				Message msg = new Message();
				msg.what = 706;
				msg.setData(bundle);
		 
				// Because of this, the request starts on a later pass of the main message loop
				// instead of inside the click callback, and actionChangePwd reads the oldPwd,
				// newPwd and newPwd2 fields set above.
				handler.sendMessage(msg);
			}
		});

		reButton.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				sendBroadcast(new Intent("cn.mellerex.ict.loveetong.Return_action"));
			}
		});
		
	}
	
	
	/**
	 * 修改密码接口
	 */
	protected void actionChangePwd() {
		DebugLog.i("ORDER_CHANGEPWD");
		String tip = getBaseContext().getResources().getString(R.string.str_progress_tip);
		progressDialog = ProgressDialog.show(ChangePwdActivity.this, "", tip, true);
		String encodedUrl = null;
		try {
			// The arguments go in this order: session id, the logged-in user's mobile, then the
			// three passwords, each URL-encoded as UTF-8 so characters such as '&' or '=' become
			// %26 and %3D and cannot split the query.
			encodedUrl = String.format(Constant.URL_CHANGE_PASSWD, Constant.loginInfo.mSessionid, Constant.loginInfo.userInfo.mobile,
					URLEncoder.encode(oldPwd, "utf-8"), URLEncoder.encode(newPwd, "utf-8"), URLEncoder.encode(newPwd2, "utf-8"));
		} catch (UnsupportedEncodingException e1) {
		}
		final String url = encodedUrl;
		 DebugLog.i("url:" + Constant.URL_CHANGE_PASSWD);
		new Thread() {
			
			protected void saveParserResult(String result) {
				resultInfo = null;
				ResultParser rp = new ResultParser();
				resultInfo = rp.parse(result);
			}
			
			@Override
			public void run() {
				// Cleared so that a result from an earlier submit cannot be reported when this
				// request fails.
				resultInfo = null;
				try {
					String result = HttpClient.getINSTANCE().get(url);
					if (result == null) {
						//什么都不需要做，因为在finally中会回调handler
					} else {
						//保存对于xml格式的该http调用的结果的解析结果
						DebugLog.i("result != null");
						saveParserResult(result);
					}
				} catch (Exception e) {
					e.printStackTrace();
					//什么都不需要做，因为在finally中会回调handler
					
				} finally {
					//消除等待对话框
					progressDialog.dismiss();
					
					//给handler发消息
					Message msg = new Message();
					Bundle data = new Bundle();
					
					int what;
					// The outcome maps to a code: no parsed result gives 1, success gives 108, and
					// any other result gives 109 with the server's reason under "fail_reason".
					if (resultInfo == null) {
						what = 1;
					} else if (resultInfo.success) {
						what = 108;
						
					} else {
						what = 109;
						String reason = resultInfo.reason;
						data.putString("fail_reason", reason);
						msg.setData(data);
					}
					
					msg.what = what;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Wipes all three password fields on every resume, so no typed password is still shown
		// when the screen returns.
		clearContent();
	}
	private void clearContent(){
		et_oldPwd.setText("");
		et_newPwd.setText("");
		et_newPwd2.setText("");
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
    	// The first Back press opens the confirmation dialog and is consumed; other keys get the
    	// default behaviour.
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
   					 // Yes finishes only this activity and leaves the rest of the app running.
   					 finish();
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
	
}
