/*
 * Signs in as a guest, using the device's Android ID as the identity with the fixed source
 * "android". onCreate reads the ID and starts a worker thread whose runnable asks the backend for
 * a ticket, stores the ticket and account, and returns the ticket in a RESULT_OK intent. After a
 * success it asks LansavelUtil.innerOauthAccount for a registered account bound to this ID, and if
 * one comes back it stores that in place of the guest name. Every path ends in finish.
 */
package com.lansavel.gamesdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.litesuits.common.assist.Network;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

import static com.lansavel.gamesdk.GameResource.getStringResourceByName;
import static com.lansavel.gamesdk.Utils.baseURL;
import static com.lansavel.gamesdk.Utils.decryptBASE64;
import static com.lansavel.gamesdk.Utils.readUrlByURLConnection;
import static com.lansavel.gamesdk.Utils.showMessage;
import static com.lansavel.gamesdk.Utils.storageTicket;
import static com.lansavel.gamesdk.Utils.takeTicket;

public class TouristSignIn extends Activity {
	private String TAG = "http";
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			String value = b.getString("value");
		}
	};
	private String oauthId;
	private TouristSignIn thisActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TelephonyManager tm = (TelephonyManager) this.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		thisActivity = TouristSignIn.this;

		String tmDevice, tmSerial;
		try {
			tmDevice = "" + tm.getDeviceId();
			tmSerial = "" + tm.getSimSerialNumber();
		} catch (SecurityException e) {
			e.printStackTrace(); // the phone permission is not granted
		}
		// Concatenating with "" turns a null result into the text "null", so oauthId is never
		// null.
		String androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

		oauthId = androidId;
		new Thread(runnable).start();
	}

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (Network.isConnected(getApplicationContext())) {
				Message msg = new Message();
				Bundle data = new Bundle();
				String clientId = takeTicket(getApplicationContext(), "clientId");
				String Token = takeTicket(getApplicationContext(), "Token");
				String oauthSource = "android";
				// This is the same backend request as for external sign-in, with the source fixed
				// to "android" and the Android ID as oauthId.
				String url = baseURL + "/SDK/oauth.do?clientID=" + clientId + "&token=" + Token + "&oauthSource=" + oauthSource + "&oauthId=" + oauthId;
				try {
					// 从指定的地址中取出ticket号
					String strResult = readUrlByURLConnection(url);
					// The reply is decoded from Base64 and then URL-decoded before it is parsed as
					// JSON.
					strResult = decryptBASE64(strResult);
					strResult = URLDecoder.decode(strResult, "utf-8").toString();
					try {
						JSONObject jsonObj = new JSONObject(strResult);
						if (!"".equals(jsonObj.getString("userid").toString())) {
							System.out.println("游客登陆成功！");
							Intent intent = new Intent();
							// The guest alert is shown only when the reply carries a non-empty
							// "userid".
							showMessage(handler, getApplicationContext(), getStringResourceByName(getApplicationContext(), "tourist_signin_alert"));
							intent.putExtra("ticket", jsonObj.getString("ticket"));

							storageTicket(getApplicationContext(), "ticket", jsonObj.getString("ticket"));
							// The guest account is stored as the ID followed by "@android" first,
							// so a name remains even if the lookup below finds none.
							storageTicket(getApplicationContext(), "account", oauthId + "@" + oauthSource);
							// This is always true here, since oauthSource is set to "android"
							// above. The lookup is a blocking backend call, which runs on this
							// worker thread.
							if ("android".equalsIgnoreCase(oauthSource)) {
								String regAccount = LansavelUtil.innerOauthAccount(thisActivity, oauthId,
										oauthSource);
								// A null or empty result leaves the guest account in place.
								if (regAccount != null && !"".equalsIgnoreCase(regAccount)) {
									storageTicket(getApplicationContext(), "account", regAccount);
								}
							}
							TouristSignIn.this.setResult(RESULT_OK, intent);
							TouristSignIn.this.finish();
						} else {
							System.out.println("游客登陆失败");
						}

						data.putString("value", "成功！");
					} catch (JSONException ex) {
						// A reply that is not JSON or has no "userid" key shows login_fail, and
						// the final finish then closes the activity.
						showMessage(handler, getApplicationContext(), getStringResourceByName(getApplicationContext(), "login_fail"));
						data.putString("value", ex.getMessage().toString());
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				msg.setData(data);
				handler.sendMessage(msg);
			} else {
				showMessage(handler, getApplicationContext(), getStringResourceByName(getApplicationContext(), "no_networking"));
			}
			TouristSignIn.this.finish(); // with RESULT_CANCELED unless signed in
		}
	};

	// 重写系统后退键监听方法
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		System.out.println("MainActivity 按下了back键   onBackPressed()");
	}

}
