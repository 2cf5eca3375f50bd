/*
 * Checks a server for a newer build of the installed app and offers to download and install it.
 * exec() reads the installed versionCode, then on a background thread fetches and parses a JSON
 * version record. Back on the main looper it dismisses the check dialog and either shows a failure
 * toast or, for a higher versionCode, an update dialog whose notes are Chinese or English by
 * system language. Choosing update downloads the APK on another thread to the external storage
 * root, named after the last segment of its URL, and then opens the package installer on that
 * file.
 */
package com.minolio.smart.t2.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.minolio.smart.t2.R;
import com.minolio.smart.t2.bean.AppVersion;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * app版本更新器
 *
 */
public class AppVersionUpdate {
	private Context context;
	/**
	 * When false, the check runs without a progress dialog, but a failed check still shows a
	 * toast.
	 */
	private boolean isShowCheckDialog;
	private ProgressDialog progressDialog;
	private AlertDialog dialog;
	private Handler handler;
	private static final String TAG = "AppVersionUpdate";
	
	/**
	 * Read once when the class loads; every download is saved directly under this directory.
	 */
	private static final String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	
	public AppVersionUpdate(Context context, boolean isShowCheckDialog) {
		this.context = context;
		// Built in both modes: the download shows it even when the check does not.
		progressDialog = new ProgressDialog(context);
		progressDialog.setCancelable(false);
		this.isShowCheckDialog = isShowCheckDialog;
		// Bound to the main looper, so work that the worker threads post through it runs on the UI
		// thread.
		this.handler = new Handler(Looper.getMainLooper());
	}
	
	/**
	 * 从传入的版本信息查询地址获取服务器上最新的版本信息，
	 * 如果比当前应用的版本新，则提示用户是否升级。
	 * @param versionInfoUrl 获取版本信息的url
	 */
	public void exec(final String versionInfoUrl) {
		if (TextUtils.isEmpty(versionInfoUrl)) {
			return;
		}
		final int currentVersionCode = getCurrentVersion(context);
		// getAppVersionCode returns -1 when the package lookup fails, and then nothing is checked.
		if (currentVersionCode < 0) {
			return;
		}
		if (isShowCheckDialog) {
			progressDialog.setMessage(context.getString(R.string.version_checking));
			progressDialog.show();
		}
		
		new Thread() {
			@Override
			public void run() {
				final AppVersion version = getNewestVersion(versionInfoUrl);
				if (isShowCheckDialog) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
						}
					});
				}
				if (version == null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, context.getString(R.string.check_failed), Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					final String versionName = version.getVersionName();
					final String downloadApkUrl = version.getDownloadApkUrl();
					int versionCode = version.getVersionCode();
					String newVersionInfo = version.getNewVersionInfo();
					String newVersionInfoUsa = version.getNewVersionInfoUsa();
					// getSysLanguage returns 1 only for Chinese; any other language gets the
					// English notes.
					final String finalVersionInfo = getSysLanguage() == 1 ? newVersionInfo : newVersionInfoUsa;
					
					// Only a strictly higher server versionCode prompts; an equal or lower one
					// ends the check with no message.
					if (versionCode > currentVersionCode) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								dialog = new AlertDialog.Builder(context)
									.setTitle(context.getString(R.string.find_new_version) + versionName)
									.setMessage(finalVersionInfo)
									.setCancelable(false)
									.setNegativeButton(context.getString(R.string.update), new DialogInterface.OnClickListener() {
										@Override  
										public void onClick(DialogInterface dialog, int which) {
											downloadAndInstallApp(downloadApkUrl);
										}  
									})  
									.setPositiveButton(context.getString(R.string.cancel), null)
									.create();
								dialog.show();
							}
						});
					}
				}
			}
		}.start();
	}
	
	/***
	 * 从版本信息查询地址获取并解析服务器上的最新版本信息。
	 * 约定服务器上返回的版本信息的json格式为：
	 * {
	    "versionCode": 修改纯数字版本号,
	    "versionName": 显示的版本号,
	    "newVersionInfo": 中文新版本信息,
	    "newVersionInfoUsa": 英文新版本信息,
	    "downloadApkUrl": 新版本下载地址
		}
	 * @return 新版本信息实体，如果返回为空表示获取或解析失败
	 */
	private AppVersion getNewestVersion(String versionInfoUrl) {
		// Returns null when getConnectUrl returns null or when any of the five keys is missing or
		// has the wrong type. A read failure that leaves an empty or partial body fails to parse
		// and also yields null.
		AppVersion version = null;
		String respStr = getConnectUrl(versionInfoUrl, null);
		if (respStr == null) {
			return null;
		}
		try {
			JSONObject respJson = new JSONObject(respStr);
			version = new AppVersion();
			version.setVersionCode(respJson.getInt("versionCode"));
			version.setVersionName(respJson.getString("versionName"));
			version.setNewVersionInfo(respJson.getString("newVersionInfo"));
			version.setNewVersionInfoUsa(respJson.getString("newVersionInfoUsa"));
			version.setDownloadApkUrl(respJson.getString("downloadApkUrl"));
		} catch (JSONException e) {
			e.printStackTrace();
			version = null;
		}
		return version;
	}
	
	/**
	 * 获取当前应用的版本
	 * @param context
	 * @return
	 */
	private int getCurrentVersion(Context context) {
		return getAppVersionCode(context);
	}
	
	/**
	 * 下载新版本APK并进行更新
	 * @param apkDownloadUrl	新版本APK下载地址
	 */
	private void downloadAndInstallApp(final String apkDownloadUrl) {
		progressDialog.setMessage(context.getString(R.string.downloading));
		progressDialog.show();
		// For example, ".../files/t2.apk" is saved as sdPath + "/t2.apk", so a new download of the
		// same name overwrites the file.
		final String filePath = sdPath + File.separator + getFileNameFromUrl(apkDownloadUrl);
		new Thread() {
			@Override
			public void run() {
				final boolean isSucceed = downloadFile(apkDownloadUrl, filePath);
				if (isSucceed) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// The dialog is dismissed before the installer starts, on the main
							// thread through the handler.
							progressDialog.dismiss();
							installApk(context, filePath);
						}
					});
				} else {
					handler.post(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
							Toast.makeText(context, context.getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}.start();
		
	}
	
	/**
	 * 获取手机中已安装应用的版本号
	 * @param context
	 * @return
	 */
    private int getAppVersionCode(Context context) {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo;
		// Stays -1 if the package cannot be found, which exec() treats as a signal to stop.
		int versionCode = -1;
		try {
			packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
    
    /**
	 * 安装应用程序
	 * @param context
	 * @param filePath	APK文件路径
	 */
	private void installApk(Context context, String filePath) {
		File appFile = new File(filePath);
		// If the file is missing, the installer is simply not started.
		if (appFile.exists()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);   
			// NEW_TASK is set so the installer can start from whatever Context this object holds.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(new File(filePath)),
					"application/vnd.android.package-archive");   
			context.startActivity(intent); 
		}
	}
	
	/**
	 * 下载文件
	 * @param url		下载链接
	 * @param filePath	下载文件保存路径
	 * @return
	 */
	private boolean downloadFile(String url, String filePath) {
		// Copies the URL's stream to the file in 1 KB chunks and returns true only after reading
		// to end of stream. Any malformed URL or I/O error returns false. Both streams are closed
		// in finally whichever way the method exits.
		URL myFileURL;
		InputStream is = null;
		FileOutputStream fos = null;
		try	{
			myFileURL = new URL(url);
			is = myFileURL.openStream();
			fos = new FileOutputStream(filePath);
			int len = 0;
			byte[] buffer = new byte[1024];
			while((len = is.read(buffer)) != -1) {
				fos.write(buffer,0,len);
			}
			return true;
		} catch(MalformedURLException e) {
			e.printStackTrace();
		} catch(IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}
	
	/*
	 * 获取URL中的文件名
	 */
	private String getFileNameFromUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		String[] strings = url.split("/");
		return strings[strings.length - 1];
	}
	
	/**
	 * 发起http get请求
	 * @param reqStr 请求URL
	 * @param headers 请求头参数map，可为空
	 * @return 响应内容
	 */
	private String getConnectUrl(String reqStr, Map<String, String> headers) {
		// Performs a GET with an 8 s connect timeout and a 5 s read timeout, adding any headers
		// given. It returns null only if the URL is malformed or the connection cannot be set up.
		// A read error is printed and whatever bytes arrived are still returned, possibly "",
		// decoded with the platform default charset.
		URL requestUrl;
		try {
			Log.e(TAG, reqStr);
			requestUrl = new URL(reqStr);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			return null;
		}
		
		HttpURLConnection conn;
		try {
			conn = (HttpURLConnection) requestUrl.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(8 * 1000);
			conn.setReadTimeout(5 * 1000);
			conn.setDoOutput(false);
			
			if (headers != null && headers.size() > 0) {
				for (Map.Entry<String,String> entry : headers.entrySet()) {
					conn.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		
		byte[] buffer = new byte[1024];
		// The bytes are decoded once at the end, so a character split between two reads stays whole.
		ByteArrayOutputStream builder = new ByteArrayOutputStream();
		try {
			InputStream is = conn.getInputStream();
			int length = 0;
			while((length = is.read(buffer))!=-1) {
				builder.write(buffer, 0, length);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return builder.toString();
	}
	
	/**
	 * 获取系统语言
	 * @return 1：中文  -1：英文
	 */
	private int getSysLanguage() {
		Configuration cfg = this.context.getResources().getConfiguration();
		String lg = cfg.locale.getLanguage();
		// Any language code that ends in "zh" counts as Chinese.
		if (lg.endsWith("zh")) {	//中文
			return 1;
		} else {	//英文
			return -1;
		}
	}
	
}
