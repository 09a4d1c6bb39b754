/*
 * Gives one lazily created handle to the private property preferences file, storing and reading
 * only string values by key.
 */
package com.cytaren.app.model.data.share;

import android.content.Context;
import android.content.SharedPreferences;

import com.cytaren.app.CytarenApplication;

public class ShareProperty {
	private static ShareProperty shareProperty;
	private SharedPreferences preferences;

	private ShareProperty() {
		preferences = CytarenApplication.getContext().getSharedPreferences(
				ShareData.share_property, Context.MODE_PRIVATE);
	}

	public static ShareProperty getInstance() {
		// The outer test skips locking once the instance exists. The inner test stops two threads
		// that both saw null from building two instances.
		if (shareProperty == null) {
			synchronized (ShareProperty.class) {
				if (shareProperty == null) {
					shareProperty = new ShareProperty();
				}
			}
		}
		return shareProperty;
	}

	public String getProperty(String key) {
		// Returns null when the key is missing.
		return preferences.getString(key, null);
	}

	public void setProperty(String key, String str) {
		// commit writes the value before returning rather than in the background.
		preferences.edit().putString(key, str).commit();
	}

	public void clearProperty() {
		preferences.edit().clear().commit();
	}
}
