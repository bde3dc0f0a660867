/*
 * Gathers the static helpers a game activity calls: a timed splash overlay, an in-app WebView
 * overlay, update and exit dialogs, a waiting dialog, locale, package, device and network queries,
 * file delete, copy, hashing and zip extraction, and a delayed restart. Most helpers read the
 * static s_MainAct and s_MainApp, which init sets, so init has to run before them. OpenUrl and
 * CloseUrl forward to instance methods on s_MySelf, which only GetInstance assigns, and the page
 * is placed into m_webLayout, which setWebLayout must create first. Static entry points that touch
 * views switch to the UI thread with runOnUiThread and pass their arguments through static fields
 * such as s_WebUrl and s_StrText. ExitDialog, InstallApk and RestartGame each end the process.
 */
package com.weltador.game.tools;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltador.slg01.tools.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Only the WebView overlay state (m_webLayout, m_webView, m_IsClosing) lives on the instance; all
 * other state is static and shared by every caller in the process.
 */
@SuppressLint("InlinedApi") public class ActivityTools  {

    //-----------------------------------------------------------------------------------------
    // base variable
    //-----------------------------------------------------------------------------------------
    public static String s_WebUrl = "";         //open Url String
    /**
     * Carries the layout string from OpenUrl to openUrl on the UI thread; openUrl replaces it with
     * "Done" once the page is added, and WebState reads that marker.
     */
    public static String s_WebViewParmsString = "";//WebView Open params & show control

    /**
     * Created in init; the Update button of ShowNoticeUpdate calls UpdateAPK on it, so init has to
     * run before that button can be pressed.
     */
    public static UpdateManager s_UpdateManager = null;
    /**
     * These three hold ShowNoticeUpdate's arguments until its runnable and Update handler read
     * them; the handler reads s_StrUrl and s_StrName at click time, so a second call made before
     * the click replaces what the first dialog sends.
     */
    public static String s_StrText = null;
    public static String s_StrUrl = null;
    public static String s_StrName = null;
    /**
     * The one loading dialog SetWaitingDialog shows; it is null whenever the dialog is hidden, so
     * the next show builds a new one.
     */
    public static Dialog s_WaitingDialog = null;

    /**
     * Assigned only by GetInstance; the runnables posted by OpenUrl and CloseUrl call through it,
     * so GetInstance must have run before either of them.
     */
    public static ActivityTools s_MySelf = null;

    /**
     * Application context from init; ExitDialog and the network checks read it rather than the
     * activity.
     */
    public static Context s_MainApp = null;
    public static Activity s_MainAct = null;

    /**
     * Null until SetWritePath; InstallApk builds the downRes folder path from it, so set it before
     * installing.
     */
    public static String s_WritePath = null;

    //---------------------- Init -------------------------------------
    public void init(Activity tAct){
        // Stores the activity and its application context for every static helper and creates the
        // update manager.
        s_MainAct= tAct;
        s_MainApp = tAct.getApplicationContext();
        s_UpdateManager = new UpdateManager();

        Log.println(Log.ASSERT,"", android.os.Process.myPid()+"");

    }

    //-----------------------------------------------------------------------------------------
    // Create Splash when start
    //-----------------------------------------------------------------------------------------
    protected static LinearLayout m_imgLayout = null;
    /**
     * Lays a full-screen white layout holding the ImgID image over the activity's content, then
     * after waitingLong milliseconds makes it transparent and removes the image. The layout itself
     * stays attached, empty and transparent.
     */
    public static void CreateSplash(Activity tAct, int ImgID, int waitingLong){
        //--------------- Set main view -------------//
        m_imgLayout = (LinearLayout)View.inflate(tAct, R.layout.img_layout, null);
        m_imgLayout.setBackgroundColor(Color.WHITE);
        // addContentView adds on top of the existing content instead of replacing it, so the
        // splash covers the game while it is shown.
        tAct.addContentView(m_imgLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        //--------------- Set Image view -------------//
        ImageView tView = new ImageView(tAct);
        tView.setImageResource(ImgID);
        FrameLayout.LayoutParams tLayout = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tView.setLayoutParams(tLayout);

        //--------------- add to list -------------//
        m_imgLayout.addView(tView);

        //--------- Delay remove of the logo  -----------//
        Handler tHand = new Handler();
        // new Handler() binds to the calling thread's Looper, so CreateSplash must be called on a
        // thread that has one, such as the UI thread, and the runnable runs on that same thread.
        tHand.postDelayed(new Runnable() {
            public void run() {
                // Clearing the background first and then the children leaves nothing visible; the
                // static is then reset so later code sees no splash.
                m_imgLayout.setBackgroundColor(Color.TRANSPARENT);
                m_imgLayout.removeAllViews();
                m_imgLayout = null;
            }
        }, waitingLong);
    }

    //-----------------------------------------------------------------------------------------
    // Open Web in Native
    //-----------------------------------------------------------------------------------------
    public static void OpenUrl(String tUrl, String tParam){

        // URLUtil.isNetworkUrl accepts only http and https URLs; anything else is dropped silently
        // and leaves the previous web state unchanged.
        if(URLUtil.isNetworkUrl(tUrl))
        {
            // Stored in statics because the runnable reads them later on the UI thread rather than
            // capturing the arguments.
            s_WebUrl = tUrl;
            s_WebViewParmsString = tParam;
            // runOnUiThread runs the task at once when already on the UI thread and otherwise
            // posts it.
            s_MainAct.runOnUiThread( new Runnable() {
                public void run() {
                    //call open
                    s_MySelf.openUrl(s_WebUrl, s_WebViewParmsString);
                }
            });
        }
    }

    //--------------------------------------------------------------------------------
    //	close Url
    //--------------------------------------------------------------------------------
    public static void CloseUrl()
    {

        // Closing goes through the UI thread too, since it removes the WebView from the view tree.
        s_MainAct.runOnUiThread( new Runnable() {
            public void run() {
                //call
                s_MySelf.closeUrl();
            }
        });
    }

    //-----------------------------------------------------------------------------------------
    // Create Web Layout
    //-----------------------------------------------------------------------------------------
    @SuppressLint("InlinedApi")
    public void setWebLayout(Activity tAct){
        //-------------- make a layout for webview --------------//
        m_webLayout = new FrameLayout(tAct);
        // Adds an empty full-screen FrameLayout over the activity content; openUrl puts each
        // WebView into it, so this must run before the first OpenUrl.
        tAct.addContentView(m_webLayout, new FrameLayout.LayoutParams( LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

    }

    /**
     * m_webLayout is the container from setWebLayout; m_webView is the page currently shown, or
     * null when none is open.
     */
    protected FrameLayout m_webLayout = null;
    protected WebView m_webView = null;
    @SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
    protected void openUrl(String url, String param) {

        // Any open page is torn down first so the layout holds at most one WebView.
        if(m_webView != null) removeWebView();
        WebView tWebView = new WebView(s_MainAct);
        // Renders in software with a transparent background, so the game stays visible wherever
        // the page itself draws nothing.
        tWebView.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        tWebView.setBackgroundColor( Color.TRANSPARENT);
        tWebView.getSettings().setJavaScriptEnabled(true);
        tWebView.getSettings().setSupportZoom(true);
        tWebView.getSettings().setBuiltInZoomControls(true);
        // The client decides where every navigation goes, and both of its return paths report the
        // link as handled so the WebView never follows one on its own.
        tWebView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {

                // tel: links are swallowed; the opened page loads in place, other links go to another app
                if (url.indexOf("tel:") < 0)
                {
                    // Only the URL first opened reloads inside the WebView; any other link goes
                    // out as an ACTION_VIEW intent to another app. The tel check matches "tel:"
                    // anywhere in the URL, not only as its scheme, and such links do nothing at
                    // all.
                    if(url.equals(s_WebUrl))
                    {
                        view.loadUrl(url);
                    }
                    else
                    {
                        // When no app can handle the link the exception is printed and the tap is
                        // ignored.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        try {
                            view.getContext().startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                }

                return true;
            }
        });
        // Loads the stored s_WebUrl; OpenUrl sets it to the same value it passes as the url
        // argument.
        tWebView.loadUrl(s_WebUrl);


        // addView with no parameters gives the WebView default MATCH_PARENT
        // FrameLayout.LayoutParams, which setWebViewParams then casts and edits, so the view has
        // to be added before that call.
        m_webLayout.addView(tWebView);
        m_webView = tWebView;
        // Re-arms closeUrl so the next close of this page acts.
        m_IsClosing = false;
        setWebViewParams(s_WebViewParmsString);
        // Marks the open as finished for WebState; a later OpenUrl writes a new param string and
        // the state drops back to 0.
        s_WebViewParmsString = "Done";
    }

    /**
     * Set by closeUrl and cleared by openUrl, so repeated close calls between two opens remove the
     * page only once.
     */
    boolean m_IsClosing = false;
    public void closeUrl(){

        if(!m_IsClosing)
        {
            m_IsClosing = true;
            if(m_webView != null){
                System.out.println("Close Once");
                removeWebView();
            }
        }

    }

    /**
     * With a page present it unfocuses it, detaches it, destroys it and clears the field on the
     * first pass. With m_webView null it sleeps 100 ms per try for up to 100 tries, about ten
     * seconds blocking the calling thread, and then returns with nothing done.
     */
    public void removeWebView(){

        int tCount = 0;
        while(tCount<100)
        {
            if(m_webView == null)
            {
                System.out.println("Waiting Remove ... ");
                tCount++;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            else
            {
                m_webView.setFocusable(false);
                // The view is removed from its parent before destroy, since a WebView must be
                // detached from the view tree before it is destroyed.
                m_webLayout.removeView(m_webView);
                m_webView.destroy();
                m_webView = null;
                System.out.println("Destroy WebView");
                break;
            }
        }
    }
    /**
     * Reads ';'-separated groups of comma-separated integers in the order top, bottom, left,
     * right, width, height; only the first group is used. For "10,20,0,0,640,360" the page gets a
     * top margin of 10 px, a bottom margin of 20 px, no side margins and a size of 640 by 360 px.
     */
    private void setWebViewParams(String tParams){
        // A null or empty string keeps the default full-screen size.
        if(tParams != null && tParams.length() >= 1 && m_webView != null){
            String[] tSp = tParams.split(";");
            for(int i = 0; i<tSp.length;i++){
                // The first group needs six integers; fewer raise ArrayIndexOutOfBoundsException
                // and a non-number raises NumberFormatException, both thrown out of openUrl after
                // the page has already been added.
                String[] tSp0 = tSp[i].split(",");

                // only the first group (top,bottom,left,right,width,height) is applied
                if(i == 0)
                {
                    FrameLayout.LayoutParams params0 = (FrameLayout.LayoutParams) m_webView.getLayoutParams();
                    params0.topMargin = Integer.parseInt(tSp0[0]);
                    params0.bottomMargin = Integer.parseInt(tSp0[1]);
                    params0.leftMargin = Integer.parseInt(tSp0[2]);
                    params0.rightMargin = Integer.parseInt(tSp0[3]);
                    // Width and height go straight into the params, so -1 means MATCH_PARENT and
                    // -2 means WRAP_CONTENT.
                    params0.width = Integer.parseInt(tSp0[4]);
                    params0.height = Integer.parseInt(tSp0[5]);
                    // Setting the edited params back on the view requests a new layout so the
                    // margins and size take effect.
                    if(i == 0) m_webView.setLayoutParams(params0);
                }
            }
        }
    }

    /**
     * Returns 11 once openUrl has applied the parameters and 0 otherwise, including the window
     * between OpenUrl storing new parameters and the UI thread running openUrl.
     */
    public static int WebState()
    {
        if(s_WebViewParmsString.equals("Done"))
        {
            return 11;
        }
        return 0;
    }

    //--------------------------------------------------------------------------------------------
    //	show notice update
    //--------------------------------------------------------------------------------------------
    public static void ShowNoticeUpdate(String tStrText, String tUrl, String tName)
    {
        // Stored first because the dialog is built later on the UI thread and the button handler
        // reads these again when clicked.
        s_StrText = tStrText;
        s_StrUrl = tUrl;
        s_StrName = tName;

        s_MainAct.runOnUiThread(new Runnable() {
            public void run() {
                System.out.println("run:" + s_StrText);
                // The title and the button labels are fixed English text, not string resources.
                AlertDialog.Builder tBuild = new Builder(s_MainAct);
                tBuild.setMessage(s_StrText);
                tBuild.setTitle("Need Update new Version");
                tBuild.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Hands the stored URL and name to UpdateManager.UpdateAPK; the dialog's
                        // default button handling closes it afterwards.
                        s_UpdateManager.UpdateAPK(s_StrUrl, s_StrName);
                    }
                });
                tBuild.setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                    }
                });
                tBuild.create().show();
            }
        });
    }


    //--------------------------------------------------------------------------------------------
    //	show system language
    //--------------------------------------------------------------------------------------------
    public static String Getlocalization()
    {
        Locale locale;
        // From API 24 the configuration holds a locale list and the first entry is the primary
        // one; older versions expose a single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = s_MainAct.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = s_MainAct.getResources().getConfiguration().locale;
        }

        // Returns the language code only, such as "en" for an English locale, with no region.
        String language = locale.getLanguage();
        System.out.println("GetSysLang: "+language);
        return language;
    }

    //--------------------------------------------------------------------------------------------
    //	show system country
    //--------------------------------------------------------------------------------------------
    public static String GetCountry()
    {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = s_MainAct.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = s_MainAct.getResources().getConfiguration().locale;
        }

        // Returns the region code, such as "US", or an empty string when the locale has no region.
        String country = locale.getCountry();
        System.out.println("GetSysCountry: "+country);
        return country;
    }


    //--------------------------------------------------------------------------------------------
    //	Delete all file
    //--------------------------------------------------------------------------------------------
    public static void DeleteForAll(File file){
        // Deletes depth first because File.delete fails on a directory that still has entries. The
        // results of delete are ignored, so the logs print even when a delete failed, and the
        // caller gets no status.
        if (!file.exists()){
            System.out.println("DeleteForAll Not Exists :" + file.getAbsolutePath());
        }
        else {
            if (file.isFile()){
                file.delete();
                System.out.println("DeleteForAll File :" + file.getAbsolutePath());
            }
            else if (file.isDirectory()){
                File[] childFiles = file.listFiles();
                // listFiles returns null when the directory cannot be read; that case is treated
                // like an empty directory and a delete is still tried.
                if (childFiles == null || childFiles.length == 0) {
                    file.delete();
                    return;
                }

                for (int i = 0; i < childFiles.length; i++) {
                    DeleteForAll(childFiles[i]);
                }
                file.delete();
                System.out.println("DeleteForAll Directory :" + file.getAbsolutePath());
            }
        }

    }

    //--------------------------------------------------------------------------------------------
    //	create waiting dialog
    //--------------------------------------------------------------------------------------------
    public static void SetWaitingDialog(final boolean isShow) {

        // Does not switch to the UI thread itself, so it has to be called there.
        if (isShow) {
            if(s_WaitingDialog == null)
            {
                s_WaitingDialog =CreateLoadingDialog(s_MainAct, "Waiting...");
            }
            // Repeated show calls reuse the same dialog instead of stacking new ones.
            s_WaitingDialog.show();
        } else {
            if(s_WaitingDialog != null)
            {
                s_WaitingDialog.dismiss();
            }
            // Dropping the reference on hide means the next show inflates a fresh dialog.
            s_WaitingDialog = null;
        }
    }

    /**
     * Shows a long toast on the main activity; the overload below takes a string resource id
     * instead.
     */
    public static void ShowTips(String Text)
    {
        Toast.makeText(s_MainAct,Text, Toast.LENGTH_LONG).show();
    }

    public static void ShowTips(int TextID)
    {
        Toast.makeText(s_MainAct, TextID, Toast.LENGTH_LONG).show();
    }

    /**
     * Builds, but does not show, a loading dialog: the layout's dialog_view becomes the dialog
     * content, the img view runs the loading animation and the tipTextView shows msg.
     */
    public static Dialog CreateLoadingDialog(Context context, String msg) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.seawarlibs_loading_layout, null);// loading
        // layout
        LinearLayout layout1 = (LinearLayout) v.findViewById(R.id.dialog_view);// dialog root view
        ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
        TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// msg

        // Loading load Animation
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
                context, R.anim.seawarlibs_loading_anim);

        // play the loading animation on the image
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);

        tipTextView.setText(msg);// set the loading text

        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// create Loading Dialog
        // A non-cancelable dialog also ignores taps outside it, so only a dismiss in code closes
        // it.
        loadingDialog.setCancelable(false);// the back key does not cancel it
        loadingDialog.setContentView(layout1, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        return loadingDialog;

    }

    //--------------------------------------------------------------------------------------------
    //	create exit game sure dialog
    //--------------------------------------------------------------------------------------------
    public static void ExitDialog(){

        // Texts come from string resources via the application context. The method does not switch
        // threads, so call it on the UI thread.
        Resources tReource = s_MainApp.getResources();
        String tContent = tReource.getString(R.string.notice_exit_content);
        String tTitle = tReource.getString(R.string.notice_exit_title);
        String tLeft = tReource.getString(R.string.notice_exit_yes);
        String tRight = tReource.getString(R.string.notice_exit_no);

        AlertDialog.Builder  builder = new AlertDialog.Builder(s_MainAct);
        builder.setMessage(tContent);
        builder.setTitle(tTitle);

        builder.setPositiveButton(tLeft, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Confirming kills the process directly without finishing the activity.
                dialog.dismiss();
                //close process
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });

        builder.setNegativeButton(tRight, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    //--------------------------------------------------------------------------------------------
    //	common dialog interface
    //--------------------------------------------------------------------------------------------
    public static void ShowDialog(Activity e, int titleID, int contentID, int leftID, int rightID, OnClickListener tLeftListener, OnClickListener tRightListener){
        // Resolves the four string resource ids through the given activity and delegates to the
        // String overload.
        Resources tReource = e.getResources();

        ShowDialog(e,
                tReource.getString(titleID),
                tReource.getString(contentID),
                tReource.getString(leftID),
                tReource.getString(rightID),
                tLeftListener,
                tRightListener);
    }
    public static void ShowDialog(Activity e, String tTitle, String tContent, String tLeft, String tRight, OnClickListener tLeftListener, OnClickListener tRightListener){


        // A null right listener becomes a plain dismiss; a null left listener is passed on as is,
        // and the button still closes the dialog.
        if(tRightListener == null){
            tRightListener = new OnClickListener() {

                public void onClick(DialogInterface arg0, int arg1) {
                    arg0.dismiss();
                }
            };
        }
        Builder builder = new Builder(e);
        builder.setTitle(tTitle);
        builder.setMessage(tContent);
        builder.setPositiveButton(tLeft, tLeftListener);
        builder.setNegativeButton(tRight, tRightListener);
        builder.create().show();
    }

    //--------------------------------------------------------------------------------------------
    //	Notice Open Store
    //--------------------------------------------------------------------------------------------
    public static void NoticeOpenStore()
    {
        // Shows the store prompt on the UI thread; the left button opens the store page and the
        // right one uses ShowDialog's default dismiss.
        s_MainAct.runOnUiThread(new Runnable() {
            public void run() {
                //call open
                Resources tReource = s_MainAct.getResources();
                String tContent = tReource.getString(R.string.notice_open_content);
                String tTitle = tReource.getString(R.string.notice_open_title);
                String tLeft = tReource.getString(R.string.notice_open_yes);
                String tRight = tReource.getString(R.string.notice_open_no);
                ShowDialog(s_MainAct, tTitle, tContent, tLeft, tRight, new OnClickListener() {

                    public void onClick(DialogInterface arg0, int arg1) {
                        OpenGoogle();
                    }
                }, null);
            }
        });

    }

    //--------------------------------------------------------------------------------------------
    //	open google play & down application
    //--------------------------------------------------------------------------------------------
    public static void OpenGoogle()
    {
        // Opens the store page for this app's own package, on the UI thread.
        s_MainAct.runOnUiThread(new Runnable() {

            public void run() {
                GoGoogle(s_MainAct, GetPackageName());
            }
        });
    }

    //--------------------------------------------------------------------------------------------
    //	Security Random
    //--------------------------------------------------------------------------------------------
    @SuppressLint("TrulyRandom")
    public static String getSecurityRandom(){
        // Fills 48 bytes from a SHA1PRNG SecureRandom and Base64-encodes them without line breaks,
        // which gives 64 characters because 48 bytes form 16 groups of 3 and each group encodes to
        // 4 characters.
        byte[] bytes = new byte[48];
        try {
            SecureRandom secureRandom1 = SecureRandom.getInstance("SHA1PRNG");
            secureRandom1.nextBytes(bytes);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        String returnBack = Base64.encodeToString(bytes, Base64.NO_WRAP);
        System.out.println("getSecurityRandom generated");
        return returnBack;
    }

    //--------------------------------------------------------------------------------------------
    //	return ActivityTools
    //--------------------------------------------------------------------------------------------
    public static ActivityTools GetInstance(){
        // Creates the shared instance on first call and returns that same instance afterwards.
        if(s_MySelf == null){
            s_MySelf = new ActivityTools();
        }
        return s_MySelf;
    }

    //--------------------------------------------------------------------------------------------
    //	return application context
    //--------------------------------------------------------------------------------------------
    public static Context GetGameApplication(){
        return s_MainApp;
    }
    //--------------------------------------------------------------------------------------------
    //	return main activity
    //--------------------------------------------------------------------------------------------
    public static Context GetGameActivity(){
        return s_MainAct;
    }

    //--------------------------------------------------------------------------------------------
    //	return write path
    //--------------------------------------------------------------------------------------------
    public static String GetWritePath()
    {
        return s_WritePath;
    }

    //--------------------------------------------------------------------------------------------
    //	set write path
    //--------------------------------------------------------------------------------------------
    public static void SetWritePath(String tPath)
    {
        // Sets the base folder InstallApk uses for its downRes cleanup and logs it.
        s_WritePath = tPath;
        System.out.println("WritePath:"+tPath);
    }

    //--------------------------------------------------------------------------------------------
    //	return SO_Name
    //--------------------------------------------------------------------------------------------
    public static String GetSoName()
    {
        // Joins the version code into a library file name: code 57 gives "libgame57.so", and a
        // failed lookup, which returns -1, gives "libgame-1.so".
        return "libgame"+GetPackageVersionCode()+".so";
    }

    //--------------------------------------------------------------------------------------------
    //	return package name
    //--------------------------------------------------------------------------------------------
    public static String GetPackageName(){
        // Looks up the package info for this application's own name and returns its packageName,
        // or an empty string when the lookup throws NameNotFoundException.
        String packageName = "";
        try {
            PackageManager pm = s_MainAct.getApplication().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(s_MainAct.getApplication().getPackageName(), 0);
            System.out.println("GetPackageName:"+pi.packageName);
            packageName = pi.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            System.out.println("Error GetPackageName");
        }
        return packageName;
    }

    //--------------------------------------------------------------------------------------------
    //	return version name
    //--------------------------------------------------------------------------------------------
    public static String GetPackageVersion(){
        // Same as GetPackageVersionName.
        return GetPackageVersionName();
    }

    //--------------------------------------------------------------------------------------------
    //	return version name
    //--------------------------------------------------------------------------------------------
    public static String GetPackageVersionName(){
        // Passing null makes the overload below use the main activity's application.
        return GetPackageVersionName(null);
    }
    //--------------------------------------------------------------------------------------------
    //	return version name
    //--------------------------------------------------------------------------------------------
    public static String GetPackageVersionName(Application tApp0){
        // Falls back to an empty string when the package lookup fails.
        String versionName = "";
        try {
            Application tApp = tApp0;
            if(tApp == null)
            {
                tApp = s_MainAct.getApplication();
            }
            PackageManager pm = tApp.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(tApp.getPackageName(), 0);
            System.out.println("GetPackageVersionName:"+pi.versionName);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            System.out.println("Error GetPackageVersionName");
        }
        return versionName;
    }

    //--------------------------------------------------------------------------------------------
    //	return version code
    //--------------------------------------------------------------------------------------------
    public static int GetPackageVersionCode(){
        return GetPackageVersionCode(null);
    }
    //--------------------------------------------------------------------------------------------
    //	return version code
    //--------------------------------------------------------------------------------------------
    public static int GetPackageVersionCode(Application tApp0){
        // Falls back to -1 when the package lookup fails, which GetSoName then puts into the
        // library name.
        int versionCode = -1;
        try {
            Application tApp = tApp0;
            if(tApp == null)
            {
                tApp = s_MainAct.getApplication();
            }
            PackageManager pm = tApp.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(tApp.getPackageName(), 0);
            System.out.println("GetPackageVersionCode:"+pi.versionCode);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            System.out.println("Error GetPackageVersionCode");
        }
        return versionCode;
    }

    //--------------------------------------------------------------------------------------------
    //	return ID
    //--------------------------------------------------------------------------------------------
    public static String GetAndroidID(){
        // Reads the ANDROID_ID setting through the activity's content resolver and logs it before
        // returning it.
        String androidID = Settings.System.getString(s_MainAct.getContentResolver(), Settings.System.ANDROID_ID);
        System.out.println("GetAndroidID:"+androidID);
        return androidID;
    }


    //--------------------------------------------------------------------------------------------
    //	return ID
    //--------------------------------------------------------------------------------------------
    public static String GetDeviceID(){
        // Same value as GetImei.
        return GetImei();
    }


    //--------------------------------------------------------------------------------------------
    //	return Imei
    //--------------------------------------------------------------------------------------------
    public static String GetImei(){
        // From API 26 it asks for the IMEI and falls back to the MEID when the IMEI is null,
        // mapping a SecurityException to "PermissionErr". On API 23 to 25 it first checks
        // READ_PHONE_STATE at runtime and returns "PermissionErr" when not granted; below API 23
        // the permission is settled at install and getDeviceId is called directly.
        TelephonyManager tm;
        String deviceID = "";

        tm = (TelephonyManager)s_MainAct.getSystemService(Context.TELEPHONY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                deviceID = tm.getImei();
                if (deviceID == null) {
                    deviceID = tm.getMeid();
                }
            } catch (SecurityException e) {
                return "PermissionErr";
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int status = ContextCompat.checkSelfPermission(s_MainAct, Manifest.permission.READ_PHONE_STATE);
                if (status != PackageManager.PERMISSION_GRANTED) {
                    return "PermissionErr";
                }
            }

            deviceID = tm.getDeviceId();

        }

        // The value is returned as the telephony service gives it, so it can still be null.
        System.out.println("GetDeviceID:"+deviceID);
        return deviceID;
    }

    //--------------------------------------------------------------------------------------------
    //	return key hash
    //--------------------------------------------------------------------------------------------
    @SuppressLint("NewApi")
    public static String GetKeyHash(){
        // Hashes each signing certificate with SHA (SHA-1) and appends its Base64 form.
        // Base64.DEFAULT ends each encoding with a newline, so one 20-byte digest gives 28
        // characters plus a newline, and several signatures come out newline-separated. Any
        // exception returns whatever was built so far, possibly an empty string.
        String tStr = "";
        try {
            PackageInfo info = s_MainAct.getPackageManager().getPackageInfo(GetPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                tStr += Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.d("KeyHash:", tStr);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return tStr;
    }

    //--------------------------------------------------------------------------------------------
    //	Install APK
    //--------------------------------------------------------------------------------------------
    public static void InstallApk(Context tContext, String tPath, String tName)
    {
        // Does nothing when the APK is missing; otherwise it clears the downRes folder under the
        // write path, hands the file to the package installer and kills the process right after
        // the intent is sent.
        File apkfile = new File(tPath, tName);
        if (!apkfile.exists()) {
            return;
        }

        DeleteForAll(new File(s_WritePath+"/downRes"));

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_NEW_TASK is needed because tContext may be a non-activity context, which
        // cannot start an activity without it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.parse("file://" + apkfile.toString()),
                "application/vnd.android.package-archive");

        tContext.startActivity(intent);
        //close process
        android.os.Process.killProcess(android.os.Process.myPid());

    }


    //--------------------------------------------------------------------------------------------
    //	is Wifi
    //--------------------------------------------------------------------------------------------
    public static boolean IsWifi() {
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        boolean tRet = true;
        // Returns true only when an active network exists and its type is TYPE_WIFI; no network at
        // all counts as not Wi-Fi.
        ConnectivityManager connectivityManager = (ConnectivityManager) s_MainApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null
                && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            System.out.println("NetWorkTest : Connect Wifi  !!");
        } else {
            System.out.println("NetWorkTest : Connect without Wifi  !!");
            tRet = false;
        }
        return tRet;
    }

    //--------------------------------------------------------------------------------------------
    //	get Current Net Type
    //--------------------------------------------------------------------------------------------
    public static int GetNetType() {
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivityManager = (ConnectivityManager) s_MainApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns the active network's ConnectivityManager type constant, such as TYPE_WIFI or
        // TYPE_MOBILE, and -2 when there is no active network.
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null) {
            return activeNetInfo.getType();
        }
        return -2;
    }

    //--------------------------------------------------------------------------------------------
    //	is Net Available
    //--------------------------------------------------------------------------------------------
    public static boolean IsNetAvailable() {

        // Returns true only when the service exists, an active network exists and it reports
        // connected with state CONNECTED; every other case falls through to false.
        ConnectivityManager connectivity = (ConnectivityManager) s_MainApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            // not available
        } else {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isConnected()
                    && info.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }
    //--------------------------------------------------------------------------------------------
    //	open google market
    //--------------------------------------------------------------------------------------------
    public static void GoGoogle(Activity tAct, String packageName) {
        // Tries the market: scheme first, which a store app handles; with no such app it opens the
        // store's web page instead, and if that also finds no handler the second exception is not
        // caught.
        try {
            tAct.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            tAct.startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id="
                            + packageName)));
        }
    }

    //--------------------------------------------------------------------------------------------
    public static byte[] getImageData(Resources r, int resID)
    {
        // Decodes the drawable resource to a bitmap and re-encodes it as PNG bytes; PNG is
        // lossless, so the quality value 100 has no effect.
        Bitmap bmp = BitmapFactory.decodeResource(r, resID);
        ByteArrayOutputStream baos=new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    //--------------------------------------------------------------------------------------------
    public static void CopyFile(File sourceFile, File targetFile) {
        // Creates the parent folders and an empty target when the target is missing; opening the
        // FileOutputStream truncates an existing target before the channel copy. Every failure is
        // printed and swallowed, so the caller cannot tell whether the copy happened.
        try {
            System.out.println("Copy From:" + sourceFile);
            System.out.println("Copy to:" + targetFile);
            if(!targetFile.exists()) {
                targetFile.getParentFile().mkdirs();
                targetFile.createNewFile();
            }
            FileInputStream fileInputStream = new FileInputStream(sourceFile);
            FileOutputStream fileOutputStream = new FileOutputStream(targetFile);
            FileChannel fc1 = fileInputStream.getChannel();
            FileChannel fc2 = fileOutputStream.getChannel();
            // Copies fc1.size() bytes, the whole source, into the target starting at position 0.
            fc2.transferFrom(fc1, 0, fc1.size());
            fc1.close();
            fc2.close();
            fileInputStream.close();
            fileOutputStream.close();
            System.out.println("Copy Done");
        } catch (Exception e) {
            System.out.println("Copy Error:" + e.toString());
            e.printStackTrace();
        }
    }

    //--------------------------------------------------------------------------------------------
    public static String GetFileMD5(File file) {

        // Returns null for anything that is not a regular file and for any read or digest error.
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in;
        byte buffer[] = new byte[1024];
        int len;

        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // Streams the file in 1 KB chunks, so large files never have to fit in memory.
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

        // BigInteger drops leading zero bytes, so %032x pads back to 32 hex digits: a digest
        // starting with byte 0x0a would otherwise print only 31.
        return String.format("%032x", new BigInteger(1, digest.digest()));
    }

    //-----------------------zip--deCompressing-------------------------------------//
    public static void  ZipDecompressing(String ZipPath ,String OutPath)
    {
        // Measures the whole extraction so the total time in milliseconds is logged at the end.
        long startTime = System.currentTimeMillis();

        try
        {


            ZipInputStream Zin = new ZipInputStream(new FileInputStream(
                    ZipPath)); //输入源zip路径

            // Bin reads through Zin, so Bin.read returns -1 at the end of the current entry, and
            // after getNextEntry the same wrapper reads the next entry.
            BufferedInputStream Bin = new BufferedInputStream(Zin);

            ZipEntry entry;

            try
            {

                while ((entry = Zin.getNextEntry()) != null)
                {
                    // Directory entries are skipped; the folders a file needs are created from
                    // that file's own path further down.
                    if (entry.isDirectory())
                        continue;


                    File Fout = new File(OutPath, entry.getName());
                    // Skips any entry whose canonical path is not inside OutPath: with OutPath
                    // "/data/out", an entry "../x.txt" resolves to "/data/x.txt" and is skipped.
                    // The appended separator also keeps a sibling such as "/data/out2/a" from
                    // matching.
                    if (!Fout.getCanonicalPath().startsWith(new File(OutPath).getCanonicalPath() + File.separator))
                        continue;

                    // The parent folders are created only when the target file does not exist yet;
                    // when it does, they already exist.
                    if (!Fout.exists())
                    {
                        (new File(Fout.getParent())).mkdirs();
                    }
                    // An existing file at the target path is overwritten.
                    FileOutputStream out = new FileOutputStream(Fout);

                    BufferedOutputStream Bout = new BufferedOutputStream(out);

                    int b;
                    // Copies one byte at a time; both ends are buffered, so this does not turn
                    // into one system call per byte.
                    while ((b = Bin.read()) != -1){
                        Bout.write(b);
                    }
                    Bout.close();
                    out.close();

                    System.out.println(Fout+"zip win");
                }
                // An IOException anywhere jumps past these closes and stops the whole extraction,
                // leaving later entries unextracted; a missing zip file is caught by the outer
                // FileNotFoundException handler.
                Bin.close();
                Zin.close();

            }

            catch (IOException e)
            {
                e.printStackTrace();
            }

        }

        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }

        long endTime = System.currentTimeMillis();

        // Logs the elapsed time, whether or not the extraction succeeded.
        System.out.println("zip time： " + (endTime - startTime) + " ms");
    }

    public static void RestartGame(long timeDelay){

        // Enforces a minimum delay: a request of 50 ms becomes 200 ms, while 1000 ms is kept.
        if(timeDelay < 200)
            timeDelay = 200;

        System.out.println("restart game in :" + timeDelay);

        //restart game
        Intent restartIntent = s_MainAct.getPackageManager().getLaunchIntentForPackage(GetPackageName() );
        // Wraps the app's own launch intent so the alarm can start it after this process is gone;
        // FLAG_IMMUTABLE stops other code from changing the wrapped intent.
        PendingIntent intent = PendingIntent.getActivity(
                s_MainAct, 0,
                restartIntent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager manager = (AlarmManager) s_MainAct.getSystemService(Context.ALARM_SERVICE);
        // An RTC alarm fires at the wall-clock time now plus the delay, but it does not wake a
        // sleeping device, so the relaunch then waits until the device wakes.
        manager.set(AlarmManager.RTC, System.currentTimeMillis()+timeDelay, intent);
        //关闭程序
        s_MainAct.finish();
        // Finishing the activity and killing the process means the alarm starts the app in a fresh
        // process.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

}
