/*
 * Collects device and network identifiers from Android system services, and on first construction
 * derives a device UUID that is saved in private shared preferences. The constructor stores its
 * context in a static field, so every instance and every getter reads the most recent non-null
 * context passed in. Before any such construction the getters return empty strings, zero, "0" or
 * the OS build fields. Most telephony getters turn a missing service or null value into an empty
 * string. The network getters fall back to other sources when Wi-Fi data is absent.
 */
package com.Tq.TexasClientAndroid;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.UUID;

import org.apache.http.conn.util.InetAddressUtils;

public class DeviceInfo {
	/**
	 * Preferences file and key under which the UUID string is kept, so the same value is reused
	 * after the app restarts.
	 */
	protected static final String PREFS_FILE = "device_id.xml";
	protected static final String PREFS_DEVICE_ID = "device_id";
	/**
	 * Shared by all instances; a later constructor call with a non-null context replaces it, and a
	 * null context leaves the old one in place.
	 */
	protected static Context mInstance = null;
	/**
	 * Filled by the first construction that gets past the preference lookup without an encoding
	 * error, then kept for the process lifetime so later constructions skip the lookup.
	 */
	protected static UUID uuid;
	public DeviceInfo(Context ctx) {
		if (ctx != null) {
			mInstance = ctx;

			// Double-checked under the class lock so that concurrent first constructions compute
			// and save the UUID only once.
			if (uuid == null) {
				synchronized (DeviceInfo.class) {
					if (uuid == null) {
						final SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
						final String id = prefs.getString(PREFS_DEVICE_ID, null);

						// A stored value wins over recomputation, so the id stays stable even if
						// the Android ID or telephony id later changes.
						if (id != null) {
							uuid = UUID.fromString(id);

						} else {

							final String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
							try {
								// Several devices report this same Android ID, so it cannot identify a device
								if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
									// Name-based UUID from the UTF-8 bytes, so the same Android ID
									// always yields the same UUID.
									uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
								} else {
									final TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
									if (telephonyManager != null) {
										final String deviceId = telephonyManager.getDeviceId();

										// Falls back to a random UUID when no telephony id is
										// reported; saving it below is what keeps that random
										// value stable across runs.
										uuid = deviceId != null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")) : UUID.randomUUID();
									} else {
										uuid = UUID.randomUUID();
									}
								}
								// commit() writes synchronously, so the value is stored before the
								// constructor returns.
								prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
							} catch (UnsupportedEncodingException e) {
								// If the charset is rejected the UUID stays null and nothing is
								// saved, so the next construction tries again.
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
	}

	public String getTelephonyNum() {
		String strLine1Number;
		if (mInstance == null) {
			strLine1Number = "";
		} else {
			TelephonyManager telephonyManager = (TelephonyManager) mInstance.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager == null) {
				strLine1Number = "";
			} else {
				// A null number from the service becomes an empty string, the same result as a
				// missing service.
				strLine1Number = telephonyManager.getLine1Number();
				if (strLine1Number == null) {
					strLine1Number = "";
				}

			}

		}

		return strLine1Number;

	}

	public String getDeviceID() {
		String strDeviceId;
		if (mInstance == null) {
			strDeviceId = "";
		} else {
			TelephonyManager telephonyManager = (TelephonyManager) mInstance.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager == null) {
				strDeviceId = "";
			} else {
				strDeviceId = telephonyManager.getDeviceId();

			}

		}

		return strDeviceId;

	}

	/**
	 * Tries the telephony device id first, then Build.SERIAL on API 9 and above, else
	 * getDeviceID(); for example a device on API 19 whose telephony id is empty returns
	 * Build.SERIAL.
	 */
	public String getDeviceImei() {
		String strImei;
		if (mInstance == null) {
			strImei = "";
		} else {
			TelephonyManager telephonyManager = (TelephonyManager) mInstance.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager == null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
					strImei = Build.SERIAL;
				} else {
					// Below API 9 Build.SERIAL is unavailable; with no telephony service here,
					// getDeviceID() yields an empty string.
					strImei = getDeviceID();
				}
			} else {
				strImei = telephonyManager.getDeviceId();
				// An empty id is treated like a null one and takes the same fallback.
				if (strImei == null || TextUtils.isEmpty(strImei)) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
						strImei = Build.SERIAL;
					} else {
						strImei = getDeviceID();
					}
				}

			}
		}

		return strImei;
	}

	public String getDeviceImsi() {
		String strImsi;
		if (mInstance == null) {
			strImsi = "";
		} else {
			TelephonyManager telephonyManager = (TelephonyManager) mInstance.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager == null) {
				strImsi = "";
			} else {
				// Subscriber id (IMSI); null becomes an empty string.
				strImsi = telephonyManager.getSubscriberId();
				if (strImsi == null) {
					strImsi = "";
				}
			}

		}

		return strImsi;

	}

	public String getNetworkName() {
		String strNetworkName;
		if (mInstance == null) {
			strNetworkName = "";
		} else {
			TelephonyManager telephonyManager = (TelephonyManager) mInstance.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager == null) {
				strNetworkName = "";
			} else {
				strNetworkName = telephonyManager.getNetworkOperatorName();

			}

		}

		return strNetworkName;

	}

	/**
	 * Returns 0 when there is no context or telephony service, otherwise the TelephonyManager
	 * network type constant.
	 */
	public int getNetworkType() {
		int nRet = 0;

		if (mInstance != null) {
			TelephonyManager telephonyManager = (TelephonyManager) mInstance.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager != null) {
				nRet = telephonyManager.getNetworkType();

			}
		}

		return nRet;

	}

	/**
	 * Returns 0 when there is no context or telephony service, otherwise the TelephonyManager
	 * phone type constant.
	 */
	public int getPhoneType() {
		int nRet = 0;

		if (mInstance != null) {
			TelephonyManager telephonyManager = (TelephonyManager) mInstance.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager != null) {
				nRet = telephonyManager.getPhoneType();

			}
		}

		return nRet;

	}

	/**
	 * Encodes the active connection as a string. It is "0" when nothing usable is connected or the
	 * type is neither Wi-Fi nor mobile, and "10" for Wi-Fi. For mobile it is a two-digit code
	 * whose tens digit is 6 for a fast network and 5 otherwise, with the units digit chosen by
	 * IMSI prefix.
	 */
	public String getDeviceNetMode() {

		String strNetMode = "";
		if (mInstance == null) {
			strNetMode = "0";
		} else {
			ConnectivityManager connMgr = (ConnectivityManager) mInstance.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connMgr == null) {
				strNetMode = "0";
			} else {
				NetworkInfo info = connMgr.getActiveNetworkInfo();
				if (info == null) {
					strNetMode = "0";
				} else {
					int nConnType = info.getType();
					if (ConnectivityManager.TYPE_WIFI == nConnType) {

						strNetMode = "10";
					} else if (ConnectivityManager.TYPE_MOBILE == nConnType) {

						TelephonyManager telephonyManager = (TelephonyManager) mInstance.getSystemService(Context.TELEPHONY_SERVICE);
						if (telephonyManager == null) {
							strNetMode = "0";
						} else {

							String imsi = telephonyManager.getSubscriberId();

							// Evaluated before the IMSI checks because every mobile code below
							// depends on it.
							boolean bIs3G = isFastMobileNetwork(mInstance);

							// Units digit is 3 for the first prefix group, 1 for 46001, 2 for
							// 46003, and 0 when the IMSI is null or matches none; for example an
							// IMSI starting 46001 on an HSPA network gives "61".
							if (null != imsi) {

								if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {

									if (bIs3G) {
										return "63";
									} else {
										return "53";
									}

								} else if (imsi.startsWith("46001")) {

									if (bIs3G) {
										return "61";
									} else {
										return "51";
									}

								} else if (imsi.startsWith("46003")) {

									if (bIs3G) {
										return "62";
									} else {
										return "52";
									}

								}

							}

							if (bIs3G) {
								return "60";
							} else {
								return "50";
							}

						}

					} else {
						strNetMode = "0";
					}

				}
			}
		}
		return strNetMode;
	}

	/**
	 * Splits TelephonyManager network types into fast (UMTS, EVDO, HSPA family, eHRPD, LTE) and
	 * slow; a missing service counts as unknown, which is slow, as is any type not listed.
	 */
	private boolean isFastMobileNetwork(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int networkType = telephonyManager != null ? telephonyManager.getNetworkType() : TelephonyManager.NETWORK_TYPE_UNKNOWN;

		switch (networkType) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return false;

		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_LTE:
			return true;

		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
		default:
			return false;
		}
	}

	/**
	 * Prefers the Wi-Fi address; WifiInfo reports 0 when Wi-Fi has no address, and then the
	 * network interfaces are scanned instead.
	 */
	public String getDeviceIP() {

		if (mInstance == null) {
			return "";
		}

		WifiManager wifiManager = (WifiManager) mInstance.getSystemService(Context.WIFI_SERVICE);


		WifiInfo wifiInfo = wifiManager.getConnectionInfo();

		int ipAddress = wifiInfo.getIpAddress();

		if (ipAddress == 0) {
			return getLocalIpAddressV4();
		}

		return intToIp(ipAddress);
	}


	private String getLocalIpAddressV4() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() && InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {
		}
		return "127.0.0.1";
	}

	/**
	 * The int holds the first octet in its lowest byte, so octets are read from low to high, and
	 * masking with 0xFF keeps each in 0..255 despite sign-extending shifts; for example 0x0100A8C0
	 * gives 192.168.0.1.
	 */
	private String intToIp(int ipInt) {
		StringBuilder sb = new StringBuilder();
		sb.append(ipInt & 0xFF).append(".");
		sb.append((ipInt >> 8) & 0xFF).append(".");
		sb.append((ipInt >> 16) & 0xFF).append(".");
		sb.append((ipInt >> 24) & 0xFF);
		return sb.toString();
	}

	public String getLocalMacAddress() {
		String strMac = "";

		if (mInstance == null) {
			strMac = "";
		} else {

			WifiManager wifi = (WifiManager) mInstance.getSystemService(Context.WIFI_SERVICE);


			WifiInfo info = wifi.getConnectionInfo();

			// Unlike most other getters, a null MAC becomes a fixed message string rather than an
			// empty one.
			strMac = info.getMacAddress();

			if (strMac == null) {
				strMac = "Device dont have mac address";
			}
		}
		return strMac;
	}

	public String getDeviceIccid() {
		String strIccid = "";
		if (mInstance == null) {
			strIccid = "";
		} else {
			TelephonyManager telephonyManager = (TelephonyManager) mInstance.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager == null) {
				strIccid = "";
			} else {
				// SIM serial number; null becomes an empty string.
				strIccid = telephonyManager.getSimSerialNumber();
				if (strIccid == null) {
					strIccid = "";
				}


			}

		}

		return strIccid;
	}

	public String getOsBuildModel() {

		return android.os.Build.MODEL;
	}

	public String getOsBuildVersionRelease() {

		return android.os.Build.VERSION.RELEASE;
	}

	public String getOsBuildVersionSDK() {

		// The SDK level as a string, for example "19".
		return android.os.Build.VERSION.SDK;
	}

	public String getVersionName() {
		String strVersionName = "";
		if (mInstance == null) {
			strVersionName = "";
		} else {

			try {
				// Flag 0 requests only basic package info, which includes versionName.
				PackageInfo pInfo = mInstance.getPackageManager().getPackageInfo(mInstance.getPackageName(), 0);
				strVersionName = pInfo.versionName;
			} catch (Exception e) {

				System.out.println("getBinVersionName error:" + e.getMessage());
				return strVersionName;
			}
		}

		return strVersionName;
	}

}
