/*
 * Holds local notifications in a background service until each one's time has passed, then posts
 * it. SendNotificationService records the activity and the bundle key in static fields and starts
 * the service, and each start reaches onStart, which unpacks the message and passes it to PushMsg.
 * onCreate starts a thread that runs run(), which polls every two seconds and takes at most one
 * due message per pass from GetNextMsg for showNotification. PushMsg and GetNextMsg share m_Queue
 * under m_Lock, and onDestroy nulls the queue, which ends the polling loop.
 */
package com.weltador.game.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

@SuppressLint("NewApi")
public class NotificationService extends Service implements Runnable
{
	/**
	 * Bundle key for the message extra, set to the package name before startService so that
	 * onStart reads the extra with the same key.
	 */
	static String s_SerKey = null;
	static Activity s_Act = null;
	static int s_IconID = 0;
	/**
	 * Countdown for the "alive.." heartbeat: starting at 0 it logs at once, then once every 50
	 * passes, which at 2000 ms per pass is about every 100 seconds.
	 */
	static int s_LogCount = 0;

	private ReentrantLock m_Lock = new ReentrantLock();
	/**
	 * Volatile so the polling thread sees the null written by onDestroy and leaves its loop.
	 */
	private volatile ArrayList<NotificationMessage> m_Queue = new ArrayList<NotificationMessage>();
	
	public NotificationService()
	{}
	
	public NotificationService(Context tContext)
	{}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// The default Service implementation forwards to onStart, which is where the message is
		// queued.
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		// onCreate runs once per service instance, so there is one polling thread, and it reads
		// the queue while later starts push into it.
		Thread tThread = new Thread(this);
		tThread.start();
	}
	
	public void onStart(Intent i, int startId)
	{
		if (i != null)
		{
			Bundle b = i.getExtras();
			NotificationMessage Msg = (NotificationMessage) b.getSerializable(s_SerKey);
			PushMsg(Msg);
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		m_Queue = null;
	}

	@Override
	public void run()
	{
		try
		{
			// 轮询队列，显示到期的通知
			while (m_Queue != null)
			{
				NotificationMessage tMsg = GetNextMsg();
				if (tMsg != null)
				{
					try
					{
						showNotification(tMsg);
					} catch (Exception e)
					{
						System.out.println("show:" + e.toString());
					}
				}
				if (s_LogCount == 0)
				{
					System.out.println("alive..");
					s_LogCount = 50;
				}

				s_LogCount--;
				// A message due at time T appears on the first pass after T, up to about two
				// seconds late, and since only one message leaves per pass, three due messages
				// take three passes.
				Thread.sleep(2000);
			}
		}
		catch (Exception e)
		{
			System.out.println("run:" + e.toString());
		}
	}

	
	public void PushMsg(NotificationMessage msg)
	{
		if (m_Queue == null)
			return;
		
		m_Lock.lock();
		try
		{
			if (msg == null)
			{
				System.out.println("msgNull");
			}else if (msg.getSpecialID() == -1)
			{
				// 清空所有队列
				m_Queue.clear();
			}else
			{
				// A remove-only message first drops every queued entry with the same ID, walking
				// backwards so removals don't shift indices not yet visited, and is then queued
				// itself; GetNextMsg discards it without showing it once its time passes.
				if (msg.isRemoveOnly())
				{
					// 删除同一ID的待显示通知
					for (int i = m_Queue.size() - 1; i >= 0; --i)
						if (m_Queue.get(i).getSpecialID() == msg.getSpecialID())
							removeMsgSafely(i);
				}
				m_Queue.add(msg);
			}
		} catch (Exception ex)
		{
			System.out.println("Err PushMsg:" + ex.toString());
		}
		finally
		{
			m_Lock.unlock();
		}
	}
	
	public NotificationMessage GetNextMsg()
	{
		if (m_Queue == null)
			return null;
		
		NotificationMessage nextMsg = null;
		m_Lock.lock();
		try
		{
			long nowTime = System.currentTimeMillis();
			
			for (int i = 0; i < m_Queue.size(); ++i)
			{
				NotificationMessage msg = m_Queue.get(i);
				// Takes the first due entry in insertion order, not the one with the earliest
				// time.
				if (msg.getTime() < nowTime)	// 到了显示时间
				{
					// 只删除，不显示
					if (!msg.isRemoveOnly())
						nextMsg = msg;
					
					removeMsgSafely(i);
					break;
				}
			}
		} catch (Exception ex)
		{
			System.out.println("Err GetNextMsg:" + ex.toString());
		}
		finally
		{
			m_Lock.unlock();
		}
		return nextMsg;
	}
	
	/**需要在锁内使用**/
	private void removeMsgSafely(int index)
	{
		try {
			if (m_Queue != null && index < m_Queue.size())
				m_Queue.remove(index);
		} catch (Exception e) {
			System.out.println("err removeMsgSafely" + e.toString());
		}
	}
	
	
	public void showNotification(NotificationMessage tMsg)
	{
		//自定义跳转实现
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), s_Act.getClass());
		// Tapping the notification reopens the activity class recorded in s_Act.
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 0);		

		NotificationManager tNotifyManager = (NotificationManager) s_Act.getSystemService(Activity.NOTIFICATION_SERVICE);
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			NotificationCompat.Builder notification = new NotificationCompat.Builder(s_Act);
			notification.setAutoCancel(true)
					.setContentTitle(tMsg.getTitle())
					.setContentText(tMsg.getMsg())
					.setContentIntent(pIntent)
					.setSmallIcon(tMsg.getIconID())
					.setWhen(tMsg.getTime())
					.setTicker(tMsg.getTitle());
					
			//发动通知 
			tNotifyManager.notify(1024, notification.build());
		}
		else
		{
			Notification.Builder notify = new Notification.Builder(s_Act);
			notify = notify.setAutoCancel(true)
				.setContentTitle(tMsg.getTitle())
				.setContentText(tMsg.getMsg())
				.setContentIntent(pIntent)
				.setSmallIcon(tMsg.getIconID())
				.setWhen(tMsg.getTime())
				.setTicker(tMsg.getTitle());
				
			//发动通知 
			tNotifyManager.notify(1024, notify.build());
		}
		
		System.out.println("msg:" + tMsg.getMsg());
	}
	
	/**调用服务*/
	public static void SendNotificationService(Activity tAct, NotificationMessage tMsg)
	{
		s_Act = tAct;
		Intent intent = new Intent();
		intent.setClass(tAct, NotificationService.class);
		try
		{
			// A null message stops the service, and onDestroy then drops the whole queue.
			if (tMsg == null)
				tAct.stopService(intent);
			else
			{
				s_SerKey = ActivityTools.GetPackageName();
				Bundle bundle = new Bundle();
				bundle.putSerializable(s_SerKey, tMsg);
				intent.putExtras(bundle);

				tAct.startService(intent);
			}
		} catch (Exception ex)
		{
			System.out.println("------------- Error: "+ ex.toString());
		}
	}
}
