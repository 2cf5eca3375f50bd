/*
 * Static helpers for storage directory paths and simple text file I/O. writeToFile and readFile
 * resolve names against the external storage root, which is captured once at class load. Their I/O
 * errors are printed and swallowed rather than thrown, so callers see no failure.
 */
package com.minolio.smart.t2.util;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtils {

	/**
	 * Captured at class load, so later changes to the storage state are not reflected here.
	 */
	private static String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();

	
	/**
	 * 判断sd卡是否存在
	 * 
	 * @return
	 */
	public static boolean isExistSDCard(){
		// True only when external storage is in the MEDIA_MOUNTED state.
		return Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * 获取下载缓存目录路径
	 * @param context
	 * @return
	 */
	public static String getCachePath(Context context){
		return Environment.getDownloadCacheDirectory().getAbsolutePath();
	}
	
	/**
	 * 把内容追加写入sd卡上的文件
	 * 
	 * @param fileName
	 * @param content
	 */
	public static void writeToFile(String fileName,String content) {
		FileWriter write = null;
		try {
			boolean append = true;
			// Opens in append mode, creating the file if it is missing; each call adds content
			// followed by a newline.
			write = new FileWriter(sdPath + File.separator + fileName,append);
			write.write(content + "\n");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(write != null){
				try {
					write.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 读取文件
	 * 
	 * @param fileName
	 * @return
	 */
	public static String readFile(String fileName){
		File  mFile = new File(sdPath + File.separator + fileName);
		FileInputStream mInputStream = null;
		// Stays "" if the file is missing or a read fails, because result is only assigned after
		// the whole file is read.
		String result = "";
		try {
			mInputStream = new FileInputStream(mFile);
			int length = -1;
			byte[] buff = new byte[1024];
			// Decoded once at the end, so a character split between two reads stays whole.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			while ((length = mInputStream.read(buff)) != -1) {
				out.write(buff, 0, length);
			}
			result = out.toString();
			
		} catch (FileNotFoundException e) {
			
			e.printStackTrace();
		} catch (IOException e) {
			
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * 获取内部存储设备路径
	 * return
	 */
	public static String getDataDirectory(){
		return Environment.getDataDirectory().getAbsolutePath();
	}
	
	/**
	 * 获取外部存储设备路径
	 * @return
	 */
	public static String getExternalStorageDirectory(){
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
	
	/**
	 * 获取外部缓存路径(例如图片...)
	 * @param context
	 * @return
	 */
	public static String getExternalCacheDir(Context context){
		return context.getExternalCacheDir().getAbsolutePath();
	}
	
	/**
	 * 获取外部文件路径(例如音乐..)
	 * @param context
	 * @return
	 */
	public static String getExternalFilesDir(Context context){
		File externalFilesDir = context.getExternalFilesDir(null);
		// Uses the app's external files directory when the system provides one, otherwise a fixed
		// subdirectory name under the external storage root.
		return (externalFilesDir!=null?context.getExternalFilesDir(null).getAbsolutePath():getExternalStorageDirectory()+File.separator+"nationzCardCache");
	}
	

	/**
	 * 获取Ssg公共根目录
	 * @return
	 */
	public static String getSsgT0Dir(){
		return FileUtils.getExternalStorageDirectory()+File.separator+"Ssg_t0";
	}
	
	/**
	 * 获取异常日志文件地址目录
	 * @return
	 */
	public static String getSsgSmartCommunityExceptionDir(){
		// The result ends with a separator, so a file name can be appended directly.
		return FileUtils.getSsgT0Dir() + File.separator +"ex" +File.separator;
	}
}
