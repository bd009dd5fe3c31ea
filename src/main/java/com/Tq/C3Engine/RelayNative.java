/*
 * Declares the Java entry points of a native engine as static native methods whose bodies are
 * bound through JNI, covering start-up, rendering, resizing, shutdown, touch and text input, and
 * account and notification data.
 */
package com.Tq.C3Engine;

public class RelayNative {

    /**
     * One call passes the surface size, bytes per pixel, a GPU flag, two paths, a MAC address
     * string and a version code; the int result comes from the native side.
     */
    public static native int InitC3Engine(int nWidth, int nHeight, int nBytePerPixel, boolean bNotSupportGPU, String libPath, String documentPath, String macAddress, int versionCode);

    public static native void RenderC3Engine();
    public static native void ResizeC3Engine(int nWidth, int nHeight);
    public static native void DestroyC3Engine();

    /* Notify */
    public static native int nativeGetNotifyInterval();
    public static native void nativeSendLoginInfoToServer(String deviceInfo);
    public static native void nativeSendReceiptDataToServer(String base64Receipt, String orderId);
    public static native void nativeUpdateEmoneyUI();
    public static native void nativeUpdateEmoneyInfo(String customer, String account, String chargeType, String chargedMoney, double expires);
    public static native String nativeGetContentText();
    public static native String nativeGetClientVersion();
    
    /**
     * Touch events pass pointer ids and coordinates as three separate arrays; the cancel variant
     * has no leading id parameter.
     */
    public static native void nativeTouchesBegin(int id, int[] ids, float[] xs, float[] ys);
    public static native void nativeTouchesMove(int id, int[] ids, float[] xs, float[] ys);
    public static native void nativeTouchesEnd(int id, int[] ids, float[] xs, float[] ys);
    public static native void nativeTouchesCancel(int[] ids, float[] xs, float[] ys);
    public static native void nativeDeleteBackward();
    public static native void nativeInsertText(String text);

    public static native void nativeReceiveRegister(String str_regid) ;
    public static native void nativeUploadProfile(String filePath, int fileType);
}
