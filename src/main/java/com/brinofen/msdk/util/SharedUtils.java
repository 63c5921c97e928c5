/*
 * Wraps one SharedPreferences file chosen by openShared. Until it succeeds, every accessor returns
 * false, the default or null. Strings are written synchronously with commit.
 */
package com.brinofen.msdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/* @function
 *   Sharedreference
 */
public class SharedUtils {

	/**
	 * Null until openShared succeeds; a later openShared switches to the new file.
	 */
	private SharedPreferences m_Shared;
	
	public boolean openShared(Context ctx, String sharedname) {
		
		if (ctx == null || sharedname == null || sharedname.isEmpty()) {
			return false;
		}

		try {
		    m_Shared = ctx.getSharedPreferences(sharedname, Context.MODE_PRIVATE);
		    if (m_Shared == null) {
		        return false;
		    }
		} catch (Exception ex) {
			ex.printStackTrace();
		    return false;
		}
		
		return true;
	}
	
	public boolean has(String key) {
		if (m_Shared == null || key == null) {
			return false;
		}
		
        return m_Shared.contains(key);
	}

	public boolean putString(String key, String value) {
		if (m_Shared == null || key == null) {
			return false;
		}
		
        final SharedPreferences.Editor ed = m_Shared.edit();
        // In SharedPreferences, putting a null value removes the key.
        ed.putString(key, value);
        // The result of commit is ignored, so true only means the edit was issued.
        ed.commit();
        
		return true;
	}
	
	public String getString(String key, String defvalue) {
		if (m_Shared == null || key == null) {
			return defvalue;
		}

		return m_Shared.getString(key, defvalue);
	}
	
	/**
	 * Returns every entry of any type, not just strings.
	 */
	public Map<String, ?> getString() {
		if (m_Shared == null) {
			return null;
		}

		return m_Shared.getAll();
	}
}
