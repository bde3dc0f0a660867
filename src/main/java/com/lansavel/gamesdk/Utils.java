/*
 * Static helpers for the game SDK: string storage in private shared preferences, hex MD5 and SHA-1
 * digests, Base64 decoding, reading a whole HTTP body, toasts, and a guard against fast repeated
 * taps. The public static fields hold values shared across the process.
 */
package com.lansavel.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Base64;
import android.widget.Toast;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Scanner;

public class Utils {

	public static String baseURL = "http://localhost:8080";
	public static String device = "android";
	public static String initCache;
	public static String FacebookAppID;
	public static String facebookUserID;
	public static Activity basectivity;
	public static boolean LoginMainShown;

	public static final String GAMEMAINACTIVITY_PATH = "com.lansavel.gamesdk.GameMainActivity";
	public static final String NUTSPLAYSHOWMAINACTIVITY_PATH = "com.lansavel.gamesdk.LansavelShowMainActivity";
	public static final String BINDACTIVITY_PATH = "com.lansavel.gamesdk.TouristBindActivity";
	public static final String CUSTOMSERVICEACTIVITY_PATH = "com.lansavel.gamesdk.CSPageActivity";
	public static final String PAYACTIVITY_PATH = "com.lansavel.gamesdk.CSPageActivity";

	private static final String PREFS_NAME = "lansavel_sdk";
	private static long lastClickTime;

	public static void storageTicket(Context context, String key, String value) {
		// commit writes to disk before it returns, so a takeTicket right after sees the value.
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static String takeTicket(Context context, String key) {
		// An unknown key yields the empty string, not null.
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, "");
	}

	public static String getMD5(String text) {
		return digest("MD5", text);
	}

	public static String getSHA1(String text) {
		return digest("SHA-1", text);
	}

	private static String digest(String algorithm, String text) {
		try {
			byte[] bytes = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : bytes) {
				// Masking with 0xff turns a negative byte into 0 to 255, and %02x pads it to two
				// lowercase digits, so -1 becomes ff and 10 becomes 0a; MD5 gives 32 characters
				// and SHA-1 gives 40.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String decryptBASE64(String text) {
		return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
	}

	public static String readUrlByURLConnection(String url) throws IOException {
		// The \A delimiter matches only at the start of input, so one next() returns the whole
		// body; an empty body has no token and yields the empty string.
		Scanner body = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A");
		String text = body.hasNext() ? body.next() : "";
		body.close();
		return text;
	}

	public static void showMessage(Handler handler, final Context context, final String text) {
		// Runs the toast on the handler's thread, so a worker thread can show one through a
		// main-looper handler.
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_LONG).show();
			}
		});
	}

	public static void showToastWithoutHandler(Context context, String name) {
		Toast.makeText(context, GameResource.getStringResourceByName(context, name), Toast.LENGTH_LONG).show();
	}

	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		// True only within 500 ms of the previous call: taps at 1000 and 1300 ms give true for the
		// second. Each call, fast or not, resets the reference time, and the first call compares
		// against 0, so it is false.
		boolean fast = time - lastClickTime < 500;
		lastClickTime = time;
		return fast;
	}
}
