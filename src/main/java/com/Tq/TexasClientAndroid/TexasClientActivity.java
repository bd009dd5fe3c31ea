/*
 * Hosts the game inside one full-screen activity and bridges the native engine to Android
 * services: dialogs, device info, billing, alarms, photo picking and analytics. Startup runs
 * onCreate, then init, which builds the frame layout and resolves an external-storage resource
 * directory. If that directory's resource version is at least the APK's, rendering starts at once;
 * otherwise a background HandlerThread copies resources and reports success or failure as action
 * codes to mHandler. Most UI work from other threads goes through mHandler, either as Message.what
 * codes or as posted Runnables. The static mInstance and mIAPGooglePlay hold the live activity and
 * billing helper for outside code.
 */
package com.Tq.TexasClientAndroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.Tq.C3Engine.Cocos2dxHelper;
import com.Tq.C3Engine.ExceptionHandler;
import com.Tq.C3Engine.RelayNative;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TexasClientActivity extends Activity implements Cocos2dxHelper.Cocos2dxHelperListener
{
	/**
	 * Set in onCreate to the current activity. showLoading reads it to build its dialog, and
	 * AFTrackEvent passes it as the context.
	 */
	public static TexasClientActivity mInstance;
	/**
	 * Created only by InitRender, so it stays null when there is no network or before the resource
	 * copy finishes. Callers that use it, such as runOnGLThread, depend on that.
	 */
	private C3DemoGLSurfaceView mGLView = null;            //OPENGL 视且 
	private Cocos2dxHandler mHandler = null;               //消息处理 
	private ProgressDialog progressDialog = null;          //进度条 

	private HandlerThread mSDKSetupThread = null;          //消息刷新线程
	private DeviceInfo mDeviceInfo = null;                 //设备信息 
	private FrameLayout framelayout = null;                //放OPENGL
	
	public ExceptionHandler mExceptionHandler = null; 
	/**
	 * Filled with a message just before GameAction(8) is sent from getSDPath when the card is
	 * mounted but not writable.
	 */
	public String mData = null;
	
	public static IAPGooglePlay mIAPGooglePlay = null;
	
	/**
	 * Holds the image path chosen in the album picker, written by onActivityResult.
	 */
	private String mFilePath = "";
	private int FileType = 1;
	
	//定时通知好友登陆
	public static final int ID_GAME_NOTIFY_TIME_RUNNING = 998899;
	public static final String mStrResDir = ".TexasOnline";			  //资源文件目录
	private static final int TAKE_LOCAL_PHOTO_ACTIVITY_REQ = 100;     //打开相册
	public static final int ID_GAME_NOTIFY_NOTIFICATION = 998898;     //通知栏提示信息

	public static final int ON_HINT_EXIT = 1;              //退出提示
	public static final int ON_HINT_NOT_NETWORK = 2;       //无网络信息提醒

	public List<String> mSkus = new CopyOnWriteArrayList<String>();
	static {
		// Runs once, when the class is first initialized, so the native library is loaded before
		// onCreate or any native call made through this activity.
		BaseCode.LogMsg("=====onCreate=======");
		System.loadLibrary("TexasClient");
		mInstance = null;
		mIAPGooglePlay = null;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Published first, so anything reached from the rest of onCreate can already see this
		// activity through mInstance.
		mInstance = this;
		BaseCode.LogMsg("=====onCreate=======");
		//初始化错误处理类
        mExceptionHandler = new ExceptionHandler(this);
        mExceptionHandler.registerHandler();
        
		//Init Full Screen Mode
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Window flags and the no-title feature must be set before init calls setContentView;
		// requestWindowFeature after content is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mHandler = new Cocos2dxHandler(this);
		
		mIAPGooglePlay = new IAPGooglePlay();
		if(mIAPGooglePlay != null)
		{
			mIAPGooglePlay.Init(this);
		}

		Cocos2dxHelper.init(this,this);	
		mDeviceInfo = new DeviceInfo(this);
		
		init();
	}

	public void addNoticfy( )
    {
    	// On API levels below 14 no alarm is scheduled at all.
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    	{
    		return ;
    	}
        
        // Cancels any earlier alarm and notification under the same ids first, so a repeated call
        // replaces the schedule instead of stacking a second one.
        C3AlarmManager.cancelAlarm(getApplicationContext(), ID_GAME_NOTIFY_TIME_RUNNING);
    	C3AlarmManager.cancelNotify(getApplicationContext(), ID_GAME_NOTIFY_NOTIFICATION);
    	
        String strTitle = getString(R.string.app_name);
        String strContent = getString(R.string.notify_context);
        String strTicker = getString(R.string.notify_context);
        // The delay comes from native code and is passed through unchanged as "delalt".
        int nDelalt = RelayNative.nativeGetNotifyInterval();
        int key = ID_GAME_NOTIFY_TIME_RUNNING;
        int repeatTime = 1;
        
        JSONObject j = new JSONObject();
    	try
    	{
			j.put("title", strTitle);
			j.put("text", strContent);
			j.put("ticker", strTicker);
			
			//repeatTime <= 0 单次运行
			//repeatTime = else 循环运行
			if (repeatTime <= 0) {
				j.put("repeatTime", "once");
			}
			else {
				j.put("repeatTime", repeatTime);
			}
			
			j.put("delalt", nDelalt);
			j.put("id", key);
			
			// The whole schedule goes to C3AlarmManager as one JSON string, for example
			// {"title":…, "text":…, "ticker":…, "repeatTime":1, "delalt":n, "id":998899}.
			C3AlarmManager.alarmNotify(getApplicationContext(), j.toString());
		} catch (JSONException e) {
			BaseCode.LogMsg("=====addNoticfy error=======");
			e.printStackTrace();
		}
    }

    public void openAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, TAKE_LOCAL_PHOTO_ACTIVITY_REQ);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_LOCAL_PHOTO_ACTIVITY_REQ:
			// A cancelled pick arrives as a non-OK result or null data and is ignored.
			if (resultCode == RESULT_OK && null != data) {
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				// Only the first row's DATA column is read. The file path is stored before
				// uploadProfile is called, which reads mFilePath.
				if (cursor.moveToFirst()) {
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					mFilePath = cursor.getString(columnIndex);
					cursor.close();
					
					uploadProfile();
				}
			}
			break;
		default:
			mIAPGooglePlay.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	// 1:jpg 2:png 3:gif，其他按jpg处理
	private int GetFileType( String strFilePath )
	{
		int nType = 1;
		
		// Matching is case-insensitive and checked in the order jpg, png, gif, anywhere after
		// index 0. For example "/sdcard/A.PNG" gives 2, "x.png.jpg" gives 1, and a name with none
		// of the three gives the default 1.
		String strLower = strFilePath.toLowerCase();
		int nPos = strLower.indexOf(".jpg");
		if( nPos > 0 ) 
		{
			nType = 1;
			return nType;
		}
		
		nPos = strLower.indexOf(".png");
		if( nPos > 0 ) 
		{
			nType = 2;
			return nType;
		}

		nPos = strLower.indexOf(".gif");
		if( nPos > 0 ) 
		{
			nType = 3;
			return nType;
		}
		
		return nType;
	}
	
	private void uploadProfile() {
		FileType = GetFileType(mFilePath);
		final String strFilePath = mFilePath;
		final int nFileType = FileType;
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				RelayNative.nativeUploadProfile(strFilePath, nFileType);
			}
		});
	}
	
	public void uploadfacebookProfile() {
		//上传Facebook头像
	}

	public void doFacebookLogin(){
		// Facebook登陆
	}

	public void doInviteThirdPlatformFriends() {
		//邀请 Friend
	}
	
	public void InitRender()
	{
		// Without a network, the no-network dialog is shown instead. Both of its buttons end the
		// process, so rendering is never started in that case.
		if( !BaseCode.isNetworkConnected(this ))
		{
			onHintBox(ON_HINT_NOT_NETWORK);	
		}
		else
		{			
			// The null check makes repeated calls harmless; the GL view is added to framelayout
			// only once, so init must have created framelayout first.
			if( mGLView == null )
			{
				mGLView = new C3DemoGLSurfaceView(this);				
				framelayout.addView( mGLView );
			}
		}
	}	


	public  void init()
	{	
		// The frame layout becomes the content view before any GL view exists. InitRender later
		// adds the surface view into it.
		ViewGroup.LayoutParams framelayout_params =new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT); 
		framelayout = new FrameLayout(this);
		framelayout.setLayoutParams(framelayout_params);
		framelayout.setKeepScreenOn(true);
		setContentView(framelayout); 
		
		//用于在后台执行资源拷贝
        mSDKSetupThread = new HandlerThread("init[sdk]", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        mSDKSetupThread.start();
        
        String strSDPath = getSDPath();
        if( strSDPath == null ) return;

        String strDstVersion = C3LocationUtils.GetDstVersion(strSDPath);
        boolean bResExists = C3LocationUtils.IsResDateExists(strSDPath);
        String strApkVersion = C3LocationUtils.GetApkVersion(getPackageResourcePath());
        BaseCode.LogMsg("=====strSDPath = " + strSDPath);
        BaseCode.LogMsg("=====bResExists = " + bResExists);
        BaseCode.LogMsg("=====strDstVersion = " + strDstVersion);
        BaseCode.LogMsg("=====strApkVersion = " + strApkVersion);
        BaseCode.LogMsg("=====getPackageResourcePath = " + getPackageResourcePath());

        // Rendering starts directly only when a resource version exists and compares,
        // case-insensitively as text, at or above the APK's. For example, stored "1.2.0" against
        // APK "1.1.5" skips the copy; a missing version forces it.
        if ( strDstVersion != null && strDstVersion.compareToIgnoreCase(strApkVersion) >= 0 )
        {
        	BaseCode.LogMsg("=====InitRender=======");
        	//初始化OPENGL
        	InitRender();
        }
        else
        {
        	BaseCode.LogMsg("=====\ufffd\ufffd\ufffd\ufffd\ufffd\u013c\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdsdcard=======");
			//发送文件拷贝请求到初始化线程
			new Handler(mSDKSetupThread.getLooper()).post(new Runnable() {
				@Override
				public void run() {
					// Starts true, so if the package lookup throws NameNotFoundException, the
					// result still reports success through action 3.
					boolean bCopySuc = true;
					try {
						bCopySuc = C3LocationUtils.CheckVersion(getPackageResourcePath(), strSDPath,
								C3LocationUtils.GetApkVersion(getPackageResourcePath()));
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}

					// This runs on the setup thread. GameAction only queues a message on mHandler,
					// so the outcome is handled there and not on this thread.
					if( bCopySuc )
					{
						//文件拷贝成功
						GameAction(3);
					}
					else
					{
						//文件拷贝失败
						GameAction(4);
					}
				}
			});
        }


	}

   	@Override
   	public void showDialog(String pTitle, String pMessage) {
   		BaseCode.LogMsg("=====showDialog=== pTitle = " + pTitle + ",pMessage =" + pMessage);
   		
   		Message msg = new Message();
   		// Code 1 tells mHandler to show a plain dialog built from the DialogMessage payload.
   		msg.what = 1;
   		msg.obj = new Cocos2dxHandler.DialogMessage(pTitle, pMessage);
   		this.mHandler.sendMessage(msg);
    }

   	@Override
   	public void showEditTextDialog(String pTitle, String pContent,
   			int pInputMode, int pInputFlag, int pReturnType, int pMaxLength) {
   		BaseCode.LogMsg("=====showEditTextDialog=======");
   		Message msg = new Message();
   		// Code 2 carries every edit-box setting in one EditBoxMessage, so the handler can build
   		// the input dialog off the caller's thread.
   		msg.what = 2;
   		msg.obj = new Cocos2dxHandler.EditBoxMessage(pTitle, pContent,
   				pInputMode, pInputFlag, pReturnType, pMaxLength);
   		this.mHandler.sendMessage(msg);
   	}
   	
   	@Override
	public void runOnGLThread(Runnable pRunnable) {
		// Requires mGLView to exist; it is null until InitRender has created it.
		mGLView.queueEvent(pRunnable);
	}
	
	@Override
	protected void onResume() {
		//去掉通知信息
		C3AlarmManager.cancelNotify(getApplicationContext(), ID_GAME_NOTIFY_NOTIFICATION);
    	// The pending notification is cleared before anything else, so returning to the game
    	// dismisses it.
    	super.onResume();
    	
    	// mGLView may still be null if rendering has not started yet.
    	if( mGLView != null )
		{
    		mGLView.onResume();
		}	
    	Cocos2dxHelper.onResume();
    }
	
	@Override
	protected void onPause() {
	    super.onPause();
	    if( mGLView != null )
	    {
	    	mGLView.onPause();
	    }	
	    Cocos2dxHelper.onPause();
    }
   	
   	@Override
	protected void onDestroy() {
	    
   		// Any exception ends this sequence silently, and the steps after the one that failed do
   		// not run.
   		try
   		{
   			super.onDestroy();
   			mSDKSetupThread.quit();
   			Cocos2dxHelper.end();
   			
   			mIAPGooglePlay.onDestroy();
   		}
   		catch(Exception e)
   		{
   			
   		}
    }
   	
   	@Override
	public boolean onKeyDown(int pKeyCode, KeyEvent pKeyEvent) {

		boolean bRet = true;
		switch (pKeyCode) {
		// Back is always consumed and returns true; the activity is left only through the exit
		// dialog. Other keys fall through to the default handling.
		case KeyEvent.KEYCODE_BACK:
			 onHintBox(ON_HINT_EXIT);
			break;

		default:
			bRet = super.onKeyDown(pKeyCode, pKeyEvent);
			break;
		}

		return bRet;
    }
   	
   	public void onHintBox(int nType)
	{

		//nType 1:退出对话框，2：没有网络
		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
		dlgAlert.setTitle(getString(R.string.dlg_exit_title));
		dlgAlert.setCancelable(false);

		String strMsg = "";
		switch (nType)
		{
		case ON_HINT_EXIT:
			strMsg = getString(R.string.dlg_exit_message);
			break;
		case ON_HINT_NOT_NETWORK:
			strMsg = getString(R.string.dlg_not_network);
			break;

		default:
			break;
		}	
		dlgAlert.setMessage(strMsg);

		dlgAlert.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// OK ends the process at once for both the exit and the no-network dialog.
				if (ON_HINT_EXIT == nType || ON_HINT_NOT_NETWORK == nType)
				{
					int nPid = android.os.Process.myPid();
					android.os.Process.killProcess(nPid);
				}
			}
		});
		dlgAlert.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {

				// Cancel ends the process only for the no-network dialog. For the exit dialog it
				// just closes it, so the game continues.
				if (ON_HINT_NOT_NETWORK == nType)
				{
					int nPid = android.os.Process.myPid();
					android.os.Process.killProcess(nPid);
				}

				dialog.cancel();
			}
		});
		dlgAlert.create();
		dlgAlert.show();
	}

   	public void GameAction(int nAction)
   	{
   		// The action code becomes Message.what, so the meaning of 3, 4, 8 and so on lies entirely
   		// in Cocos2dxHandler. This call is usable from any thread.
   		Message mesasge = new Message();
   		mesasge.what = nAction;
   		mHandler.sendMessage(mesasge);
   	}
   	
   	public void hideLoading()
   	{
   		// Cancels only the dialog most recently stored by showLoading. Earlier dialogs whose
   		// references were overwritten stay open.
   		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if(progressDialog != null)
				{
					progressDialog.cancel();
				}
			}
		});
   	}
   	
   	public void showLoading(final String strPromot)
   	{
   		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
		   		if(mInstance != null)
		   		{
		   			// A new dialog is created on every call and replaces the stored reference; it
		   			// is not cancelable, so only hideLoading closes it.
		   			progressDialog = new ProgressDialog(mInstance);  
		   			progressDialog.setMessage(strPromot);
		   			progressDialog.setIndeterminate(true);  
		   			progressDialog.setCancelable(false);
		   			progressDialog.show();
		   		}
			}
		});	
   	}
   	
   	public String getSDPath()
   	{
	   	boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
	   	String strPath = "";
	   	
	   	// Tries the primary storage when it is mounted and writable, then a second card. If
	   	// neither works, it shows a dialog, and the primary path is still returned.
	   	if (sdCardExist && Environment.getExternalStorageDirectory().canWrite()) 
	   	{
	   		strPath = Environment.getExternalStorageDirectory().getPath() + "/" + mStrResDir;
	   	}
	   	else
	   	{
		   	if (SdCardUtils.isSecondSDcardMounted())
			{
				strPath = SdCardUtils.getSecondExterPath() + "/" + mStrResDir;
			}
		   	else
		   	{
		   		if (sdCardExist)
		   		{
		   			showDialog("SDCard", "Your SDCard can not write!");
		   			mData = "++== SDCard can not write! ==++";
		   			GameAction(8);
		   		}
		   		else
		   		{
		   			showDialog("SDCard", "SDCard not exist!");
		   		}
		   		
		   		strPath = Environment.getExternalStorageDirectory().getPath() + "/" + mStrResDir;
		   	}
	   	}
	   	
	   	return strPath;
   	}
   	
	public void complain(String message) {
		BaseCode.LogMsg("**** TrivialDrive Error:" + message);
		alert("Error:" + message);
	}

	public void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		BaseCode.LogMsg("Showing alert dialog:" + message);
		bld.create().show();
	}

	public void showMessage(String title, String message) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton("Sure", null).show();
	}

	//获取设备ID等设备信息
	public void getLoginDeviceInfo(){
		String strInfo = "";
		
		if (mDeviceInfo != null)
		{
			String strVersionName = ApkVersionUpdate.GetVersionName(this);
			// Pipe-separated key:value pairs, each ending in "|". The Gaid field carries
			// getDeviceImei's value. The string is empty when mDeviceInfo is null.
			strInfo = "DeviceID:" + mDeviceInfo.getDeviceID() + "|Mac:"+mDeviceInfo.getLocalMacAddress()+"|IP:"+mDeviceInfo.getDeviceIP()+"|Gaid:"+ mDeviceInfo.getDeviceImei()+"|DeviceType:"+mDeviceInfo.getPhoneType()+"|OS:"+ mDeviceInfo.getOsBuildModel()+ "|Network:"+mDeviceInfo.getNetworkName() + "|VersionName:" + strVersionName + "|";
		}

		// The info is sent only once the GL view exists; before rendering starts the call does
		// nothing.
		if (mGLView != null){
			mGLView.SendLoginInfoToServer(strInfo);
		}
	}
	
	public String getDeviceID() {
		// Like the getters below, this returns an empty value ("" or 0) if device info was never
		// built, never null.
		if (mDeviceInfo != null)
		{
			return mDeviceInfo.getDeviceID();
		}

		return "";
	}

	// 获取Mac地址
	public String getLocalMacAddress() {
		if (mDeviceInfo != null)
		{
			return mDeviceInfo.getLocalMacAddress();
		}

		return "";
	}

	// 获取手机唯一码
	public String getDeviceImei() {
		if (mDeviceInfo != null)
		{
			return mDeviceInfo.getDeviceImei();
		}

		return "";
	}

	// 获取手机终端类型
	public int getPhoneType() {
		if (mDeviceInfo != null)
		{
			return mDeviceInfo.getPhoneType();
		}

		return 0;
	}

	// 获取联网方式
	public String getDeviceNetMode() {
		if (mDeviceInfo != null)
		{
			return mDeviceInfo.getDeviceNetMode();
		}

		return "";
	}

	// 获取操作系统类型，版本
	public String getOsBuildModel() {
		if (mDeviceInfo != null)
		{
			return mDeviceInfo.getOsBuildModel();
		}

		return "";
	}

	public void consumePurchase(String strSku)
	{
		if (mIAPGooglePlay != null) {
			mIAPGooglePlay.ConsumPurchase(strSku);
		}
	}
    public void moveToGooglePlay() throws Exception{
		// Opens the Play Store downloads screen in a new task, then kills this process.
		// startActivity throws if that component is missing, and then the process is not killed.
		Intent i = new Intent("com.google.android.finsky.VIEW_MY_DOWNLOADS"); 
		i.setComponent
			(new ComponentName
			("com.android.vending", 
			"com.android.vending.AssetBrowserActivity")); 
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		startActivity(i);
		
		//off the current game. 
		int nPid = android.os.Process.myPid(); 
		android.os.Process.killProcess(nPid); 
    }
    
    public void AFTrackEvent(String strEventName, String strEventValue)
	{
		// The single value is wrapped under the key "value" before being passed to AppsFlyer with
		// the event name.
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("value", strEventValue);
		AppsFlyerLib.trackEvent(mInstance, strEventName, eventValue);
	}
}
