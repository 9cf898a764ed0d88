/*
 * Writes one string and one integer into the given preferences in a single synchronous commit. The
 * context argument is not used.
 */
package com.galdador.my.acc.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtils
{
	public static void savePreferences(Context ctx,String key,String value,String keyposition,int position,SharedPreferences pref)
	{
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, value);
		editor.putInt(keyposition, position);
		editor.commit();
		
	}
	
}
