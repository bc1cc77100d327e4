/*
 * Runs the startup screen: it copies device details into shared Constant fields, then either
 * reports that there is no network or checks the server's version info on a background thread. The
 * worker threads never touch views directly. They post message codes to UIHandler, which runs on
 * the main thread and opens LoginActivity, shows the update prompt or a toast, and finishes the
 * activity. If the server's version number is higher than the installed one, the user is asked to
 * update. Accepting downloads the package to external storage and hands it to the system
 * installer.
 */
package cn.mellerex.ict.loveetong.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import cn.mellerex.ict.loveetong.help.DebugLog;
import cn.mellerex.ict.loveetong.http.HttpClient;
import cn.mellerex.ict.loveetong.util.Constant;
import cn.mellerex.ict.loveetong.util.Utils;
import cn.mellerex.ict.loveetong.xml.UpdateParser;
import cn.mellerex.ict.loveetong.xml.bean.UpdateInfo;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 欢迎界面
 */
public class WelcomeActivity extends Activity
{
	private ProgressDialog progressDialog;
	/**
	 * Written by the check thread in saveParserResult and read afterwards by that thread and by
	 * actionUpdate on the main thread; it stays null if the request throws or returns null.
	 */
	protected UpdateInfo updateInfo;// 版本更新信息

	/**
	 * Shared by every handler branch that opens LoginActivity; setClass replaces the target each
	 * time.
	 */
	Intent intent = new Intent();

	TelephonyManager tm;

	/**
	 * Created while the activity is constructed on the main thread, so it is bound to the main
	 * looper and handleMessage runs there.
	 */
	Handler UIHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				// Codes 631, 632 and 634 all end at LoginActivity, 400 only finishes, and 633
				// keeps the activity open for the update dialog.
				case 631:// 不需要更新
					intent.setClass(WelcomeActivity.this, LoginActivity.class);
					startActivity(intent);
					finish();
					break;
				case 633:
					handleUpdate();
					break;
				case 632:// 更新检查失败
					intent.setClass(WelcomeActivity.this, LoginActivity.class);
					startActivity(intent);
					finish();
					break;
				case 634:// 无法下载新版本(没有存储卡或下载失败)
					Toast.makeText(getApplicationContext(), "新版本下载失败", Toast.LENGTH_LONG).show();
					intent.setClass(WelcomeActivity.this, LoginActivity.class);
					startActivity(intent);
					finish();
					break;
				case 400:// 无可用网络
					Toast.makeText(getApplicationContext(), "没有可用网络，请连接网络再进入。", Toast.LENGTH_LONG).show();
					finish();
					break;
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);

		tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		// Runs before the network check, so the Constant device fields are filled even when the
		// app then closes for lack of network.
		setInfo();

		if(!Utils.INSTANCE.isNetworkAvailable(this))
		{
			// Posted rather than handled inline, so the toast and finish happen after onCreate
			// returns.
			Message msg = new Message();
			msg.what = 400;
			UIHandler.sendMessage(msg);
		}
		else
		{
			actionCheckUpdate();
		}
	}

	/**
	 * 检查软件更新
	 */
	protected void actionCheckUpdate()
	{
		String tip = getBaseContext().getResources().getString(R.string.str_update_check);
		// Indeterminate dialog; each branch of the worker's finally block dismisses it before
		// posting its result code.
		progressDialog = ProgressDialog.show(this, "", tip, true);

		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					String urlStr = Constant.SERVER + "/fetchVersionInfo?softID=iCare";
					String xmlDatas = HttpClient.getINSTANCE().get(urlStr);
					if(xmlDatas != null)
					{
						saveParserResult(xmlDatas);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					// --获取当前应用的版本号
					int version = getVersionCode();
					// The decision sits in finally, so a result code is sent even when the request
					// throws.
					if(updateInfo != null)
					{
						DebugLog.i("updateInfo != null");
						// --获取服务器返回的新版本版本号
						// --如果有新版本，则提供下载提示
						int newVersion = 0;
						try
						{
							// A non-numeric versionNo leaves newVersion at 0, so with an installed
							// version of 0 or more the thread posts 631; e.g. installed 5 with
							// server "7" posts 633, and server "5" posts 631.
							newVersion = Integer.parseInt(updateInfo.versionNo);
						}
						catch(NumberFormatException e)
						{
							e.printStackTrace();
						}
						DebugLog.i("2222222222newVersion22222222222222 " + newVersion);
						// Set only when update info was obtained; otherwise Constant.version keeps
						// its previous value.
						Constant.version = version;
						if(newVersion > version)
						{
							DebugLog.i("newVersion > version");
							progressDialog.dismiss();

							Message msg = new Message();
							msg.what = 633;
							UIHandler.sendMessage(msg);
						}
						else
						{
							DebugLog.i("newVersion < version");
							progressDialog.dismiss();

							Message msg = new Message();
							msg.what = 631;
							UIHandler.sendMessage(msg);
						}
					}
					else
					{
						DebugLog.i("updateInfo == null");
						progressDialog.dismiss();
						Constant.LogInfo("update, not fine");

						Message msg = new Message();
						msg.what = 632;
						UIHandler.sendMessage(msg);
					}
				}
			}

			// Runs on the worker thread and fills the outer updateInfo field that the finally
			// block then reads.
			protected void saveParserResult(String xml)
			{
				UpdateParser parser = new UpdateParser();
				updateInfo = parser.parse(xml);
			}
		}.start();
	}

	/**
	 * 处理软件更新。提示用户有无更新版本。
	 */
	protected void handleUpdate()
	{
		// Reached from message 633 on the main thread; Cancel posts 631 to continue to login, and
		// OK starts the download.
		new AlertDialog.Builder(this).setIcon(R.drawable.icon2).setTitle(R.string.str_tishi).setMessage(R.string.str_update_tip)// 更新提示
		.setNegativeButton(R.string.str_cancel, new android.content.DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				// 取消
				Message msg = new Message();
				msg.what = 631;
				UIHandler.sendMessage(msg);
			}
		}).setPositiveButton(R.string.str_ok, new android.content.DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				// 确定
				actionUpdate();
			}
		}).show();
	}

	/**
	 * 执行更新操作，直接下载并提示安装。
	 */
	protected void actionUpdate()
	{
		// Without parsed info nothing happens, and the activity stays on this screen.
		if(updateInfo == null)
			return;

		String tip = getBaseContext().getResources().getString(R.string.str_update_download);
		// Reuses the field; the check dialog was already dismissed before 633 was posted.
		progressDialog = ProgressDialog.show(this, "", tip, true);

		DownThread downthread = new DownThread(updateInfo.downloadURL);
		downthread.start();
	}

	/**
	 * 获取当前应用的版本号。
	 * 
	 * @return 版本号，获取失败时为0
	 */
	protected int getVersionCode()
	{
		// Stays 0 if the package lookup fails, so any positive server version then counts as
		// newer.
		int versionCode = 0;
		try
		{
			versionCode = getPackageManager().getPackageInfo("cn.mellerex.ict.loveetong.view", 0).versionCode;
		}
		catch(PackageManager.NameNotFoundException e)
		{
			Constant.LogInfo("Main Activity, Name Not Found Exception: " + e.getMessage());
		}
		catch(Exception e)
		{
			Constant.LogInfo("Main Activity, Exception: " + e.getMessage());
		}
		Constant.LogInfo("version:" + versionCode);
		return versionCode;
	}

	/**
	 * 从手机终端获取IMSI、手机号及机型、系统版本信息。
	 */
	protected void setInfo()
	{
		if(tm != null)
		{
			tm.getNetworkType();
			// Both telephony getters can return null, leaving the matching Constant fields null.
			Constant.IMSI = tm.getSubscriberId();
			DebugLog.i("IMSI:" + Constant.IMSI);
			Constant.xinghao = android.os.Build.MODEL;
			Constant.mobileNo = tm.getLine1Number();
			Constant.SdkVersion = Build.VERSION.SDK;
			Constant.release = Build.VERSION.RELEASE;
		}
	}

	/**
	 * Loads the whole package into memory, writes it to tmp.apk on external storage and starts the
	 * installer, reporting failure through message 634.
	 */
	protected class DownThread extends Thread
	{
		private long total;
		public String updateURL = "";

		public DownThread(String url)
		{
			this.updateURL = url;
		}

		private boolean cancel = false;
		private int count = 0;

		private String apkFile = Environment.getExternalStorageDirectory() + "/" + "tmp.apk";
		private File file;

		@Override
		public void run()
		{
			// Without mounted external storage nothing is fetched; 634 sends the user to login
			// with a toast.
			String state = Environment.getExternalStorageState();
			if(!state.equals(Environment.MEDIA_MOUNTED))
			{
				progressDialog.dismiss();
				Message msg = new Message();
				msg.what = 634;
				UIHandler.sendMessage(msg);
				return;
			}
			try
			{
				byte[] datas = HttpClient.getINSTANCE().getByteArray(updateURL);
				if(datas != null)
				{
					file = new File(apkFile);
					// An older tmp.apk is removed first, so a leftover file cannot pass the
					// existence check in finally.
					if(file.exists())
						file.delete();
					FileOutputStream fos = null;
					fos = new FileOutputStream(file.getPath());
					try
					{
						fos.write(datas);
					}
					finally
					{
						fos.close();
					}
				}
			}
			catch(Exception e)
			{
				// A partly written file is removed, so finally finds no file and posts 634 instead
				// of installing.
				if(file != null && file.exists())
					file.delete();
			}
			finally
			{
				// Success is judged by whether the file exists; a null response leaves file null
				// and also leads to 634.
				progressDialog.dismiss();
				if(file != null && file.exists())
				{
					install();
				}
				else
				{
					UIHandler.sendEmptyMessage(634);
				}
			}
		}

		/**
		 * Called from the download thread; opens the saved file with the package-archive MIME type
		 * so the system installer handles it, then closes the welcome screen.
		 */
		private void install()
		{
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(apkFile)), "application/vnd.android.package-archive");
			startActivity(intent);
			WelcomeActivity.this.finish();
		}
	}
}
