/*
 * Loads the game's native library when the application process starts, and prefers a copy at a
 * stored file path over the library bundled with the app.
 */
package com.weltador.slg01.pfrance;

import android.app.Application;
import android.content.SharedPreferences;

import java.io.File;

public class MainApp extends Application
{
    // set once the game So (updated or bundled) is loaded, so MainGame loads no second one
    public static boolean s_IsSoLoaded = false;

    @Override
    public void onCreate()
    {
        // Runs before super.onCreate so that the library is loaded before any component that needs
        // it starts.
        LoadGameSOFile();

        super.onCreate();
    }

    // 更新游戏So
    public void LoadGameSOFile()
    {
        String tSoPath = GetUserData("GameLibFilePath");
        System.out.println("So Path:" + tSoPath);
        boolean tUseResLib = true;
        File tFile = new File(tSoPath);
        if (tFile != null && tFile.exists())
        {
            tUseResLib = false;
            System.load(tSoPath);
        }

        if(tUseResLib)
        {
            System.loadLibrary("game");
        }
        s_IsSoLoaded = true;
    }

    // 获取用户数据
    public String GetUserData(String tKey)
    {
        SharedPreferences tShared = getSharedPreferences("Cocos2dxPrefsFile", MODE_PRIVATE);
        // When the key is unset, the path defaults to libgame.so in the app's files directory, so
        // a file placed there is used without any preference being written.
        return tShared.getString(tKey, this.getFilesDir()+"/"+"libgame.so");
    }
}
