/*
 * Extracts selected assets from the APK zip into a private resource directory and decides when to
 * re-extract. CheckVersion compares the "version" value in the destination's version.dat with the
 * APK's version and calls CopyResourceFromApkToDst for a first copy or an upgrade. A first copy
 * goes into a "_Tmp" sibling that is renamed into place only after every entry is written.
 * Install.dat in the destination holds the APK file's modification time, so bCopyResWithNewInstall
 * can detect a reinstall. Progress and errors are shown through the static
 * TexasClientActivity.mInstance, which must already be set.
 */
package com.Tq.TexasClientAndroid;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.util.EncodingUtils;

public class C3LocationUtils
{
	private static final String TAG = "TexasOnline";
	public static final String STR_ASSETS_PREFIX = "assets/";
	/**
	 * Matched as name prefixes after "assets/" is stripped, so "data" also covers "data.tpd" and
	 * any path starting with "c3" is taken.
	 */
	public static final String[] strAssetFlags = new String[]{
		"ani", "ini", "font", "map", "sound", "c3","data","data.tpd","data.tpi","res.dat", "server.dat", "version.dat", "emoney.dat"
	};
	
	/**
	 * Returns false only for a null destination, or from a failed copy; versions are compared as
	 * strings, so "1010" beats "1009" and triggers an in-place copy, while an equal or older APK
	 * version returns true with nothing copied.
	 */
	public static boolean CheckVersion(String strApkPath, String strDstPath, String strApkVersion) throws PackageManager.NameNotFoundException
	{
		boolean bSuccess = false;
		Log.v(TAG, "=====strApkPath="+strApkPath);
		Log.v(TAG, "=====strDstPath="+strDstPath);
		Log.v(TAG, "=====strApkVersion="+strApkVersion);
		if(strDstPath !=null)
		{	
			String strDstVersion = GetDstVersion(strDstPath);
			bSuccess=true;
			if(strDstVersion ==null)
			{	
				//第一次安装，从apk中拷贝资源到私有目录
				bSuccess = CopyResourceFromApkToDst(strApkPath, strDstPath, false);
			}
			else
			{	
				//比较版本号 
				if(strApkVersion.compareTo(strDstVersion) >0)
					bSuccess = CopyResourceFromApkToDst(strApkPath, strDstPath, true);
			}	
		}		
		return bSuccess;
	}

	public static boolean CopyResourceFromApkToDst(String strApkPath, String strDestResPath, boolean bResPathExists) throws PackageManager.NameNotFoundException
	{
		TexasClientActivity.mInstance.showLoading(TexasClientActivity.mInstance.getString(R.string.resouce_extract));
		String strTempDestResPath = strDestResPath;

		File outputFile = new File(strDestResPath);
		// A first install with no existing directory writes into strDestResPath + "_Tmp", so an
		// interrupted copy never leaves a half-filled real directory behind.
		if (!bResPathExists && !outputFile.exists()) {//根据目标目录是否存在来判断资源是否存在
			deleteDirectory(strDestResPath);
			// 从安装包中拷贝资源时先放到临时文件夹
			strTempDestResPath += "_Tmp";
		} else {// 版本号在1001与1006之间时删除旧目录
			// String order: "1003" lies strictly between "1001" and "1006", so that directory is
			// wiped and rebuilt by mkdirs below.
			String dstVer = GetDstVersion(strDestResPath);
			if (dstVer != null && dstVer.compareTo("1001") > 0
					&& dstVer.compareTo("1006") < 0)
				deleteDirectory(strDestResPath);
		}

		boolean bCopied = true;
		try (ZipFile zipFile = new ZipFile(strApkPath)) {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			ZipEntry zipEntry = null;
			String strEntryName = null;
			byte[] readBuffer = new byte[32768];
			while (entries.hasMoreElements()) {
				zipEntry = entries.nextElement();
				strEntryName = zipEntry.getName();
				if (!strEntryName.startsWith(STR_ASSETS_PREFIX)) {
					continue;
				}
				// Example: "assets/sound/a.ogg" becomes "sound/a.ogg", written to
				// <dest>/sound/a.ogg after creating <dest>/sound.
				strEntryName = strEntryName.substring(strEntryName
						.indexOf(STR_ASSETS_PREFIX)
						+ STR_ASSETS_PREFIX.length());

				boolean downFlag = false;
				for (String flag : strAssetFlags) {
					if (strEntryName.startsWith(flag)) {
						downFlag = true;
						break;
					}
				}
				if (!downFlag) {
					continue;
				}
				if (strEntryName != null
						&& !strEntryName.trim().equalsIgnoreCase("")) {
					String strOutFile = strTempDestResPath + File.separator
							+ strEntryName;
					String strOutPath = strOutFile.substring(0, strOutFile
							.lastIndexOf(File.separator));

					File outputDir = new File(strOutPath);
					if (!outputDir.exists() && !outputDir.mkdirs()) {
						throw (new IOException(
								"Can NOT create target file directory!"));
					}

					File entryFile = new File(strOutFile);
					if (!entryFile.exists() && !entryFile.createNewFile()) {
						throw (new IOException("Can NOT create target file!"));
					}

					// The 32 KB buffer is shared across entries; each stream is closed before the
					// next entry starts.
					try (InputStream zipInputStream = zipFile
							.getInputStream(zipEntry);
						FileOutputStream fos = new FileOutputStream(entryFile)) {
						int counts = 0;
						while (true) {
							counts = zipInputStream.read(readBuffer, 0,
									readBuffer.length);
							if (counts == -1)
								break;
							fos.write(readBuffer, 0, counts);
						}

						fos.flush();
					}
				}
			}
			// Only a first copy used the temporary directory, so only then is it renamed onto the
			// real path.
			if(!bResPathExists )
			{
				// 把临时目录重命名为正式的目录
				File srcFile = new File(strTempDestResPath);
				File dstFile = new File(strDestResPath);
				if (!srcFile.renameTo(dstFile)) {
					throw (new IOException("Can NOT rename the resource directory!"));
				}
			}			
		} catch (IOException e) {
			bCopied = false;
			// Removes the temporary directory, or the real one when copying in place, so a later
			// CheckVersion sees no version.dat and starts a fresh first copy.
			deleteDirectory(strTempDestResPath);
			TexasClientActivity.mInstance.showDialog("IOException", "exception:"+e);
			e.printStackTrace();
		}
		TexasClientActivity.mInstance.hideLoading();
		return bCopied;
	}
	
	public static boolean bCopyResWithNewInstall(String strDstPath) throws PackageManager.NameNotFoundException
	{
		// An empty path is never treated as new; with no Install.dat the recorded time is 0, so
		// any real APK time counts as newer.
		return (!"".equals(strDstPath) && GetAppInstallTime()>GetOldAppInstallTime(strDstPath));
	}
	public static void WriteAppInstallTime(String strDstPath) throws PackageManager.NameNotFoundException
	{
		try
		{
			if(!"".equals(strDstPath))
			{
				File saveFile = new File(strDstPath, "Install.dat");
				// Stored as decimal text, which GetOldAppInstallTime parses back with
				// Long.parseLong.
				String sText = String.valueOf(GetAppInstallTime());
				try (FileOutputStream outStream = new FileOutputStream(saveFile)) {
					outStream.write(sText.getBytes());
				}
			}
		}
		catch(IOException e)
		{
			
		}
	}
	public static long GetAppInstallTime() throws PackageManager.NameNotFoundException
	{
		PackageManager pm  = TexasClientActivity.mInstance.getPackageManager();
		ApplicationInfo appInfo = pm.getApplicationInfo(TexasClientActivity.mInstance.getPackageName(), 0);
		String appFile = appInfo.sourceDir;		
		// The APK file's modification time stands for the install time, changing whenever the
		// package file is replaced.
		return (new File(appFile)).lastModified();
	}
	public static long GetOldAppInstallTime(String strDstPath)
	{
		String strInstallTime=null;
		long loldInstallTime=0;
		if (!strDstPath.endsWith(File.separator)) {
			strDstPath += File.separator;
		}
		strDstPath+="Install.dat";
		File dirFile = new File(strDstPath);
		if(dirFile.exists())
		{
			strInstallTime=readFileSdcard(strDstPath);
			if(strInstallTime != null && !"".equals(strInstallTime))
				loldInstallTime = Long.parseLong(strInstallTime);
		}
		return loldInstallTime;
	}
	public static String readFileSdcard(String fileName){
		String res="";
		try (FileInputStream fin = new FileInputStream(fileName)) {
			// available() is used as the whole file length; any exception leaves the empty-string
			// result.
			int length = fin.available();
			byte [] buffer = new byte[length];
			fin.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return res;
	}
	
	//获取目标目录的版本号
	public static String GetDstVersion(String strDstPath)
	{
		String strDstVersion=null;
		if (!strDstPath.endsWith(File.separator)) {
			strDstPath += File.separator;
		}
		strDstPath+="version.dat";
		File dirFile = new File(strDstPath);
		if(dirFile.exists())
		{			
			try{
				Ini reader = new Ini(strDstPath);
				// Null when version.dat is missing or unreadable, which CheckVersion treats as a
				// first install.
				strDstVersion = reader.getValue("version");			
			}
			catch(IOException e)
			{
				
			}
		}
		return strDstVersion;
	}
	
	//资源中的res.dat是否存在
	public static boolean IsResDateExists(String strDstPath)
	{
		if(!strDstPath.endsWith(File.separator))
		{
			strDstPath+=File.separator;
		}
		strDstPath+="res.dat";
		File dirFile = new File(strDstPath);		
		return dirFile.exists();
	}
	//获取apk包里面的版本号
	public static String GetApkVersion(String strApkPath)
	{
		InputStream is;
		// "0" is returned when the asset cannot be opened.
		String strApkVersion ="0";
		try {
			is = TexasClientActivity.mInstance.getAssets().open("version.dat");
			Ini reader = new Ini(is);
			strApkVersion = reader.getValue("version");
		}
		catch(IOException e)
		{
			
		}
		return strApkVersion;
	}
	
	/**
	 * Recursive; stops at the first failed delete and returns false, and also returns false when
	 * the path is missing or not a directory.
	 */
	public static boolean deleteDirectory(String sPath) 
	{  
	    if (!sPath.endsWith(File.separator)) 
	    {  
	        sPath = sPath + File.separator;  
	    }  
	    File dirFile = new File(sPath);  
	    if (!dirFile.exists() || !dirFile.isDirectory())
	    {  
	        return false;  
	    }  
	    boolean flag = true;  
	    File[] files = dirFile.listFiles();  
	    for (int i = 0; i < files.length; i++) 
	    {  
	        if (files[i].isFile()) 
	        {  
	            flag = files[i].delete();  
	            if (!flag) 
	                break;  
	        }
	        else 
	        {  
	            flag = deleteDirectory(files[i].getAbsolutePath());  
	            if (!flag) 
	                break;  
	        }  
	    }  
	    if (!flag) 
	        return false;  
	    return dirFile.delete();
	}
}
