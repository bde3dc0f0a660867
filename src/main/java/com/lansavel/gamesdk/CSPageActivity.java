/*
 * Opens a full-screen WebView page for the ticket and server code passed in the starting Intent.
 * onCreate configures the WebView, reads the "ticket" and "servercode" extras, then posts
 * runnable, which checks the network and builds the page URL from Utils.baseURL with the stored
 * clientId and Token. Without a ticket the activity shows a login prompt and finishes with
 * RESULT_CANCELED; without network it shows a message and stays open.
 */
package com.lansavel.gamesdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.litesuits.common.assist.Network;

public class CSPageActivity extends Activity {
	private WebView mWebView;
	private String TAG ="http";
	private String ticket;
	private String servercode;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		public void handleMessage(Message msg) { 
            super.handleMessage(msg);               
            Bundle data = msg.getData();
            String val = data.getString("value");
		}
	};
	/**
	 * Runs on the UI thread because onCreate posts it to mWebView, and the WebView calls inside
	 * must happen on that thread.
	 */
	Runnable runnable=new Runnable(){ 
		public void run() {                
			if(Network.isConnected(getApplicationContext())){
				Message msg = new Message(); 
                Bundle data = new Bundle();

                String clientID ="";
                // A missing or empty ticket goes to the else branch, where the caller gets
                // RESULT_CANCELED and the activity closes.
                if (ticket!=null && !"".equalsIgnoreCase(ticket)) {

                	clientID =  Utils.takeTicket(getApplicationContext(), "clientId");

					// Example: with clientId "c1", Token "t1", ticket "k1" and servercode "s1" the
					// URL is baseURL +
					// "/SDK/csPage.do?clientID=c1&token=t1&ticket=k1&servercode=s1"; a null
					// servercode is appended as "null".
					String loadURL = Utils.baseURL+"/SDK/csPage.do?clientID="+ clientID
							+ "&token="+Utils.takeTicket(getApplicationContext(), "Token") + "&ticket="+ ticket + "&servercode=" + servercode;

                    try {
                        // Wide viewport mode with a 50% initial scale starts the page zoomed out
                        // to half size.
                        mWebView.getSettings().setUseWideViewPort(true);
                        mWebView.setInitialScale(50);//初始缩放50%
                        mWebView.loadUrl(loadURL);

                        try {
                            data.putString("value", "成功！");
                        } catch (Exception e) {
                            data.putString("value", e.getMessage().toString());
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // If an earlier call threw, the Bundle has no "value" entry, but the message
                    // is still sent.
                    msg.setData(data);
                    handler.sendMessage(msg);

				} else {
					Utils.showMessage(handler, getApplicationContext(), GameResource.getStringResourceByName(getApplicationContext(), "login_at_first"));

					// The extras hold the literal strings "Token" and "clientID", not stored
					// values.
					Intent data2 = new Intent();
					data2.putExtra("Token", "Token");
					data2.putExtra("clientID", "clientID");
					setResult(Activity.RESULT_CANCELED, data2);
					finish();
				}

			}else{
				// The activity stays open here with nothing loaded in the WebView.
				Utils.showMessage(handler,getApplicationContext(),GameResource.getStringResourceByName(getApplicationContext(), "no_networking"));
			}
			
		}
		
    };
	
	protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			//  设置全屏
			  requestWindowFeature(Window.FEATURE_NO_TITLE);
			  // requestWindowFeature has to run before setContentView, otherwise Android throws.
			  getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);  
			   
			// The layout and the WebView id are resolved by name at runtime, so the package
			// resources must contain "nuts_login" and an id named "webView".
			setContentView(GameResource.getIdByName(getApplication(), "layout", "nuts_login"));
			
			 mWebView = (WebView) findViewById(getResources().getIdentifier(
       		          "webView", "id", getPackageName()));
			 
             
             // 启用JavaScript
             WebSettings webSettings = mWebView.getSettings();
             webSettings.setJavaScriptEnabled(true);
             
             mWebView.setWebViewClient(new HelloWebViewClient());
             mWebView.setWebChromeClient(new WebChromeClient() {

                 @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        super.onProgressChanged(view, newProgress);
                        // Moves focus to the WebView on every progress update.
                        view.requestFocus();
                 }
             });

            // These fields are set before runnable reads them, because posting to mWebView defers
            // it until after onCreate returns.
            ticket =  getIntent().getStringExtra("ticket");
            servercode =getIntent().getStringExtra("servercode");
            mWebView.post(runnable);
	}

	@Override
    public void onBackPressed() {
       super.onBackPressed();

    	System.out.println("按下了back键   onBackPressed()");  


    }
	
    public class HelloWebViewClient extends WebViewClient {
    	
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads every link in this same WebView and returns true, so navigation stays inside
            // the activity instead of going to another app.
            view.loadUrl(url);
            return true;
        }
        
    }
	
}
