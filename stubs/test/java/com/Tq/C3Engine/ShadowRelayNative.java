/*
 * Stand-in for the native engine, libTexasClient: a Robolectric shadow of RelayNative (named in
 * robolectric.properties) for the natives that the project calls. It draws nothing and talks to
 * no server; it prints each call with its arguments and keeps it in calls, in order.
 * InitC3Engine succeeds, the notify interval is NOTIFY_INTERVAL seconds, and the content text is
 * what nativeInsertText and nativeDeleteBackward have left.
 */
package com.Tq.C3Engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(RelayNative.class)
public class ShadowRelayNative {
	public static final int NOTIFY_INTERVAL = 3600;
	public static final List<String> calls = new CopyOnWriteArrayList<String>();
	private static final StringBuilder contentText = new StringBuilder();

	private static void call(String name, Object... args) {
		String line = name + Arrays.deepToString(args);
		System.out.println("engine: " + line);
		calls.add(line);
	}

	// The calls whose line starts with prefix, e.g. "nativeSendLoginInfoToServer".
	public static List<String> callsOf(String prefix) {
		List<String> found = new ArrayList<String>();
		for (String line : calls) {
			if (line.startsWith(prefix + "[")) {
				found.add(line);
			}
		}
		return found;
	}

	@Implementation
	public static int InitC3Engine(int nWidth, int nHeight, int nBytePerPixel, boolean bNotSupportGPU, String libPath,
			String documentPath, String macAddress, int versionCode) {
		call("InitC3Engine", nWidth, nHeight, nBytePerPixel, bNotSupportGPU, libPath, documentPath, macAddress, versionCode);
		return 1;
	}

	@Implementation
	public static void RenderC3Engine() {
		call("RenderC3Engine");
	}

	@Implementation
	public static void DestroyC3Engine() {
		call("DestroyC3Engine");
	}

	@Implementation
	public static int nativeGetNotifyInterval() {
		call("nativeGetNotifyInterval");
		return NOTIFY_INTERVAL;
	}

	@Implementation
	public static void nativeSendLoginInfoToServer(String deviceInfo) {
		call("nativeSendLoginInfoToServer", deviceInfo);
	}

	@Implementation
	public static void nativeSendReceiptDataToServer(String base64Receipt, String orderId) {
		call("nativeSendReceiptDataToServer", base64Receipt, orderId);
	}

	@Implementation
	public static void nativeUpdateEmoneyUI() {
		call("nativeUpdateEmoneyUI");
	}

	@Implementation
	public static void nativeUpdateEmoneyInfo(String customer, String account, String chargeType, String chargedMoney, double expires) {
		call("nativeUpdateEmoneyInfo", customer, account, chargeType, chargedMoney, expires);
	}

	@Implementation
	public static String nativeGetContentText() {
		call("nativeGetContentText");
		synchronized (contentText) {
			return contentText.toString();
		}
	}

	@Implementation
	public static void nativeTouchesBegin(int id, int[] ids, float[] xs, float[] ys) {
		call("nativeTouchesBegin", id, ids, xs, ys);
	}

	@Implementation
	public static void nativeTouchesMove(int id, int[] ids, float[] xs, float[] ys) {
		call("nativeTouchesMove", id, ids, xs, ys);
	}

	@Implementation
	public static void nativeTouchesEnd(int id, int[] ids, float[] xs, float[] ys) {
		call("nativeTouchesEnd", id, ids, xs, ys);
	}

	@Implementation
	public static void nativeTouchesCancel(int[] ids, float[] xs, float[] ys) {
		call("nativeTouchesCancel", ids, xs, ys);
	}

	@Implementation
	public static void nativeDeleteBackward() {
		call("nativeDeleteBackward");
		synchronized (contentText) {
			if (contentText.length() > 0) {
				contentText.setLength(contentText.length() - 1);
			}
		}
	}

	@Implementation
	public static void nativeInsertText(String text) {
		call("nativeInsertText", text);
		synchronized (contentText) {
			contentText.append(text);
		}
	}

	@Implementation
	public static void nativeReceiveRegister(String str_regid) {
		call("nativeReceiveRegister", str_regid);
	}

	@Implementation
	public static void nativeUploadProfile(String filePath, int fileType) {
		call("nativeUploadProfile", filePath, fileType);
	}

	// Forgets the calls and the text, for a new run.
	public static void reset() {
		calls.clear();
		synchronized (contentText) {
			contentText.setLength(0);
		}
	}
}
