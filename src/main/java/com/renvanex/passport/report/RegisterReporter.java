/*
 * Sends registration events to `GameEvent.onRegister`: type 1 for start, 0 for success and -1 for
 * failure. Each event carries the user type ("quickReg" or "normal" from `PassportEntry`) and the
 * user name. Every event is skipped when `EntryInfo`'s manifest flag disables automatic sending,
 * so `EntryInfo.init` decides whether anything is reported.
 */
package com.renvanex.passport.report;

import android.content.Context;

import com.renvanex.base.GameEvent;
import com.renvanex.passport.entry.EntryInfo;

public class RegisterReporter {
	public static void reportRegisterStart(Context context, String userName,
			String userType) {
		if (!EntryInfo.isDisableAutoSendGamePoint()) {
			GameEvent.RegisterInfo info = new GameEvent.RegisterInfo();
			info.type = 1;
			info.userType = userType;
			info.userName = userName;
			GameEvent.onRegister(context, info);
		}
	}

	public static void reportRegisterFailure(Context context, String userName,
			String userType, int errorCode, String message) {
		if (!EntryInfo.isDisableAutoSendGamePoint()) {
			GameEvent.RegisterInfo info = new GameEvent.RegisterInfo();
			// Only type, user type and user name are set on the event. The error code and message
			// are not copied into it.
			info.type = -1;
			info.userType = userType;
			info.userName = userName;
			GameEvent.onRegister(context, info);
		}
	}

	public static void reportRegisterSuccess(Context context, String userName,
			String userType) {
		if (!EntryInfo.isDisableAutoSendGamePoint()) {
			GameEvent.RegisterInfo info = new GameEvent.RegisterInfo();
			info.type = 0;
			info.userType = userType;
			info.userName = userName;
			GameEvent.onRegister(context, info);
		}
	}

}
