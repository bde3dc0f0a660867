/*
 * Same lazy LiteHttp setup as its gamesdk counterpart, but this class keeps its own static
 * instance, so the two can build separate clients.
 */
package com.lansavel.utils;

import android.content.Context;

import com.litesuits.http.LiteHttp;
import com.litesuits.http.data.GsonImpl;
import com.litesuits.http.impl.huc.HttpUrlClient;
import com.lansavel.gamesdk.Utils;

public class LightHttpUtil {

	public static LiteHttp liteHttp;

	/**
	 * LiteHttp初始化
	 */
	public static LiteHttp initLiteHttp(Context context) {
		if (liteHttp == null) {
			liteHttp = LiteHttp.build(context)
					.setHttpClient(new HttpUrlClient())
					.setJsonConvertor(new GsonImpl())
					.setBaseUrl(Utils.baseURL)
					.setDebugged(true)// debug模式
					.setDoStatistics(false)
					.setDetectNetwork(true)
					.setUserAgent("Mozilla/5.0 (Lansavel Global SDK v1)")
					.setSocketTimeout(10000)
					.setConnectTimeout(10000).create();
		} else {
			// Later calls keep the first client and cut its socket and connect timeouts from 10 to
			// 5 seconds.
			liteHttp.getConfig().setSocketTimeout(5000)
					.setConnectTimeout(5000);
		}
		return liteHttp;
	}
}
