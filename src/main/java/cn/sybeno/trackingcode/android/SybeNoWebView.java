/*
 * Loads each tracking URL and lets the page report the result: its JavaScript calls
 * NCTrackingCallback under the name SybeNoTrackingCode, which forwards to SybeNoLogic, while a
 * load error clears the in-flight flag so that the poller can send again.
 */
package cn.sybeno.trackingcode.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class SybeNoWebView extends WebView {

	public SybeNoWebView(Context context) {
		super(context);
		init(context);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init(Context context) {

		setWebViewClient(mClient);
		WebSettings webSettings = getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(false);
		addJavascriptInterface(this, "SybeNoTrackingCode");
	}

	public WebViewClient mClient = new WebViewClient() {

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			SybeNoLogic.getInstance().resetRealRequst();
		}
	};

	@JavascriptInterface
	public void NCTrackingCallback(int statusCode, String sid, int expired) {
		SybeNoLogic instance = SybeNoLogic.getInstance();
		instance.NCTrackingCallback(statusCode, sid, expired);
	}
}
