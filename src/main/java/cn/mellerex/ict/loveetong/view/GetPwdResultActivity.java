/*
 * Shows the password passed in the launching intent's "pwd" extra and closes when the return
 * button is pressed.
 */
package cn.mellerex.ict.loveetong.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class GetPwdResultActivity extends Activity{

	private TextView pwd_result_tv;
	private Button reButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.getpwd_result);
		// The extras bundle is used without a null check, so this screen must be started with
		// extras; a missing "pwd" only leaves the text unchanged.
		Bundle bundle = this.getIntent().getExtras();
		String pwd = bundle.getString("pwd");
		initView();
		if(pwd!=null){
			pwd_result_tv.setText(pwd);
		}
		setListeners();
	}
	
	private void initView(){
		pwd_result_tv = (TextView) this.findViewById(R.id.get_pwd_result);
		reButton = (Button) this.findViewById(R.id.retun_login);
	}
	
	protected void setListeners() {
		reButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing returns to the screen that started this one.
				finish();
			}
		});
	}
}
