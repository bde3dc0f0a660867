/*
 * Looks up app resources by type and name at run time; an unknown name gives identifier 0, and
 * getString then throws.
 */
package com.lansavel.gamesdk;

import android.content.Context;

public class GameResource {

	public static String getStringResourceByName(Context context, String name) {
		return context.getString(getIdByName(context, "string", name));
	}

	public static int getIdByName(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
