/*
 * Static holder for environment values the passport requests and reporters read, such as app id,
 * area id, channel and version. `init` copies them from `BaseSdkEntry`'s environment and reads one
 * flag from the app's manifest meta-data. It must run, through `PassportEntry.init`, before any
 * request is prepared. Until then the getters return null and the flag is false.
 */
package com.renvanex.passport.entry;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.renvanex.base.entry.BaseSdkEntry;

public class EntryInfo {
	private static String appId;
	private static String areaId;
	private static String channelId;
	private static String productId;
	private static String versionCode;
	private static String versionName;
	/**
	 * Set only by `init`. `RegisterReporter` checks it before sending each registration event.
	 */
	private static boolean disableAutoSendGamePoint;

	public static String getAppId() {
		return appId;
	}

	public static String getAreaId() {
		return areaId;
	}

	public static String getChannelId() {
		return channelId;
	}

	/**
	 * Returns null when the bundle is null or lacks the key. Otherwise it applies `String.valueOf`
	 * to the stored value, so a boolean meta-data entry of true becomes "true".
	 */
	private static String getMetaDataValue(Bundle metaData, String key) {
		if (metaData != null && metaData.containsKey(key)) {
			return String.valueOf(metaData.get(key));
		} else {
			return null;
		}
	}

	public static String getProductId() {
		return productId;
	}

	public static String getVersionCode() {
		return versionCode;
	}

	public static String getVersionName() {
		return versionName;
	}

	public static void init(Context context) {
		try {
			appId = BaseSdkEntry.getEnvironment(context).getAppId();
			areaId = BaseSdkEntry.getEnvironment(context).getAreaId();
			channelId = BaseSdkEntry.getEnvironment(context).getChannelId();
			productId = BaseSdkEntry.getEnvironment(context).getProductId();
			versionCode = BaseSdkEntry.getEnvironment(context).getVerCode();
			versionName = BaseSdkEntry.getEnvironment(context).getVerName();

			// 是否禁止发送gamepoint
			String packgeName = context.getPackageName();
			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(packgeName,
							PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			String metaValue = getMetaDataValue(metaData,
					"TD_DISABLE_AUTO_SEND_GP");
			// Only the exact lowercase string "true" disables sending. "TRUE", "1" or an absent
			// key all leave sending enabled.
			if ("true".equals(metaValue)) {
				disableAutoSendGamePoint = true;
			} else {
				disableAutoSendGamePoint = false;
			}
			Log.d("Passport", "disable auto send game point "
					+ disableAutoSendGamePoint);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isDisableAutoSendGamePoint() {
		return disableAutoSendGamePoint;
	}
}
