package cn.sybeno.trackingcode.android;

import android.app.Activity;
import android.content.Context;

/**
 * Static entry points; every call goes to the SybeNoLogic singleton.
 */
public class SybeNoTrackingCode {

	/**
	 * -1 sends only on dispatch(), 0 on each message, and n > 0 at most every n seconds.
	 */
	public static final int POLICY_CUSTOM = -1;
	public static final int POLICY_REAL = 0;

	// /////////////////////////////////////////////////
	// 前置信息
	// /////////////////////////////////////////////////

	/**
	 * set conversionId
	 * 
	 * @param cid
	 */
	public static void setConversionId(String cid) {
		SybeNoLogic.getInstance().setConversionId(cid);
	}

	/**
	 * set market channel (Selt definition)
	 * 
	 * @param hid
	 */
	public static void setMarketChannel(String hid) {
		SybeNoLogic.getInstance().setMarketChannel(hid);
	}

	/**
	 * set dispatch policy (-1 <= policy)
	 * 
	 * @param policy
	 *            POLICY_CUSTOM -1时，用户调用dispatch时发送 POLICY_REAL 0时，每添加一条消息时发送 n>0时，每n秒发送一次
	 */
	public static void setDispatchPolicy(int policy) {
		SybeNoLogic.getInstance().setDispatchPolicy(policy, false);
	}

	/**
	 * set dispatch policy
	 * 
	 * @param policy
	 *            see {@link #setDispatchPolicy(int)}
	 * @param onlyWifi
	 *            true 请求数据仅支持wifi false 无限制
	 */
	public static void setDispatchPolicy(int policy, boolean onlyWifi) {
		SybeNoLogic.getInstance().setDispatchPolicy(policy, onlyWifi);
	}

	/**
	 * Dispath data for the remote server
	 */
	public static void dispatch() {
		// Has effect only under POLICY_CUSTOM, and only after some onStart, onStop or onEvent has
		// stored the application context.
		SybeNoLogic.getInstance().dispatch();
	}

	/**
	 * set debug mode
	 * 
	 * @param Debug
	 *            true 开启debug日志
	 */
	public static void setDebugMode(boolean Debug) {
		SybeNoLogic.getInstance().setDebugMode(Debug);
	}

	// /////////////////////////////////////////////////
	// API(传入的参数不能为空)
	// /////////////////////////////////////////////////

	/**
	 * onStart You need to call this function whenever one of your app's activities are started
	 * 
	 * @param context
	 *            , the context.
	 */
	public static void onStart(Context context) {
		// Non-Activity contexts are ignored because a start reads the activity's launch intent.
		// The same rule applies to every entry point.
		if (context == null || !(context instanceof Activity)) {
			return;
		}
		SybeNoLogic.getInstance().addMessage(context, SybeNoLogic.MSG_TYPE_START, null,
				null, null, null);
	}

	/**
	 * onStop You need to call this function whenever one of your app's activities are stopped
	 * 
	 * @param context
	 *            , the context.
	 */
	public static void onStop(Context context) {
		if (context == null || !(context instanceof Activity)) {
			return;
		}
		SybeNoLogic.getInstance().addMessage(context, SybeNoLogic.MSG_TYPE_STOP, null,
				null, null, null);
	}

	/**
	 * onEvent
	 * 
	 * @param context
	 *            , the context.
	 * @param category
	 *            , the category.
	 * @param action
	 *            , the action.
	 */
	public static void onEvent(Context context, String category, String action) {
		if (context == null || !(context instanceof Activity)) {
			return;
		}
		SybeNoLogic.getInstance().addMessage(context, SybeNoLogic.MSG_TYPE_EVENT, category,
				action, null, null);
	}

	/**
	 * onEvent
	 * 
	 * @param context
	 *            , the context.
	 * @param category
	 *            , the category.
	 * @param action
	 *            , the action.
	 * @param label
	 *            , the label.
	 */
	public static void onEvent(Context context, String category, String action, String label) {
		if (context == null || !(context instanceof Activity)) {
			return;
		}
		SybeNoLogic.getInstance().addMessage(context, SybeNoLogic.MSG_TYPE_EVENT, category,
				action, label, null);
	}

	/**
	 * onEvent
	 * 
	 * @param context
	 *            , the context.
	 * @param category
	 *            , the category.
	 * @param action
	 *            , the action.
	 * @param label
	 *            , the label.
	 * @param value
	 *            , the value.
	 */
	public static void onEvent(Context context, String category, String action, String label,
			Number value) {
		if (context == null || !(context instanceof Activity)) {
			return;
		}
		SybeNoLogic.getInstance().addMessage(context, SybeNoLogic.MSG_TYPE_EVENT, category,
				action, label, value);
	}

	static void onError(Context context) {
	}
}
