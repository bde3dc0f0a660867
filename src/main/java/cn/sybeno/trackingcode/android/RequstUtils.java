package cn.sybeno.trackingcode.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

class RequstUtils {

	/**
	 * Base of every start URL; the query parameters are appended straight after it.
	 */
	private final static String TRACKING_CODE_SERVER_URL = "http://cn.track.example/services/sendEvt";

	/**
	 * Key under which getAppActivedState keeps the last seen version code in the
	 * NAME_SYBENO_ACTIVE preferences.
	 */
	static final String VERSION = "version";
	private final static String NAME_SYBENO_ACTIVE = "SybeNoActive";
	/**
	 * The KEY_* fields are static caches, filled lazily and shared by every caller in the process;
	 * null means not computed yet.
	 */
	private static String KEY_VERSIONCODE;
	private static String KEY_MOD;
	private static String KEY_APN;
	private static String KEY_AV;
	private static String KEY_JB;
	private static String KEY_DID;
	private static String KEY_DE;
	private static String KEY_OID;

	/**
	 * Brand and model joined by a space, computed once and cached.
	 */
	static final String getMod() {

		if (KEY_MOD == null) {
			KEY_MOD = Build.BRAND + " " + Build.MODEL;
		}

		return KEY_MOD;
	}

	// MAC 地址
	static final String getWMA(Context context) {
		String mac = null;
		try {
			WifiManager wm = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			mac = wm.getConnectionInfo().getMacAddress();
			if (mac != null) {
				mac = mac.replaceAll(":", "");
			}
		} catch (Exception e) {

		}
		return mac;
	}

	// 类型为 ：zh_CN, zh_TW, en_US等等
	static final String getLanguage() {
		Locale loc = Locale.getDefault();
		return loc.getLanguage() + "_" + loc.getCountry();
	}

	/**
	 * Fixed platform code sent as the "os" parameter on every start URL.
	 */
	static final String getOS() {
		return "0";
	}

	// 2.0.0
	static final String getOSV() {
		return String.valueOf(Build.VERSION.RELEASE);
	}

	/**
	 * Tries the telephony device id first and falls back to ANDROID_ID when it is null or empty;
	 * any exception returns null.
	 */
	static final String getDID(Context context) {

		if (KEY_DID == null) {

			try {

				TelephonyManager telephonyManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				String did = telephonyManager.getDeviceId();
				if (did == null || did.length() == 0) {
					did = Settings.Secure.getString(context.getContentResolver(),
							Settings.Secure.ANDROID_ID);
				}
				return did;

			} catch (Exception e) {
				return null;
			}

		} else {
			return KEY_DID;
		}
	}

	/**
	 * Fills KEY_APN, KEY_AV and KEY_VERSIONCODE, each only while still null. KEY_AV reads as
	 * versionName(versionCode), e.g. "1.3(13)". An unknown package leaves both version fields
	 * null.
	 */
	static void getApplicationInfo(Context context) {

		if (KEY_APN == null) {
			KEY_APN = context.getPackageName();
		}

		if (KEY_AV == null) {
			PackageManager packageManager;
			try {
				if (KEY_APN != null) {
					packageManager = context.getPackageManager();
					PackageInfo packageInfo = packageManager.getPackageInfo(
							KEY_APN, PackageManager.GET_CONFIGURATIONS);
					KEY_VERSIONCODE = String.valueOf(packageInfo.versionCode);
					KEY_AV = packageInfo.versionName + "("
							+ KEY_VERSIONCODE + ")";
				}
			} catch (PackageManager.NameNotFoundException e) {

			}
		}
	}

	static final String getPV() {
		return "2.0.2";
	}

	/**
	 * Returns the connected access point's BSSID without colons, or null when there is no Wi-Fi
	 * manager, connection info or BSSID.
	 */
	static final String getBSS(Context context) {
		String wifiMac = null;
		WifiManager wifiMgr = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		if (null != wifiMgr) {
			WifiInfo info = wifiMgr.getConnectionInfo();
			if (null == info) {
				return null;
			}
			String bss = info.getBSSID();
			if (null != bss) {
				wifiMac = bss.replace(":", "");
			}
		}

		return wifiMac;
	}

	static final String getCN(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String operaterName = telephonyManager.getNetworkOperatorName();
		// An operator name of "Android" is treated as no operator.
		if ("Android".equals(operaterName)) {
			operaterName = null;
		}
		return operaterName;
	}

	/**
	 * Network codes: "-1" means no connected network, "3" is Wi-Fi and the other listed non-mobile
	 * types. Mobile links map by radio type: UNKNOWN gives "1", the GPRS/CDMA/EDGE/IDEN/1xRTT
	 * group "0", the UMTS/EVDO/HSPA/EHRPD group "2" and LTE "4". A mobile radio type not listed
	 * keeps "-1", and exceptions also leave "-1".
	 */
	static final String getNT(Context context) {
		String KEY_NT = "-1";
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			if (connectivity != null) {
				NetworkInfo info = connectivity.getActiveNetworkInfo();

				if (info != null && info.isConnected()) {
					switch (info.getType()) {
					case ConnectivityManager.TYPE_WIFI:
						KEY_NT = "3";
						break;
					case ConnectivityManager.TYPE_MOBILE:
					case ConnectivityManager.TYPE_MOBILE_MMS:
					case ConnectivityManager.TYPE_MOBILE_SUPL:
					case ConnectivityManager.TYPE_MOBILE_DUN:
					case ConnectivityManager.TYPE_MOBILE_HIPRI:
						TelephonyManager tm = (TelephonyManager) context
								.getSystemService(Context.TELEPHONY_SERVICE);
						switch (tm.getNetworkType()) {
						case TelephonyManager.NETWORK_TYPE_UNKNOWN:
							KEY_NT = "1";
							break;
						case TelephonyManager.NETWORK_TYPE_GPRS:
						case TelephonyManager.NETWORK_TYPE_CDMA:
						case TelephonyManager.NETWORK_TYPE_EDGE:
						case TelephonyManager.NETWORK_TYPE_IDEN:
						case TelephonyManager.NETWORK_TYPE_1xRTT:
							KEY_NT = "0";
							break;
						case TelephonyManager.NETWORK_TYPE_UMTS:
						case TelephonyManager.NETWORK_TYPE_EVDO_0:
						case TelephonyManager.NETWORK_TYPE_EVDO_A:
						case TelephonyManager.NETWORK_TYPE_EVDO_B:
						case TelephonyManager.NETWORK_TYPE_HSDPA:
						case TelephonyManager.NETWORK_TYPE_HSPA:
						case TelephonyManager.NETWORK_TYPE_HSUPA:
						case TelephonyManager.NETWORK_TYPE_HSPAP:
						case TelephonyManager.NETWORK_TYPE_EHRPD:
							KEY_NT = "2";
							break;
						case TelephonyManager.NETWORK_TYPE_LTE:
							KEY_NT = "4";
							break;
						}
						break;
					case ConnectivityManager.TYPE_WIMAX:
					case ConnectivityManager.TYPE_ETHERNET:
					case ConnectivityManager.TYPE_BLUETOOTH:
					case ConnectivityManager.TYPE_DUMMY:
					case 15:
					case ConnectivityManager.TYPE_VPN:
						KEY_NT = "3";
						break;
					}
				}
			}
		} catch (Exception e) {
		}
		return KEY_NT;
	}
	
	/**
	 * Cached result: "0" when the build fingerprint, model, brand/device or product match one of
	 * the listed emulator patterns, otherwise "1". Only the final assignment decides the value.
	 */
	static final String getDE() {
		if (KEY_DE==null) {
			boolean isEmulator = Build.FINGERPRINT.startsWith("generic")
				|| Build.FINGERPRINT.startsWith("unknown") || Build.MODEL
				.contains("google_sdk") || Build.MODEL.contains("Emulator")
				|| Build.MODEL.contains("Android SDK built for x86");
			if (isEmulator) {
				KEY_DE = "0";
			}
			isEmulator |= Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic");
			if (isEmulator) {
				KEY_DE = "0";
			}
			isEmulator |= "google_sdk".equals(Build.PRODUCT);
			KEY_DE = isEmulator ? "0" : "1";
		}
		return KEY_DE;
	}
	
	/**
	 * "1" when an su binary exists at either path, else "0"; checked once and cached.
	 */
	static final String getJB() {
		if (KEY_JB == null) {
			File fbin = new File("/system/bin/su");
			File fxbin = new File("/system/xbin/su");
			if (!fbin.exists() && !fxbin.exists()) {
				KEY_JB = String.valueOf(0);
			} else {
				KEY_JB = String.valueOf(1);
			}
		}
		return KEY_JB;
	}
	
	/**
	 * ANDROID_ID, replaced by a run of 15 zeros when null or empty; cached after the first call.
	 */
	static final String getOID(Context context) {
		if(KEY_OID == null)
		{
			KEY_OID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (KEY_OID == null || KEY_OID.length() == 0) {
				KEY_OID = "000000000000000";
			}
		}
		return KEY_OID;
	}

	/**
	 * Base64-encodes the platform-default bytes of the text. Null or empty input yields null. With
	 * isConfuse, each adjacent pair of characters is swapped, so "ABCD" becomes "BADC".
	 */
	static final String encode(String info, boolean isConfuse) {

		if (info == null || info.length() <= 0) {
			return null;
		} else {
			String encodeStr = Base64.encodeToString(info.getBytes(),
					Base64.NO_WRAP);
			if (!isConfuse) {
				return encodeStr;
			} else {
				StringBuffer newStr = new StringBuffer();
				char[] arrStr = encodeStr.toCharArray();
				// Checking i < length - 1 keeps j = i + 1 inside the array; a trailing unpaired
				// character is copied afterwards unchanged.
				for (int i = 0, j = 1; i < arrStr.length - 1
						&& j <= arrStr.length; i += 2, j += 2) {
					String evenChar = String.valueOf(arrStr[i]);// 偶数位
					String oddChar = String.valueOf(arrStr[j]);// 奇数位
					newStr.append(oddChar);
					newStr.append(evenChar);
				}
				if (arrStr != null)
				{
					if (arrStr.length % 2 != 0) {
						newStr.append(String.valueOf(arrStr[arrStr.length - 1]));
					}
				}
				return newStr.toString();
			}
		}
	}
	
	/**
	 * Appends "?key=value", or "&key=value" when not first, with both parts URL-encoded as UTF-8.
	 * A null or empty value adds nothing, including the separator.
	 */
	static final void appendParams(StringBuffer sb, String key, String value,
			boolean isFirst) {

		if (value != null) {
			int length = value.length();

			try {
				if (length > 0) {
					sb.append(isFirst ? "?" : "&").append(
							URLEncoder.encode(key, "UTF-8"));
					sb.append("=");
					sb.append(URLEncoder.encode(value, "UTF-8"));
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * With isInstall the URL carries the full device profile; otherwise it carries only db, sid,
	 * os and pv. Identifier values pass through encode with swapping, while the caller's oid is
	 * sent raw as "hid".
	 */
	static final String buildStartRequstUrl(Context context, boolean isInstall,
			String dsid, boolean isProduct, String cid, String aid, String oid) {

		String db = isProduct ? "1" : "0";
		aid = encode(aid, true);
		String did = encode(getDID(context), true);
		String wma = encode(getWMA(context), true);
		String oid_E = encode(getOID(context), true);
		String mod = getMod();
		String nt = getNT(context);
		String cn = getCN(context);
		String bss = encode(getBSS(context), true);
		String os = getOS();
		String osv = getOSV();
		String lng = getLanguage();
		String jb = getJB();
		String de = getDE();
		
		// Must run before "apn" and "av" are appended, since those read the fields it fills.
		getApplicationInfo(context);
		
		String pv = getPV();

		StringBuffer sb = new StringBuffer();
		sb.append(TRACKING_CODE_SERVER_URL);

		// db is always "1" or "0", never empty, so the "?" separator is always written here;
		// moving isFirst to an optional parameter could leave the URL without "?".
		appendParams(sb, "db", db, true);
		if (isInstall) {
			appendParams(sb, "cid", cid, false);
		}
		if (dsid != null) {
			appendParams(sb, "sid", dsid, false);
		}

		if (isInstall) {
			appendParams(sb, "aid", aid, false);
			appendParams(sb, "did", did, false);
			appendParams(sb, "wma", wma, false);
			appendParams(sb, "oid", oid_E, false);
			appendParams(sb, "hid", oid, false);
			appendParams(sb, "mod", mod, false);
			appendParams(sb, "nt", nt, false);
			appendParams(sb, "cn", cn, false);
			appendParams(sb, "bss", bss, false);
			appendParams(sb, "osv", osv, false);
			appendParams(sb, "lng", lng, false);
			appendParams(sb, "jb", jb, false);
			appendParams(sb, "de", de, false);
			appendParams(sb, "apn", KEY_APN, false);
			appendParams(sb, "av", KEY_AV, false);
		}

		appendParams(sb, "os", os, false);
		appendParams(sb, "pv", pv, false);

		return sb.toString();
	}

	// 包含时区信息
	static final String getUTC() {

		String utc = String.valueOf(System.currentTimeMillis());
		String zoneName = TimeZone.getDefault().getDisplayName(true,
				TimeZone.SHORT);
		if (zoneName.contains("+")) {
			String[] array = zoneName.split("\\+");
			zoneName = "+" + array[1];
		}
		if (zoneName.contains("-")) {
			String[] array = zoneName.split("\\-");
			zoneName = "-" + array[1];
		}
		return utc + zoneName;
	}
	
	/**
	 * "aas" is added only for states other than -1 and 0, and isLaMsg looks for that key.
	 */
	static final String buildLaunchMsg(String sid, int activeState) {
		
		String utc = getUTC();
		JSONObject jsonObject = new JSONObject();
		try {
			if(sid != null)
			{
				jsonObject.put("sid", sid);
			}
			jsonObject.put("utc", utc);
			if(activeState != -1 && activeState != 0)
			{
				jsonObject.put("aas", activeState);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}
	
	/**
	 * cat and act are always put; JSONObject.put with a null value removes the key rather than
	 * storing null.
	 */
	static final String buildEventMsg(String sid, String cat, String act,
			String lab, Number val) {

		String utc = getUTC();
		JSONObject jsonObject = new JSONObject();
		try {
			if(sid != null)
			{
				jsonObject.put("sid", sid);
			}
			jsonObject.put("utc", utc);
			jsonObject.put("cat", cat);
			jsonObject.put("act", act);
			if(lab != null)
			{
				jsonObject.put("lab", lab);
			}
			if(val != null)
			{
				jsonObject.put("val", val);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	/**
	 * Reads KEY_APN and KEY_AV, so the JSON has them only after getApplicationInfo has run; the
	 * "apn" key is what isTeMsg detects.
	 */
	static final String buildStopMsg(String sid, String awn, int dur) {
		
		String utc = getUTC();
		JSONObject jsonObject = new JSONObject();
		try {
			if(sid != null)
			{
				jsonObject.put("sid", sid);
			}
			jsonObject.put("utc", utc);
			jsonObject.put("apn", KEY_APN);
			jsonObject.put("av", KEY_AV);
			jsonObject.put("awn", awn);
			jsonObject.put("dur", dur);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	/**
	 * Builds a named JSON array one element per call. For example, (null, "la", "{a}", false)
	 * gives "\"la\":[{a}", then (that, null, "{b}", true) gives "\"la\":[{a},{b}]". Starting
	 * without both a name and a message returns null.
	 */
	static final String buildArrayMsg(String arrayMsg, String parentName,
			String msg, boolean isEnd) {

		String msgs = null;
		if (arrayMsg == null) {
			if (parentName != null && msg != null) {
				msgs = "\"" + parentName + "\":[";
			}
			else
			{
				return msgs;
			}
			msgs += msg;
		} else {
			msgs = arrayMsg;
			if (msg != null) {
				msgs += "," + msg;
			}
		}
		if (isEnd) {
			msgs += "]";
		}

		return msgs;
	}

	/**
	 * Joins the non-null fragments with commas inside braces and prefixes "et=". A length above 1
	 * means something follows "{", so only later fragments get a leading comma; with ev alone the
	 * result is "et={ev}".
	 */
	static final String buildETMsg(String la, String ev, String te) {
		String msg = "{";
		if (la != null) {
			msg += la;
		}
		if (ev != null) {
			if (msg.length() > 1) {
				msg += "," + ev;
			} else {
				msg += ev;
			}
		}
		if (te != null) {
			if (msg.length() > 1) {
				msg += "," + te;
			} else {
				msg += te;
			}
		}
		msg += "}";

		return "et=" + msg;
	}
	
	/**
	 * These three checks tell message kinds apart only by substrings: "aas" for launch, "cat" for
	 * event, "apn" for stop.
	 */
	static final boolean isLaMsg(String laMsg) {
		return laMsg != null && laMsg.contains("\"aas\":") ? true : false;
	}
	
	static final boolean isEvMsg(String evMsg) {
		return evMsg != null && evMsg.contains("\"cat\":") ? true : false;
	}
	
	static final boolean isTeMsg(String teMsg) {
		return teMsg != null && teMsg.contains("\"apn\":") ? true : false;		
	}
	
	// 判断应用是否处于后台
	static final boolean isAppOnBackground(Context context)
	{
		ActivityManager am = (ActivityManager) context.getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = context.getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
		if (appProcesses == null)
			return true;
		Iterator<ActivityManager.RunningAppProcessInfo> iterator = appProcesses.iterator();
		while (iterator.hasNext()) {
			ActivityManager.RunningAppProcessInfo appProcess = iterator.next();
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Returns 0 on first run, 2 when the stored code is lower than the current one, and 1
	 * otherwise; cases 0 and 2 store the current code. Context must be an Activity because the
	 * preference helpers cast it.
	 */
	static final int getAppActivedState(Context context)
	{
		int state = -1;
		
		getApplicationInfo(context);
		String version = getAppInfomation(context, VERSION);
		if(version != null)
		{
			// version codes are numeric strings: a shorter one is the smaller one
			int com = version.length() != KEY_VERSIONCODE.length()
					? version.length() - KEY_VERSIONCODE.length()
					: version.compareTo(KEY_VERSIONCODE);
			if(com < 0)
			{
				saveAppInfomation(context, VERSION, KEY_VERSIONCODE);
				state = 2;
			}
			else
			{
				state = 1;
			}
		}
		else
		{
			saveAppInfomation(context, VERSION, KEY_VERSIONCODE);
			state = 0;
		}
		
		return state;
	}
	
	/**
	 * Creates an empty marker file "dsFile" in app-private storage; isExsitDsFile checks for it.
	 */
	static final void saveDsFile(Context context) {
		if(context != null)
		{
			try {
				context.openFileOutput("dsFile",Context.MODE_PRIVATE).close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	static final boolean isExsitDsFile(Context context) {
		if(context != null)
		{
			File dsFile = context.getFileStreamPath("dsFile");
			if(dsFile != null && dsFile.exists())
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Casts context to Activity, so any other Context type throws ClassCastException; commit
	 * writes synchronously.
	 */
	static final void saveAppInfomation(Context context, String key, String value) {

		SharedPreferences sharedPreferences = ((Activity) context)
				.getSharedPreferences(NAME_SYBENO_ACTIVE,
						Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	static final String getAppInfomation(Context context, String key) {

		SharedPreferences sharedPreferences = ((Activity) context)
				.getSharedPreferences(NAME_SYBENO_ACTIVE,
						Activity.MODE_PRIVATE);
		return sharedPreferences.getString(key, null);
	}

	static final boolean isWifiConnected(Context context) {
		if (context != null) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWiFiNetworkInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			if (mWiFiNetworkInfo != null) {
				return mWiFiNetworkInfo.isConnected();
			}
		}
		return false;
	}

	/**
	 * Returns -1 without a manager or available active network, 1 when Wi-Fi is connected, else 0.
	 */
	static final int connectType(ConnectivityManager connectivityManager) {
		int i = -1;
		if (connectivityManager != null) {
			NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();
			if ((networkinfo != null && networkinfo.isAvailable())) {
				NetworkInfo mWiFiNetworkInfo = connectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (mWiFiNetworkInfo != null && mWiFiNetworkInfo.isConnected()) {
					i = 1;
				} else {
					i = 0;
				}
			}
		}
		return i;
	}
	
	/**
	 * Accepts an optionally signed integer or decimal: "12", "-3.5", ".5" and "7." match, while
	 * "1e5" and "" do not.
	 */
	static final boolean isNumber(String str) {
		Pattern pattern = Pattern.compile("^[-\\+]?[\\d]+$");
		boolean isInter = pattern.matcher(str).matches();
		pattern = Pattern.compile("^[-\\+]?([\\d]+[.]?[\\d]*|[.][\\d]+)$");
		boolean isDouble = pattern.matcher(str).matches();
		
		return  isInter | isDouble;
	}
	
	/**
	 * Writes to the log under the tag "AdTrackingCode" only in sandbox mode.
	 */
	static final void LOG_MSG(boolean isSandBox, String msg) {
		if(isSandBox)
		{
			Log.i("AdTrackingCode", msg);
		}
	}

}
