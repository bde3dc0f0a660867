/*
 * Streams the file at a URL into the write path under the given name on a background thread, then
 * installs it on the UI thread; any exception is printed and ends the run before the install.
 */
package com.weltador.game.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/** Downloads a new apk into the write path and hands it to ActivityTools.InstallApk. */
public class UpdateManager
{
	public void UpdateAPK(final String tUrl, final String tName)
	{
		new Thread(new Runnable() {
			public void run() {
				final String tPath = ActivityTools.GetWritePath();
				try {
					InputStream tIn = new URL(tUrl).openStream();
					FileOutputStream tOut = new FileOutputStream(new File(tPath, tName));
					byte[] tBuf = new byte[8192];
					int tLen;
					while ((tLen = tIn.read(tBuf)) != -1) {
						tOut.write(tBuf, 0, tLen);
					}
					tOut.close();
					tIn.close();
				} catch (Exception e) {
					System.out.println("UpdateAPK Error:" + e.toString());
					return;
				}
				// The install is posted to the main activity's UI thread and is reached only after
				// both streams have closed without an exception.
				ActivityTools.s_MainAct.runOnUiThread(new Runnable() {
					public void run() {
						ActivityTools.InstallApk(ActivityTools.s_MainAct, tPath, tName);
					}
				});
			}
		}).start();
	}
}
