/*
 * Stand-in for the base SDK's GameEvent (com.renvanex.base), which is not
 * available here: instead of sending game-point events, it logs each one
 * under the tag "GameEvent".
 */
package com.renvanex.base;

import android.content.Context;
import android.util.Log;

public class GameEvent {

	public static class RegisterInfo {

		public int type;

		public String userType;

		public String userName;

	}

	public static void onRegister(Context context, RegisterInfo info) {
		Log.i("GameEvent", "register type=" + info.type + " userType="
				+ info.userType + " userName=" + info.userName);
	}

}
