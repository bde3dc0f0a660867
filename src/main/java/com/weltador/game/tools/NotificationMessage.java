/*
 * A plain value object: a constructor sets its fields once, and after that they are only read
 * through getters.
 */
package com.weltador.game.tools;

import java.io.Serializable;

/** A timed notification for NotificationService, or a remove-only message for its queue. */
public class NotificationMessage implements Serializable
{
	/**
	 * A fixed serialVersionUID keeps serialized messages readable across builds while the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private int m_SpecialID;
	private String m_Title;
	private String m_Msg;
	private long m_Time;
	private int m_IconID;
	private boolean m_RemoveOnly;

	public NotificationMessage(int specialID, String title, String msg, long time, int iconID)
	{
		m_SpecialID = specialID;
		m_Title = title;
		m_Msg = msg;
		m_Time = time;
		m_IconID = iconID;
	}

	/**
	 * Title and message stay null, and time and icon stay 0; only the ID and the remove-only flag
	 * are set.
	 */
	public NotificationMessage(int specialID)
	{
		m_SpecialID = specialID;
		m_RemoveOnly = true;
	}

	public int getSpecialID() { return m_SpecialID; }

	public String getTitle() { return m_Title; }

	public String getMsg() { return m_Msg; }

	public long getTime() { return m_Time; }

	public int getIconID() { return m_IconID; }

	public boolean isRemoveOnly() { return m_RemoveOnly; }
}
