/*
 * Demo screen that drives the Lansavel game SDK. onCreate goes fullscreen, logs a digest of each
 * signing certificate, shows the stored ticket, initialises the SDK with an app id and secret, and
 * wires four buttons. The login, bind and logout listeners each check for a network connection and
 * hand an error text to the shared handler when there is none. Results of the SDK screens come
 * back through onActivityResult, keyed by request code. The login result rewrites the label, and a
 * purchase result is parsed as JSON and logged.
 */
package com.lansavel.gamesdk.demo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.litesuits.common.assist.Network;
import com.lansavel.gamesdk.LansavelUtil;
import com.lansavel.gamesdk.Utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

/**
 * @Description 测试接入组件的简单界面
 */
public class MainActivity extends Activity {

	private TextView textViewOne;
	private Button  logoutbtn;
	private Button  purchasebtn;
	private Button loginbtn;
	MainActivity thisActivity;
	
	private String TAG = "MainActivity";
	
	private String ticket;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//全屏代码
	requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
		WindowManager.LayoutParams.FLAG_FULLSCREEN);	
		
		setContentView(R.layout.activity_main);
		
		//获取签名
		try {
			// GET_SIGNATURES fills info.signatures. Each certificate gets a fresh digest, so no
			// bytes carry over from one certificate to the next.
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
			MessageDigest md = MessageDigest.getInstance("SHA");
			md.update(signature.toByteArray());
			// Base64.DEFAULT wraps lines and ends the string with a newline, so the logged hash
			// carries a trailing line break.
			Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
			} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			} 
		
		// The view id is looked up by name at runtime rather than through a generated R.id
		// constant.
		textViewOne = (TextView) findViewById(getResources().getIdentifier("textView1", "id", getPackageName()));
		
		// The label shows whatever Utils.takeTicket returns for key "ticket" before any login
		// happens in this session.
		textViewOne.setText("启动游戏：ticket="+Utils.takeTicket(getApplicationContext(), "ticket"));

		// Kept so the anonymous listeners can pass the activity itself; inside them, this is the
		// listener.
		thisActivity = this;
		// 初始化支付组件, 两个参数分别为分配的appid和签名秘钥.
		LansavelUtil.init(thisActivity, "YOUR_APP_ID", "YOUR_APP_SECRET");
		
		//登陆
		loginbtn = (Button) findViewById(getResources().getIdentifier("loginbtn", "id", getPackageName()));
		// The listener fields are set by field initializers during construction, so they already
		// hold values when onCreate runs.
		loginbtn.setOnClickListener(getLoginbtnClickListener);
		
		//游客绑定
		Button touristBindbtn = (Button) findViewById(getResources().getIdentifier("touristBind", "id", getPackageName()));
		touristBindbtn.setOnClickListener(getTouristBindbtnClickListener);
		
		//购买
		purchasebtn = (Button) findViewById(getResources().getIdentifier("purchasebtn", "id", getPackageName()));
		purchasebtn.setOnClickListener(getpurchasebtnClickListener);
		//登出
		logoutbtn = (Button) findViewById(getResources().getIdentifier("logoutbtn", "id", getPackageName()));
		logoutbtn.setOnClickListener(getlogoutbtnClickListener);
		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		System.out.println("MainActivity 按下了back键   onBackPressed()");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "MainActivity onActivityResult(" + requestCode + "," + resultCode + "," + data);
		
		//登陆
		if (requestCode == 2131) {
				switch (resultCode) {
				case RESULT_OK:
					ticket=data.getStringExtra("ticket");
					// A null or empty ticket leaves the label untouched. A non-empty one such as
					// "abc" shows as 启动游戏：ticket=abc.
					if(ticket!=null&&!"".equalsIgnoreCase(ticket)){
						Log.i(TAG, "ticket=" + ticket);
						
						
						Intent intent = new Intent();
						intent.putExtra("ticket", ticket);
						
						String text = "启动游戏：ticket="+ticket;
						textViewOne.setText(text);
					}
					
					break;
				default:
					break;

				}
			} else if (requestCode == 2138) {
				switch (resultCode) {
				case RESULT_OK:
					// A successful result for this code opens the login window again.
					LansavelUtil.showLogin(thisActivity);
					break;
				default:
					break;

				}		
			} 
		else if (requestCode == 2132) {
			Log.i(TAG, "recharge finished");
		} else if (requestCode == 2133) {
			Log.i(TAG, "customService finished");
		}else if (requestCode == 2137) {
			 Log.i(TAG, "bind finished");
		}else if (requestCode == 2136) {
			 Log.i(TAG, "Google Iap Purchase finished");
			 // A cancelled flow may return no intent; it then takes the failure branch below.
			 if (data == null) data = new Intent();

			        // A missing extra yields -1. Because -1 is not 0, a cancelled flow whose
			        // intent was replaced above ends in the failure branch.
			        int responseCode = data.getIntExtra("RESPONSE_CODE", -1);
			        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

			        // Google Play 计费成功返回码为 0
			        int BILLING_RESPONSE_RESULT_OK = 0;
			        if (responseCode == BILLING_RESPONSE_RESULT_OK) {
			            try {
			                // getString throws JSONException when any of the seven keys is absent.
			                // The catch below then logs only the parse failure, since the success
			                // line comes after all seven reads.
			                JSONObject jo = new JSONObject(purchaseData);
                            String orderId = jo.getString("orderId");
                            String productId = jo.getString("productId");
                            String packageName = jo.getString("packageName");
                            String purchaseTime = jo.getString("purchaseTime");
                            String purchaseState = jo.getString("purchaseState");
                            String developerPayload = jo.getString("developerPayload");
                            String purchaseToken = jo.getString("purchaseToken");
			                Log.i(TAG,"You have bought the " + productId + ". Excellent choice, adventurer!");
			                
                            Log.i(TAG, "dataSignature="+dataSignature);
                            Log.i(TAG, "orderId="+orderId);
                            Log.i(TAG, "productId="+productId);
                            Log.i(TAG, "packageName="+packageName);
                            Log.i(TAG, "purchaseTime="+purchaseTime);
                            Log.i(TAG, "purchaseState="+purchaseState);
                            Log.i(TAG, "developerPayload="+developerPayload);
                            Log.i(TAG, "purchaseToken="+purchaseToken);
			            }
			            
			            catch (Exception e) {
			                Log.i(TAG,"Failed to parse purchase data.");
			                e.printStackTrace();
			            }
			        } else {
			        	 Log.i(TAG, "purchase response fail");
			        	 Log.i(TAG, "responseCode ==>" + responseCode);
			        }
		
		}

	}
	
	// 登陆按钮点击处理
	private View.OnClickListener getLoginbtnClickListener = new  View.OnClickListener() {
		public void onClick(View v) {
			// With no connection the text goes through the handler and the method returns, so the
			// SDK is never called offline. The other listeners use the same guard.
			if (!Network.isConnected(getApplicationContext())) {
				
				Utils.showMessage(handler, getApplicationContext(), "No Networking！");
				return;
			}
			// 调起登陆窗口
			LansavelUtil.showLogin(thisActivity);
		}

	};
	
	// 游客绑定按钮点击处理
	private View.OnClickListener getTouristBindbtnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (!Network.isConnected(getApplicationContext())) {
				Utils.showMessage(handler, getApplicationContext(), "No Networking！");
				return;
			}
			// 调起绑定窗口
			LansavelUtil.showBind(thisActivity);
		}
	};
	
	// 购买按钮点击处理
	private View.OnClickListener getpurchasebtnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (!Network.isConnected(getApplicationContext())) {
				Utils.showMessage(handler, getApplicationContext(), "No Networking！");
				return;
			}
			Log.i(TAG, "getpurchasebtnClickListener");

		}
	};
	
	// 退出按钮点击处理
	private View.OnClickListener getlogoutbtnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (!Network.isConnected(getApplicationContext())) {
				Utils.showMessage(handler, getApplicationContext(), "No Networking！");
				return;
			}
			// 调用标记退出状态
			Log.i(TAG, "getlogoutbtnClickListener");
			// The label is reset right after markLogout returns, without checking any result from
			// it.
			LansavelUtil.markLogout(thisActivity);
			
			textViewOne.setText("未登陆");
		
		}
	};
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString("value");
			Log.i(TAG, "请求结果:" + val);
		}
	};
}
