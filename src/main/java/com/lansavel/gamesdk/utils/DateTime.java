/*
 * Parses text of the form yyyy-MM-dd HH:mm:ss, in the default time zone, into epoch milliseconds.
 */
package com.lansavel.gamesdk.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class DateTime {

	public static long getLongTime(String time) throws ParseException {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
	}
}
