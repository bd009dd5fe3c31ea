/*
 * Renderer for C3SurfaceView that starts the native C3 engine when the GL surface is created,
 * draws each frame through RelayNative, and forwards touch, text input and login messages to it.
 * setScreenWidthAndHeight must run before onSurfaceCreated, since those stored sizes are what
 * InitC3Engine receives; onSurfaceChanged only logs the new size. A successful engine start
 * triggers the activity's GameAction(11) and addNoticfy.
 */
package com.Tq.TexasClientAndroid;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.Tq.C3Engine.C3SurfaceView;
import com.Tq.C3Engine.RelayNative;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class C3Render implements C3SurfaceView.Renderer {
	
	private int mScreenWidth,mScreenHeight;
	private String mStrDataDir = "";
	public void setScreenWidthAndHeight(int nSurfaceWidth,int nSurfaceHeight)
	{
		mScreenWidth = nSurfaceWidth;
		mScreenHeight = nSurfaceHeight;
	}
	public C3Render(Context context){
		ApplicationInfo appInfo = context.getApplicationInfo();		
		// Replaced in onSurfaceCreated, where it is set to the same path as the resource path.
		mStrDataDir = appInfo.dataDir + "/lib";		
	}
	
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		
		String strResPath = TexasClientActivity.mInstance.getSDPath();
		String strMacAddress = BaseCode.getLocalMacAddress();
		
		mStrDataDir = strResPath;
	
	    //////////////////////////////初始化大引擎//////////////////////////////////////////////////////////////////	    
		int versionCode = ApkVersionUpdate.GetVersionCode(TexasClientActivity.mInstance);
		BaseCode.LogMsg(String.format("========onSurfaceCreated w,h=(%d, %d)", mScreenWidth, mScreenHeight));
		// Only a return value of 1 counts as success; otherwise the activity callbacks below are
		// skipped.
		if ( 1 == RelayNative.InitC3Engine(mScreenWidth, mScreenHeight, 32820, true, strResPath, mStrDataDir,strMacAddress,versionCode) )
		{  
			TexasClientActivity.mInstance.GameAction(11); 
			TexasClientActivity.mInstance.addNoticfy();
		}
		
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		
			BaseCode.LogMsg(String.format("========onSurfaceChanged w,h=(%d, %d)", width, height));
	}

	public void onDrawFrame(GL10 gl) {
	        RelayNative.RenderC3Engine();
	}
	
	
	public void	handleActionDown(int num, int[] ids, float[] xs, float[] ys) {
		RelayNative.nativeTouchesBegin(num, ids, xs, ys);
	}

	public void	handleActionUp(int num, int[] ids, float[] xs, float[] ys) {
		RelayNative.nativeTouchesEnd(num, ids, xs, ys);
	}

	public void	handleActionCancel(int[] ids, float[] xs, float[] ys) {
		RelayNative.nativeTouchesCancel(ids, xs, ys);
	}

	public void	handleActionMove(int num, int[] ids, float[] xs, float[] ys) {
		RelayNative.nativeTouchesMove(num, ids, xs, ys);
	}

	/**
	 * Key presses are accepted but not forwarded to the engine.
	 */
	public void	handleKeyDown(int keyCode) {
	}

	public void	handleInsertText(final String text) {
		RelayNative.nativeInsertText(text);
	}

	public void	handleDeleteBackward() {
		RelayNative.nativeDeleteBackward();
	}

	public String getContentText() {
		return RelayNative.nativeGetContentText();
	}
	
	public void receiveRegister(String strResponse) {
		RelayNative.nativeReceiveRegister(strResponse);
	}
	
	public void SendLoginInfoToServer(String strDeviceInfo)
	{
		RelayNative.nativeSendLoginInfoToServer(strDeviceInfo);
	}
}
