/*
 * Queues analytics records (launch, event and stop messages) in memory and in a local database,
 * then sends them in batches as a URL loaded in a WebView. The singleton's addMessage checks
 * session expiry, loads stored messages on first use, appends the new one and, unless the policy
 * is manual, starts one background polling thread. That thread waits for the policy, the
 * connection type and a non-empty queue, then sets isStartRq and posts an AsyncTask to the main
 * thread that looks up the advertising ID and builds the URL. The page answers through
 * NCTrackingCallback, which adopts the session, deletes the sent messages and clears isStartRq so
 * the next batch can go.
 */
package cn.sybeno.trackingcode.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

class SybeNoLogic {

	private static SybeNoLogic mSelf;

	/**
	 * The polling loop runs only while it is the thread held here, so setting this to null retires
	 * it and lets startRequst create a new one.
	 */
	private volatile Thread mThread;
	/**
	 * True while a batch is in flight; the poller sends nothing more until the callback or
	 * resetRealRequst clears it.
	 */
	private volatile boolean isStartRq;
	private volatile boolean isOnlyWifi;
	private boolean isDestory;
	private String mCid;
	private String mHid;
	private String mSession;
	/**
	 * POLICY_CUSTOM (-1) sends only after dispatch(), POLICY_REAL (0) sends as soon as possible,
	 * and n > 0 sends at most once every n seconds.
	 */
	private volatile int mPolicy;
	/**
	 * Count of queue entries packed into the last URL by getETMsg; removeMessage deletes that many
	 * from the head.
	 */
	private int mPosition = 0;
	private long mDelayTime;
	/**
	 * Pending dispatch() calls under the manual policy; the poller spends one per batch.
	 */
	private final AtomicInteger mDispatchCount = new AtomicInteger();
	private Context mApplicaContext;

	private boolean isSendDeviceInfo;

	private boolean isDebug;

	private long mStartTime;

	private DataStorageManager mDatahelper;
	/**
	 * Session lifetime in seconds from the server; 0 turns off the expiry check.
	 */
	private int mExpired;
	private long mTimetamp;
	private String mAid;
	/**
	 * -1 until addStartMsg reads the activation state; once it is 0 it is no longer re-read.
	 */
	private int mAas = -1;
	/**
	 * 0 means Play services not yet checked, 1 available, -1 unavailable, in which case the
	 * advertising ID lookup is skipped.
	 */
	private int mTag;
	private Vector<String> mQueue;
	private SybeNoWebView mWebView;

	private SybeNoLogic() {
	}

	static synchronized SybeNoLogic getInstance() {
		if (mSelf == null) {
			mSelf = new SybeNoLogic();
		}
		return mSelf;
	}

	final static int MSG_TYPE_START = 0;
	final static int MSG_TYPE_EVENT = 1;
	final static int MSG_TYPE_STOP = 2;

	void setConversionId(String cid) {
		mCid = cid;
	}

	void setMarketChannel(String hid) {
		mHid = hid;
	}

	void setDispatchPolicy(int policy, boolean onlyWifi) {
		mPolicy = policy;
		isOnlyWifi = onlyWifi;
	}

	void setDebugMode(boolean debug) {
		isDebug = debug;
	}

	/**
	 * Does nothing before the first addMessage stores the context, or once the block file has been
	 * found.
	 */
	void dispatch() {
		if (mApplicaContext == null || isDestory) {
			return;
		}
		if (mPolicy == SybeNoTrackingCode.POLICY_CUSTOM) {
			mDispatchCount.incrementAndGet();
			startRequst();
		}
	}

	synchronized void addMessage(Context context, int actionTag, String category, String action, String label, Number value) {

		if (mApplicaContext == null) {
			mApplicaContext = context.getApplicationContext();
		}

		// Re-read on every call; while RequstUtils reports the file saved after a 403 response,
		// each message is dropped.
		isDestory = RequstUtils.isExsitDsFile(context);

		if (isDestory) {
			return;
		}

		// Runs before the message is built so that a stale session id is not written into it.
		checkExpired();
		initQueue(context);

		switch (actionTag) {
		case MSG_TYPE_START:
			addStartMsg(context);
			break;
		case MSG_TYPE_EVENT:
			addEventMsg(context, category, action, label, value);
			break;
		case MSG_TYPE_STOP:
			addStopMsg(context);
			break;
		}
		// Under the manual policy the thread is started from dispatch instead.
		if (mPolicy != SybeNoTrackingCode.POLICY_CUSTOM) {
			startRequst();
		}
	}

	private void addStartMsg(Context context) {

		mStartTime = System.currentTimeMillis();

		String tId = null;
		boolean reactived = false;
		// The cast needs an Activity; a plain Context would throw here.
		Intent aIntent = ((Activity) context).getIntent();

		if (aIntent != null) {
			Uri data = aIntent.getData();
			if (data != null) {
				// Any intent data counts as reactivation, and changeSession then replaces the
				// session even when no sid is present, setting it to null.
				reactived = true;
				tId = data.getQueryParameter("sid"); // lowercase
				if (tId == null) {
					tId = data.getQueryParameter("SID");
				}
				if (tId != null) {
					// Clearing the data keeps the same sid from being applied again when the
					// activity restarts with this intent.
					aIntent.setData(null);
					((Activity) context).setIntent(aIntent);
				}
			}
		}
		changeSession(tId, reactived);

		if (mAas != 0) {
			int type = RequstUtils.getAppActivedState(context);
			switch (type) {
			case 0:
				mAas = 1;
				break;
			case 1:
				if (mAas == -1 || mAas == 1 || mAas == 2) {
					mAas = 0;
				}
				break;
			case 2:
				mAas = 2;
				break;
			}
		}

		String message = RequstUtils.buildLaunchMsg(mSession, mAas);
		mQueue.add(message);
		writeInLocalStorage(context, message);
	}

	private void addEventMsg(Context context, String category, String action, String label, Number valus) {

		String message = RequstUtils.buildEventMsg(mSession, category, action, label, valus);
		mQueue.add(message);
		writeInLocalStorage(context, message);
	}

	private void addStopMsg(Context context) {

		// Example: a start at 10000 ms and a stop at 75500 ms gives 65 seconds; mStartTime is then
		// reset to 0.
		int Dura = (int) ((System.currentTimeMillis() - mStartTime) / 1000);
		String awn = context.getClass().getName();
		String message = RequstUtils.buildStopMsg(mSession, awn, Dura);
		mQueue.add(message);
		writeInLocalStorage(context, message);
		mStartTime = 0;
	}

	/**
	 * A 403 saves the block file and resets state to first-run values; 400 and 401 retire the
	 * polling thread so the next startRequst makes a new one; any other code adopts the returned
	 * session and expiry and deletes the sent messages.
	 */
	void NCTrackingCallback(int statusCode, String sid, int expired) {
		RequstUtils.LOG_MSG(isDebug, "statusCode:" + statusCode + " ,sid:" + sid + " ,expired:" + expired);
		switch (statusCode) {
		case 403:
			RequstUtils.saveDsFile(mApplicaContext);
			restore();
			break;
		case 400:
		case 401:
			isBreak = false;
			mThread = null;
			resetRealRequst();
			break;
		default:
			// When no session is known and none usable is returned, the reply is handled like a
			// 400 and the queue is kept.
			if (mSession == null && mExpired == 0 && (sid == null || expired == 0)) {
				isBreak = false;
				mThread = null;
				resetRealRequst();
				break;
			}
			// Device info counts as sent; buildRequstMsg passes the negation to
			// buildStartRequstUrl, so later URLs get false.
			isSendDeviceInfo = true;
			if (sid != null) {
				mSession = sid;
			}
			if (expired != 0) {
				mExpired = expired;
			}
			// Starts the expiry clock only if it is not already running; checkExpired refreshes it
			// afterwards.
			if (mTimetamp == 0) {
				mTimetamp = System.currentTimeMillis();
			}
			// Relies on mPosition from the getETMsg call that built this batch.
			removeMessage();
			isStartRq = false;
			break;
		}
	}

	private void restore() {
		isSendDeviceInfo = false;
		isStartRq = false;
		mSession = null;
		mTag = 0;
		mAid = null;
		mAas = -1;
		mStartTime = 0;
		mExpired = 0;
		mTimetamp = 0;
	}

	private void changeSession(String sid, boolean reactived) {
		if (reactived) {
			mSession = sid;
			isSendDeviceInfo = false;
		}
	}

	void resetRealRequst() {
		isSendDeviceInfo = false;
		isStartRq = false;
	}

	/**
	 * Example: with mExpired 1800, a gap of 1900 seconds since the last activity drops the
	 * session, while a gap of 100 seconds only restarts the clock, so a session lives as long as
	 * gaps stay under mExpired.
	 */
	private void checkExpired() {
		if (mExpired > 0) {
			int t = (int) ((System.currentTimeMillis() - mTimetamp) / 1000);
			if (t >= mExpired) {
				mSession = null;
				isSendDeviceInfo = false;
				mExpired = 0;
				mTimetamp = 0;
			} else {
				mTimetamp = System.currentTimeMillis();
			}
		}
	}

	private volatile boolean isBreak = true;

	/**
	 * Synchronized so that only one thread is created; while mThread is set, calls return without
	 * starting another.
	 */
	private synchronized void startRequst() {

		if (mApplicaContext == null) {
			return;
		}
		if (mThread == null) {
			isBreak = true;
			mThread = new Thread() {
				@Override
				public void run() {
					super.run();
					ConnectivityManager mConnectivityManager = (ConnectivityManager) mApplicaContext.getSystemService(Context.CONNECTIVITY_SERVICE);
					while (isBreak && mThread == this) {
						if (!isStartRq) {
							switch (mPolicy) {
							case SybeNoTrackingCode.POLICY_CUSTOM:
								// Each dispatch() call permits one batch.
								if (mDispatchCount.get() > 0) {
									mDispatchCount.decrementAndGet();
								} else {
									continue;
								}
								break;
							case SybeNoTrackingCode.POLICY_REAL:
								break;
							default:
								if (mPolicy > 0) {
									// Example: with policy 30 a batch goes once 30000 ms have
									// passed since the last one; mDelayTime starts at 0, so the
									// first check passes at once.
									long d = System.currentTimeMillis() - mDelayTime;
									if (d >= (mPolicy * 1000)) {
										mDelayTime = System.currentTimeMillis();
									} else {
										continue;
									}
								} else if (mPolicy < SybeNoTrackingCode.POLICY_CUSTOM) {
								}
								break;
							}
							int type = RequstUtils.connectType(mConnectivityManager);
							if (type == -1) {
								continue;
							}
							// Only type 1 passes when isOnlyWifi is set.
							if (isOnlyWifi && type != 1) {
								continue;
							}
							if (mQueue == null || mQueue.size() == 0) {
								continue;
							}
							// Checked again because time may have passed since the last message
							// was added.
							checkExpired();
							// Set before posting so the loop does not start a second batch while
							// this one is pending.
							isStartRq = true;
							// AsyncTask must be executed from the main thread, and onPostExecute
							// creates and loads the WebView there.
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									new AdvertisinIDTask().execute(mApplicaContext);
								}
							});
						}
					}
				}
			};
			mThread.start();
		}
	}

	private String buildRequstMsg(Context context, boolean needAsign, String aid) {
		String defualt = RequstUtils.buildStartRequstUrl(context, !needAsign, mSession, isDebug, mCid, aid, mHid);
		String et = getETMsg(mQueue);
		return defualt + "&" + et;
	}

	/**
	 * Stored messages from earlier runs are loaded once, before the first new message is appended.
	 */
	private void initQueue(Context context) {
		if (mQueue == null) {
			mQueue = new Vector<String>();
			getLocalStorageMsg(context.getApplicationContext(), mQueue);
		}
	}

	private void getLocalStorageMsg(Context context, Vector<String> queue) {
		if (mDatahelper == null) {
			mDatahelper = new DataStorageManager(context);
		}
		Cursor cursor = mDatahelper.queryDatabase();
		int count = cursor.getCount();
		for (int i = 0; i < count; i++) {
			cursor.moveToPosition(i);
			// Column 1 holds the message text.
			String msg = cursor.getString(1);
			if (msg != null) {
				queue.add(msg);
			}
		}
		cursor.close();
	}

	private void writeInLocalStorage(Context context, String msg) {
		if (mDatahelper == null) {
			mDatahelper = new DataStorageManager(context);
		}
		mDatahelper.insertDatabase(msg);
	}

	private void deleteInLocalStorage(Context context, String msg) {
		if (mDatahelper == null) {
			mDatahelper = new DataStorageManager(context);
		}
		mDatahelper.deleteDatabase(msg);
	}

	/**
	 * Deletes the packed entries from memory and from the database, and returns how many are left.
	 */
	private int removeMessage() {
		if (mQueue != null) {
			int count = mPosition;
			for (int i = 0; i < count; i++) {
				String msg = mQueue.remove(0);
				deleteInLocalStorage(mApplicaContext, msg);
			}
		}
		return mQueue != null ? mQueue.size() : 0;
	}

	/**
	 * Sorts messages from the queue head into three arrays by kind until the queue ends or at
	 * least 7168 characters are taken; the message that crosses the limit is still included.
	 * Example: two entries of 4000 characters are both taken, length reaches 8000, and mPosition
	 * becomes 2.
	 */
	private String getETMsg(Vector<String> queue) {
		String la = null;
		String ev = null;
		String te = null;
		int length = 0;
		int position = 0;
		int count = queue.size();
		while (true) {
			boolean stop = false;
			if (position >= count || length >= 7168) {// 7k
				stop = true;
			}
			if (stop) {
				// Each array is closed with the final flag set, including kinds that got no
				// message.
				la = RequstUtils.buildArrayMsg(la, null, null, true);
				ev = RequstUtils.buildArrayMsg(ev, null, null, true);
				te = RequstUtils.buildArrayMsg(te, null, null, true);
				break;
			}

			String msg = queue.get(position);
			length += msg.length();
			if (RequstUtils.isEvMsg(msg)) {
				ev = RequstUtils.buildArrayMsg(ev, "ev", msg, stop);
			} else if (RequstUtils.isTeMsg(msg)) {
				te = RequstUtils.buildArrayMsg(te, "te", msg, stop);
			} else {
				la = RequstUtils.buildArrayMsg(la, "la", msg, stop);
			}
			position++;
			mPosition = position;
		}

		return RequstUtils.buildETMsg(la, ev, te);
	}

	/**
	 * Play services are reached by reflection and every failure is caught, which leaves mTag at -1
	 * or mAid at null.
	 */
	private class AdvertisinIDTask extends AsyncTask<Context, String, String> {

		@Override
		protected String doInBackground(Context... params) {

			// The lookup runs only until an ID is found or Play services are found unavailable.
			if (mAid == null && mTag != -1) {

				if (mTag == 0) {
					Object object = null;
					try {
						Class<?> googlePlayServicesUtilClass = Class.forName("com.google.android.gms.common.GooglePlayServicesUtil");
						if (googlePlayServicesUtilClass != null) {
							Method method = googlePlayServicesUtilClass.getMethod("isGooglePlayServicesAvailable", Context.class);

							if (method != null) {
								object = method.invoke(googlePlayServicesUtilClass, params[0]);
							}
						}
					} catch (ClassNotFoundException e) {
					} catch (NoSuchMethodException e) {
					} catch (IllegalArgumentException e) {
					} catch (IllegalAccessException e) {
					} catch (InvocationTargetException e) {
					}
					if (object != null) {
						// A result of 0 from isGooglePlayServicesAvailable means success.
						if (object.toString().trim().equals("0")) {
							mTag = 1;
						} else {
							mTag = -1;
						}
					} else {
						mTag = -1;
					}
				}

				if (mTag != -1) {
					Object AdvertisingIdInfo = null;
					try {
						Class<?> AdvertisingIdClientClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
						if (AdvertisingIdClientClass != null) {
							Method method = AdvertisingIdClientClass.getMethod("getAdvertisingIdInfo", Context.class);

							if (method != null) {
								AdvertisingIdInfo = method.invoke(AdvertisingIdClientClass, params[0]);
							}
						}
					} catch (ClassNotFoundException e) {
					} catch (NoSuchMethodException e) {
					} catch (IllegalArgumentException e) {
					} catch (IllegalAccessException e) {
					} catch (InvocationTargetException e) {
					}
					if (AdvertisingIdInfo != null) {

						Class<?> AdvertisingIdInfoClass = AdvertisingIdInfo.getClass();
						try {
							Method method = AdvertisingIdInfoClass.getMethod("isLimitAdTrackingEnabled");
							Object isLimit = method.invoke(AdvertisingIdInfo);
							if (isLimit != null) {
								// The ID is read only when limit ad tracking is off.
								if (isLimit.toString().trim().equals("false")) {
									method = AdvertisingIdInfoClass.getMethod("getId");
									if (method != null) {
										mAid = (String) method.invoke(AdvertisingIdInfo);
									}
								}
							}
						} catch (NoSuchMethodException e) {
						} catch (IllegalArgumentException e) {
						} catch (IllegalAccessException e) {
						} catch (InvocationTargetException e) {
						}
					}
				}
			}

			return buildRequstMsg(params[0], isSendDeviceInfo, mAid);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// One WebView is created on first use and reused; its JavaScript bridge reports the
			// result to NCTrackingCallback.
			if (mWebView == null) {
				mWebView = new SybeNoWebView(mApplicaContext);
			}

			mWebView.loadUrl(result);

			RequstUtils.LOG_MSG(isDebug, "url:" + result);

		}
	}
}
