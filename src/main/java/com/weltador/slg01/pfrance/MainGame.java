/*
 * Hosts the Cocos2d-x game activity and bridges it to the native engine and to the login, payment,
 * tracking and notification SDKs. onCreate stores the activity and the application context in
 * static fields that the static_ entry points read. Results go back to native code by queueing J2C
 * native calls onto the GL thread. Login state lives in static flags: s_IsLoginWin and
 * s_GameSDKUID are filled from a saved ticket or from activity results, and s_IsLogOut marks that
 * the next login-screen result is a logout.
 */
package com.weltador.slg01.pfrance;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cn.sybeno.trackingcode.android.SybeNoTrackingCode;

import com.appsflyer.AppsFlyerLib;
import com.weltador.game.tools.ActivityTools;
import com.weltador.game.tools.NotificationMessage;
import com.weltador.game.tools.NotificationService;
import com.facebook.appevents.AppEventsLogger;
import com.litesuits.common.assist.Network;
import com.lansavel.gamesdk.LansavelUtil;
import com.lansavel.gamesdk.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;

@SuppressLint({ "SetJavaScriptEnabled", "InlinedApi", "NewApi", "ShowToast" })
public class MainGame extends Cocos2dxActivity
{
	/** 全局游戏对象 */
	public static MainGame s_Game = null;
	public static Context s_AppContext = null;
	
	public static SdkGoogleTools s_SdkGoogleTools = null;

	// Login ticket from the SDK, returned by static_SdkGetString and passed to J2CLoginBack.
	public static String s_GameSDKUID = "";
	public static String s_GameSessionID = "";
	// Set once a ticket is known; static_SdkLogin checks it to decide whether to skip the login
	// screen.
	public static boolean s_IsLoginWin = false;
	// Set by static_SdkLogout and static_SdkBind so that the next successful result for request
	// code 2138 is handled as a logout instead of a login.
	public static boolean s_IsLogOut = false;


	// 定义handler 处理接收到的消息
	@SuppressLint("HandlerLeak")
	static Handler handler = new Handler()
	{
		// Receives the messages posted through Utils.showMessage in the offline branches and only
		// logs the "value" entry of their data.
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			Bundle data = msg.getData();

			String val = data.getString("value");

			System.out.println("Sdk Request Back:" + val);
		}
	};
	
	//////////////////////////////////////////////////////////////////////////////////////////
	/** 新建的GL视图 */
	@Override
	public Cocos2dxGLSurfaceView onCreateView()
	{
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// The arguments are red, green, blue, alpha, depth and stencil sizes: RGB565 colour with
		// no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

		return glSurfaceView;
	}
	
	/** 创建 */
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// These are set first because every static_ entry point dereferences s_Game or
		// s_AppContext.
		s_Game = this;
		s_AppContext = getApplicationContext();

		Window tWindow = getWindow();
		/*全屏显示*/
		tWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		/** 保持屏幕常亮 */
		tWindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		ActivityTools.GetInstance().init(this);
		ActivityTools.GetInstance().setWebLayout(this);
		ActivityTools.SetWritePath(Cocos2dxHelper.getCocos2dxWritablePath());
		ActivityTools.GetKeyHash();

		s_SdkGoogleTools = new SdkGoogleTools();
		s_SdkGoogleTools.init();
		LansavelUtil.init(this, "YOUR_LANSAVEL_APP_ID", "YOUR_LANSAVEL_APP_KEY");
		
		SybeNoTrackingCode.setConversionId("conversionId");
		SybeNoTrackingCode.setMarketChannel("GooglePlay-En");
		SybeNoTrackingCode.setDispatchPolicy(SybeNoTrackingCode.POLICY_REAL, true);

		AppsFlyerLib.getInstance().setImeiData(ActivityTools.GetDeviceID());
		AppsFlyerLib.getInstance().setAndroidIdData( ActivityTools.GetAndroidID());
		AppsFlyerLib.getInstance().startTracking(this.getApplication(), "YOUR_APPSFLYER_DEV_KEY");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		SybeNoTrackingCode.onStart(this);
		AppEventsLogger.activateApp(this);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		SybeNoTrackingCode.onStop(this);
		AppEventsLogger.deactivateApp(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		s_SdkGoogleTools.destroyGoogle();
		// Killing the process resets all static state, so a relaunch starts with fresh login flags
		// and a new library load in MainApp.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// Only the first key-up of a back press opens the exit dialog, and returning true keeps
		// the default back handling from finishing the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			ActivityTools.ExitDialog();
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("OnActivityRes: " + requestCode + "," + resultCode + "," + data );
    	switch (requestCode) {
    		// For request code 2131 with RESULT_OK, the "ticket" extra becomes the UID and native
    		// code is told of the login; other results are ignored.
    		case 2131:
    			if (resultCode == Activity.RESULT_OK) {
    				String token = data.getStringExtra("ticket");
					System.out.println("LoginWin Token: " + token );
					s_GameSDKUID = token;
					s_IsLoginWin = true;
					gameLogin();
    			}
    			break;

           case 2138:
				if (resultCode == Activity.RESULT_OK)
				{
					// After a logout request, a successful result clears both flags and calls
					// J2CGetStringByType with type 2929 on the GL thread; the early return skips
					// the super call after the switch.
					if(s_IsLogOut)
					{
						s_IsLogOut = false;
						s_IsLoginWin = false;
						Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable()
						{
							@Override
							public void run()
							{
								J2CGetStringByType(2929, null);
							}
						});
						return;
					}
					String strShowLogin = data.getStringExtra("showLogin");
					// The check ignores case; a "true" extra reopens the login screen instead of
					// taking a ticket.
					if("true".equalsIgnoreCase(strShowLogin))
					{
						LansavelUtil.showLogin(MainGame.this);
						break;
					}
					String token = data.getStringExtra("ticket");
					System.out.println("LoginWin Token: " + token );
					s_GameSDKUID = token;
					s_IsLoginWin = true;
					gameLogin();
				}
				break;
    		default:
    			// handleResult decides whether super is called inside this branch; the super call
    			// after the switch still runs on every path except the logout return.
    			if (s_SdkGoogleTools.handleResult(requestCode, resultCode, data)) {
    				super.onActivityResult(requestCode, resultCode, data);
    			} else {
    				System.out.println("onActivityResult handled by IABUtil.");
    			}
    			break; 
    	}  
    	super.onActivityResult(requestCode, resultCode, data);
    }
	
	private void gameLogin()
	{
		// Queued on the GL thread so that the native login callback runs on the engine's thread
		// rather than the UI thread.
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable()
		{
			@Override
			public void run()
			{
				J2CLoginBack(s_GameSDKUID);
			}
		});
	}

	public static void static_AndroidInit()
	{
		s_Game.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// On the UI thread, a non-empty saved ticket marks the player as logged in and
				// shows the saved account name, so a later static_SdkLogin goes straight to
				// gameLogin.
				String sid = LansavelUtil.getLocalTicket(s_Game);

				if (sid.length() > 0)
				{
					Toast.makeText(s_AppContext, LansavelUtil.getLocalAccount(s_Game), Toast.LENGTH_SHORT).show();
					s_GameSDKUID = sid;
					s_IsLoginWin = true;
					return;
				}
			}
		});
	}

	/**删除一个文件或者文件夹*/
	public static void static_DeleteForAll(String tStrPath)
	{
		ActivityTools.DeleteForAll(new File(tStrPath));
	}

	/**得到版本号名字*/
	public static byte[] static_GetVersionName()
	{
		return ActivityTools.GetPackageVersionName().getBytes();
	}

	/**得到版本号*/
	public static byte[] static_GetVersionCode()
	{
		// The integer code becomes its decimal text, so code 42 returns the bytes of "42".
		return (ActivityTools.GetPackageVersionCode() + "").getBytes();
	}

	/**安装一个apk*/
	public static void static_InstallApk(String tPath, String tName)
	{
		ActivityTools.InstallApk(s_Game, tPath, tName);
	}
	
	/**显示一个更新通知窗口*/
	public static void static_ShowNoticeUpdate(String tStrText, String tUrl, String tName)
	{
		ActivityTools.ShowNoticeUpdate(tStrText, tUrl, tName);
	}

	/**判断网络连接方式 true：是wifi、false:不是是wifi*/
	public static boolean static_IsWifi()
	{
		return ActivityTools.IsWifi();
	}

	/**通知*/
	public static void static_NotifyAdd(int specialID, String tTitile, String tContent, long plusTime)
	{
		// The title is always the app_name string. plusTime is milliseconds from now: 60000 queues
		// a message due one minute later, shown on the service's first poll after that.
		String title = s_AppContext.getResources().getString(R.string.app_name);
		long time = plusTime + System.currentTimeMillis();
		NotificationMessage msg = new NotificationMessage(specialID, title, tContent, time, R.drawable.icon);
		NotificationService.SendNotificationService(s_Game, msg);
	}
	
	/**删除通知*/
	public static void static_NotifyRemove(int specialID)
	{
		// ID -1 stops the service and discards every pending message. Any other ID sends a message
		// holding only that ID, which PushMsg uses to drop queued entries with the same ID when
		// the message reports isRemoveOnly.
		if (specialID == -1)
		{
			NotificationService.SendNotificationService(s_Game, null);
		} else
		{
			NotificationMessage msg = new NotificationMessage(specialID);
			NotificationService.SendNotificationService(s_Game, msg);
		}
	}

	/**关闭内嵌网页*/
	public static void static_CloseUrl()
	{
		ActivityTools.CloseUrl();
	}
	
	/**打开内嵌网页*/
	public static void static_OpenUrl(String tUrl, String tParam)
	{
		ActivityTools.OpenUrl(tUrl, tParam);
	}
	
	/**查询内嵌网页显示状态*/
	public static int static_IsOpenWebDone()
	{
		return ActivityTools.WebState();
	}

	public static byte[] static_SdkGetString()
	{
		String tOut = "";
		// Returns "UID|session" only after login: UID "abc" with an empty session ID gives "abc|",
		// and before login the result is empty.
		if(s_IsLoginWin)
			tOut = s_GameSDKUID + "|" + s_GameSessionID;
		return tOut.getBytes();
	}
	public static void static_SdkPayItemXM(String tStr)
	{
		// Comma-separated command: a first field of "0" logs a login event, "1" logs a
		// registration with the second field as the user ID, and "9" logs an event named by the
		// second field; other values are ignored. For "1,12345", 12345 is sent as
		// af_customer_user_id. Codes 1 and 9 read the second field, so the input must contain one.
		String[] sp = tStr.split(",");
		if(sp.length > 0)
		{
			if(sp[0].equals("0"))
			{
				AppsFlyerLib.getInstance().trackEvent(s_AppContext, "af_login", null);
			}else if(sp[0].equals("1"))
			{
				SybeNoTrackingCode.onEvent(getContext(), sp[1], "register");
				Map<String, Object> eventValue = new HashMap<String, Object>();
				eventValue.put("af_customer_user_id", sp[1]);
				AppsFlyerLib.getInstance().trackEvent(s_AppContext, "af_complete_registration", eventValue);
			}else if(sp[0].equals("9"))
			{
				AppsFlyerLib.getInstance().trackEvent(s_AppContext, sp[1], null);
			}
		}
	}
	public static void static_SdkPayXM(String tStr)
	{
		s_SdkGoogleTools.PayItem(tStr);
	}
	public static void static_SdkLoginXM()
	{

	}

	public static void static_SdkLogin()
	{
		// When offline, the call posts a tagged message through the handler instead of opening the
		// login screen.
		if(Network.isConnected(s_AppContext))
		{
			if (s_IsLoginWin)
			{
				s_Game.gameLogin();
			} else
			{
				LansavelUtil.showLogin(s_Game);
			}
		}else
		{
			Utils.showMessage(handler, s_AppContext, "SdkLogin");
		}
		
	}
	

	public static void static_SdkLogout()
	{
		if(Network.isConnected(s_AppContext))
		{
			LansavelUtil.showLogin(s_Game);
			// The flag is read when the login screen's result comes back through onActivityResult
			// with code 2138.
			s_IsLogOut = true;
		}else
		{
			Utils.showMessage(handler, s_AppContext, "SdkLogout");
		}
	}

	public static void static_SdkPayment(String tStrPayID, String tPayLoad)
	{
	}
	
	public static void static_SdkRecharge(String tServerID, String tGameExt)
	{
		LansavelUtil.showRecharge(s_Game, tServerID, tGameExt);
	}
	
	
	public static void static_SdkContactUs()
	{
		LansavelUtil.showCustomService(s_Game);
	}

	public static void static_SdkBind()
	{
		if(Network.isConnected(s_AppContext))
		{
			LansavelUtil.showLogin(s_Game);
			// Follows the same flow as static_SdkLogout: binding reuses the login screen, and its
			// result is handled as a logout.
			s_IsLogOut = true;
		}else
		{
			Utils.showMessage(handler, s_AppContext, "SdkBinding");
		}
	}

	public static void static_OpenStore()
	{
		ActivityTools.NoticeOpenStore();
	}

	/** 执行操作 type:0=键盘事件 1=触屏事件 */
	public static int 	s_SomethingType		= -1;
	// Holds the arguments for the UI-thread runnable; s_SomethingLock keeps another call from
	// overwriting them before the runnable runs.
	public static String s_SomethingParam	= null;

	public static boolean s_SomethingLock = false;
	public static long s_SomethingTime = 0;
	
	public static void static_DoSomething(int tType, String Param)
	{
		// 键盘事件处理
		if (tType == 0 || tType == 1)
		{
			long t = System.currentTimeMillis();
			// Limits key and touch types to one call every 500 ms: after an accepted call at
			// t=1000, a call at t=1400 is dropped and one at t=1600 goes through. The timestamp is
			// updated before the lock check, so a call that the lock then rejects still restarts
			// the window.
			if (t - s_SomethingTime <= 500)
			{
				System.out.println("Key Wait");
				return;
			}
			
			s_SomethingTime = t;
		}
		
		// Calls are rejected until the queued runnable has run and cleared the flag.
		if(s_SomethingLock)
		{
			System.out.println("Waiting for Something Lock !");
			return;
		}
		s_SomethingLock = true;
		s_SomethingType = tType;
		s_SomethingParam = Param;
		s_Game.runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				// With only a default case, the runnable's one effect is to release
				// s_SomethingLock.
				switch (s_SomethingType)
				{
				default:
					break;
				}
				s_SomethingLock = false;
			}
		});
	}

	public static byte[] static_GetSomething(int tType, String Param)
	{
		return null;
	}

	public static String s_PayBackString = null;
	//C调Java支付结束后返回结果
	public static void	J2CPayBackJava(String tStr)
	{
		// Kept in a static so that the GL-thread runnable can read it when it runs.
		s_PayBackString = tStr;
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable()
		{
			@Override
			public void run()
			{
				J2CPayBack(s_PayBackString);
			}
		});
	}

	///////////////////////////////////////////////////////////////
	static
	{
		// Runs when the class is first initialized; MainApp normally loads the library earlier, so
		// this loads the bundled copy only if that has not happened.
		if (!MainApp.s_IsSoLoaded)
			System.loadLibrary("game");
	}
	///////////////////////////////////////////////////////////////
	/**Java->C++ 支付结束后返回结果*/
	public native static void	J2CPayBack(String payBackStr);

	/**java 调用c++ 登录回调*/
	public native static void J2CLoginBack(String ticket);

	// Called with type 2929 when a logout result arrives in onActivityResult.
	public native static String J2CGetStringByType(int type, String Param);
}
