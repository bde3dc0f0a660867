/*
 * Lazily builds one static LiteHttp client against Utils.baseURL and returns that same instance on
 * every call.
 */
package com.lansavel.gamesdk.utils;

import android.content.Context;

import com.litesuits.http.LiteHttp;
import com.litesuits.http.data.GsonImpl;
import com.litesuits.http.impl.huc.HttpUrlClient;
import com.lansavel.gamesdk.Utils;

public class LightHttpUtil {

	public static LiteHttp liteHttp;

	/**
	 * LiteHttp初始化,因为LiteHttp只需要初始化一次，之后都用同一个，所以用单例模式，之后需要设置超时时间的话直接修改一个就行了
	 */
	public static LiteHttp initLiteHttp(Context context) {
		if (liteHttp == null) {
			// Only the first call's Context is used; the client is created with Gson conversion,
			// network detection and 10-second timeouts.
			liteHttp = LiteHttp
					.build(context)
					.setHttpClient(new HttpUrlClient())
					.setJsonConvertor(new GsonImpl())
					.setBaseUrl(Utils.baseURL)
					.setDebugged(true)// debug模式
					.setDoStatistics(false)
					.setDetectNetwork(true)
					.setUserAgent("Mozilla/5.0 (Lansavel Global SDK v1)")
					.setSocketTimeout(10000).setConnectTimeout(10000).create();
		}else {
			// From the second call on, timeouts on the shared instance drop to 5 seconds.
			liteHttp.getConfig().setSocketTimeout(5000).setConnectTimeout(5000);
		}
		return liteHttp;
	}
}
