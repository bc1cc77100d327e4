/*
 * Fetches the cared-user list on a background thread and reports the outcome to a Handler. The
 * worker builds a session-specific URL from Constant, downloads it through HttpClient and parses
 * the response into userList. It then posts one Message whose what code comes from the static
 * CaredUserInfoParser.CaredUserInfoNumber: 605 for -1, 609 for 0 and 717 for any other value.
 */
package cn.mellerex.ict.loveetong.xmldata;

import android.os.Handler;
import android.os.Message;

import cn.mellerex.ict.loveetong.help.DebugLog;
import cn.mellerex.ict.loveetong.http.HttpClient;
import cn.mellerex.ict.loveetong.util.Constant;
import cn.mellerex.ict.loveetong.xml.CaredUserInfoParser;
import cn.mellerex.ict.loveetong.xml.bean.CaredUserInfo;

import java.util.ArrayList;

public class Data {
	
    /**
     * Replaced by the worker thread on each parsed response; it keeps its previous list when the
     * request fails or returns null.
     */
    ArrayList<CaredUserInfo> userList;

	/**
	 * 获得管理的成员
	 */
	private void getCaredUsersData(final Handler handler)
	{
		new Thread()
		{
			// Evaluated when the thread object is created, so it runs on the caller's thread and
			// uses the session id current at that moment.
			final String url = String.format(Constant.URL_USERALIASLIST, Constant.loginInfo.mSessionid);	// 某个用户的别名列表

			int RESULT_NO = 1;

			protected void saveParserResult(String xml)
			{
				DebugLog.i("解析关怀对象列表");

				CaredUserInfoParser parser = new CaredUserInfoParser();
				
				userList = parser.parse(xml);
			}
			
			public void run()
			{
				// No total read yet for this request: a failure below leaves -1
				CaredUserInfoParser.CaredUserInfoNumber = -1;
				try
				{
					String result = HttpClient.getINSTANCE().get(url);
					if(result != null)
					{
						saveParserResult(result);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					// Runs even after an exception or a null response, which leave the static
					// CaredUserInfoNumber at -1.
					Message msg;
					//按解析得到的数量通知：-1 表示解析失败，0 表示列表为空，其余表示成功
					
					if(CaredUserInfoParser.CaredUserInfoNumber == -1){
						DebugLog.i("解析关怀对象就是失败的");	
						msg = new Message();
						msg.what = 605;

					}else if(CaredUserInfoParser.CaredUserInfoNumber == 0){
						DebugLog.i("解析关怀对象列表成功了，但是size为0");
						msg = new Message();
						msg.what = 609;
						
					}else{
						//此时表示解析没问题，而且size>1
						msg = new Message();
						msg.what = 717;
						DebugLog.i("解析成功，且size>1");
					}
					// Exactly one message is sent per call, and the Handler delivers it on its own
					// thread.
					handler.sendMessage(msg);
				}
			}

		}.start();

	}

}
