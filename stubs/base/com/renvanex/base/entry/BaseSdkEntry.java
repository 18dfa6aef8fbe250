/*
 * Stand-in for the base SDK's BaseSdkEntry (com.renvanex.base), which is not
 * available here: the host app's environment, read from its manifest
 * meta-data (TD_APP_ID, TD_AREA_ID, TD_CHANNEL_ID, TD_PRODUCT_ID) and from
 * its PackageInfo (version code and name).
 */
package com.renvanex.base.entry;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class BaseSdkEntry {

	public static Environment getEnvironment(Context context) throws Exception {
		PackageManager manager = context.getPackageManager();
		Bundle metaData = manager.getApplicationInfo(context.getPackageName(),
				PackageManager.GET_META_DATA).metaData;
		PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
		Environment environment = new Environment();
		if (metaData != null) {
			environment.appId = valueOf(metaData.get("TD_APP_ID"));
			environment.areaId = valueOf(metaData.get("TD_AREA_ID"));
			environment.channelId = valueOf(metaData.get("TD_CHANNEL_ID"));
			environment.productId = valueOf(metaData.get("TD_PRODUCT_ID"));
		}
		environment.verCode = String.valueOf(info.versionCode);
		environment.verName = info.versionName;
		return environment;
	}

	private static String valueOf(Object value) {
		return value == null ? null : String.valueOf(value);
	}

	public static class Environment {

		private String appId;

		private String areaId;

		private String channelId;

		private String productId;

		private String verCode;

		private String verName;

		public String getAppId() {
			return appId;
		}

		public String getAreaId() {
			return areaId;
		}

		public String getChannelId() {
			return channelId;
		}

		public String getProductId() {
			return productId;
		}

		public String getVerCode() {
			return verCode;
		}

		public String getVerName() {
			return verName;
		}

	}

}
