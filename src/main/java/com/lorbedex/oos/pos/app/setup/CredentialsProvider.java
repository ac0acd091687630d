/*
 * Keeps the credentials behind CredentialsDao in a private SharedPreferences file. Every method
 * reopens the file through getPreferences, and setters write synchronously with commit. Getters
 * return null when nothing has been stored yet. Setters reject null with a NullPointerException
 * before touching the file.
 */
package com.lorbedex.oos.pos.app.setup;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorbedex.oos.pos.persist.common.CredentialsDao;

public class CredentialsProvider implements CredentialsDao {

	private static final String TENANT_ID = "tenantId";
	private static final String AUTH_KEY = "authKey";
	private static final String PREFERENCE_NAME = "credentials";
	
	private Context context;
	
	public CredentialsProvider(Context context) {
		this.context = context;
	}

	/**
	 * Opened anew on each call rather than cached, so reads always see the latest committed
	 * values.
	 */
	private SharedPreferences getPreferences() {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}
	
	@Override
	public String getUsername() {
		// The null default means a device with no stored credentials gets null, not an empty
		// string.
		return getPreferences().getString(TENANT_ID, null);
	}

	@Override
	public String getPassword() {
		return getPreferences().getString(AUTH_KEY, null);
	}

	@Override
	public void setUsername(String username) {
		if (username == null) {
			throw new NullPointerException("authKey cannot be null!");
		}
		getPreferences().edit().putString(AUTH_KEY, username).commit();
	}

	@Override
	public void setPassword(String password) {
		if (password == null) {
			throw new NullPointerException("tenantId cannot be null!");
		}
		getPreferences().edit().putString(TENANT_ID, password).commit();
	}

}
