/*
 * Stores the signed-in user, a channel id and a guide flag in one private SharedPreferences file,
 * held by a single shared instance. The instance registers itself as a listener on that file, so a
 * committed change to the user or channel key calls into DriveApplication through userInfoChanged
 * or bindChannelId. Writes use commit, which blocks until the value is written.
 */
package com.zenneza.c12student.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zenneza.c12student.DriveApplication;
import com.zenneza.c12student.data.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class PreferencesSetting implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * prefs file name
	 */
	public static final String PREFS_NAME = "zenneza.prefsfile";
	
	public static final String KEY_USER_INFO = "user_info";
	public static final String KEY_CHANNEL_ID = "channel_id";
	
	public static final String KEY_GUIDE = "guide";

	private Context mContext = null;
	private SharedPreferences mSharedPreferences = null;
	/**
	 * Created lazily by either getInstance; it is public, so other code can read it directly.
	 */
	public static PreferencesSetting pThis = null;

	private DriveApplication mApplication = null;

	public static PreferencesSetting getInstance(Context context) {
		if (pThis == null) {
			synchronized (PreferencesSetting.class) {
				// Checked again under the lock so that two threads passing the outer check
				// together build only one instance.
				if (pThis == null) {
					pThis = new PreferencesSetting(context);
				}
			}
		}
		return pThis;
	}

	public static PreferencesSetting getInstance() {
		if (pThis == null) {
			// Not synchronized, and takes DriveApplication.getApplication() as the Context.
			pThis = new PreferencesSetting(DriveApplication.getApplication());
		}
		return pThis;
	}

	private PreferencesSetting(Context context) {
		mContext = context;
		mSharedPreferences = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// From here on, commits to this file, including those made below, reach
		// onSharedPreferenceChanged.
		mSharedPreferences.registerOnSharedPreferenceChangeListener(this);
	}

	private SharedPreferences getSharedPreferences() {
		return mSharedPreferences;
	}
	
	public boolean saveUserInfo(UserInfo userInfo){
		boolean ret = false;
		try {
			SharedPreferences preferences = getSharedPreferences();
			SharedPreferences.Editor editor = preferences.edit();
			String userInfoStr = UserInfo.encodeToJSON(userInfo);
			editor.putString(KEY_USER_INFO, userInfoStr);
			// commit gives false if the write fails; a JSONException while encoding also leaves
			// ret false and the stored value unchanged.
			ret = editor.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return ret;
	}

	public UserInfo getUserInfo() {
		UserInfo userInfo = null;
		try {
			String userInfoJsonStr = getSharedPreferences().getString(KEY_USER_INFO, "");
			// An empty string means nothing was saved and gives null; a stored string that fails
			// to parse also gives null.
			if(!TextUtils.isEmpty(userInfoJsonStr)){
				JSONObject json = new JSONObject(userInfoJsonStr);
				userInfo = UserInfo.decodeWithJSON(json,json);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return userInfo;
	}

	public String getChannelId() {
		return getSharedPreferences().getString(KEY_CHANNEL_ID, "");
	}

	public void setChannelId(String channelId) {
		SharedPreferences preferences = getSharedPreferences();
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(KEY_CHANNEL_ID, channelId);
		editor.commit();
	}

	public boolean isShowGuide() {
		// Defaults to true, so the guide shows until setShowGuide(false) is stored.
		return getSharedPreferences().getBoolean(KEY_GUIDE, true);
	}

	public void setShowGuide(boolean isShow) {
		SharedPreferences preferences = getSharedPreferences();
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(KEY_GUIDE, isShow);
		editor.commit();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if(mApplication == null){
			// Fetched on the first callback rather than in the constructor.
			mApplication = DriveApplication.getApplication();
		}
		if (KEY_USER_INFO.equals(key)) {
			mApplication.userInfoChanged();
		} else if (KEY_CHANNEL_ID.equals(key)) {
			mApplication.bindChannelId();
		}
	}

}
