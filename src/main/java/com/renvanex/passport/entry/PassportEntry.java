/*
 * Static entry point for account operations. Each public method gets an action from
 * `ActionFactory` by a numeric type, passes its arguments through `prepare`, attaches a
 * `ResultObserver` that turns the raw result into the listener's callback, and calls `execute`.
 * `bindMobile` and `queryAccountsByMobile` first validate an SMS code and start their second
 * action only from the success callback. Email registration first fetches an image captcha. Both
 * registration paths report start, success and failure through `RegisterReporter`. `init` must be
 * called first because request parameters come from `EntryInfo`.
 */
package com.renvanex.passport.entry;

import android.content.Context;
import android.text.TextUtils;

import com.renvanex.passport.OnBindListener;
import com.renvanex.passport.OnChangePasswordListener;
import com.renvanex.passport.OnCheckAccountExistListener;
import com.renvanex.passport.OnGetImageCaptchaListener;
import com.renvanex.passport.OnGetSmsCaptchaListener;
import com.renvanex.passport.OnQueryAccountListener;
import com.renvanex.passport.OnQueryBindedListener;
import com.renvanex.passport.OnRegisterListener;
import com.renvanex.passport.OnUnbindListener;
import com.renvanex.passport.OnValidateLoginResultListener;
import com.renvanex.passport.OnValidateSmsCaptchListener;
import com.renvanex.passport.SecurityInfo;
import com.renvanex.passport.UserInfo;
import com.renvanex.passport.action.ActionFactory;
import com.renvanex.passport.action.BaseAction;
import com.renvanex.passport.action.RegisterAction;
import com.renvanex.passport.action.ResultObserver;
import com.renvanex.passport.report.RegisterReporter;

import java.util.List;

public class PassportEntry {
	/**
	 * Shared by the bind wrappers, which use type 1 for email and 0 for mobile. The prepared
	 * arguments are, in order: type, user id, account, password.
	 */
	private static void bind(final Context context,
			final OnBindListener listener, final String userId, String account,
			String password, int bindType) {
		BaseAction action = ActionFactory.createAction(context, 2);
		action.addObserver(new ResultObserver(action, listener));
		action.prepare(bindType, userId, account, password);
		action.execute();
	}

	public static void bindEmail(Context context, OnBindListener listener,
			String userId, String email, String password) {
		bind(context, listener, userId, email, password, 1);
	}

	/**
	 * The SMS code is only checked here and is never sent to the bind action. A failed check goes
	 * straight to the listener and no bind is attempted.
	 */
	public static void bindMobile(final Context context,
			final OnBindListener listener, final String userId,
			final String mobile, String validateCode, final String password) {
		validateSmsCaptch(context, new OnValidateSmsCaptchListener() {
			@Override
			public void onFailure(int errorCode, String msg) {
				listener.onFailure(errorCode, msg);
			}

			@Override
			public void onSuccess() {
				bind(context, listener, userId, mobile, password, 0);
			}

		}, mobile, validateCode);
	}

	public static void changePassword(Context context,
			final OnChangePasswordListener listener, String userId,
			String oldPass, String newPass) {
		BaseAction action = ActionFactory.createAction(context, 15);
		action.prepare(userId, oldPass, newPass);
		// The result object is dropped and the listener gets a bare `onSuccess`. Unlike the other
		// overrides, this one has no null check on the listener.
		action.addObserver(new ResultObserver(action, listener) {
			@Override
			public void notifySuccess(final Object result) {
				listener.onSuccess();
			}
		});
		action.execute();
	}

	public static void checkAccountExist(Context context,
			final OnCheckAccountExistListener listener, String account) {
		BaseAction action = ActionFactory.createAction(context, 13);
		action.prepare(new Object[] { account });
		action.addObserver(new ResultObserver(action, listener) {
			@Override
			public void notifySuccess(final Object result) {
				if (listener != null) {
					// The result is expected as an array whose first element is the exists flag
					// and whose second is a string passed through unchanged.
					Object[] resultArr = (Object[]) result;
					listener.onSuccess(asBoolean(resultArr[0]),
							stringOf(resultArr[1]));
				}
			}
		});
		action.execute();
	}

	public static void getImageCaptcha(Context context,
			final OnGetImageCaptchaListener listener) {
		BaseAction action = ActionFactory.createAction(context, 12);
		action.prepare();
		action.addObserver(new ResultObserver(action, listener) {
			@Override
			public void notifySuccess(final Object result) {
				if (listener != null) {
					// Element 0 is the captcha key, 1 says whether a code must be entered, and 2
					// is the image data.
					Object[] resultData = (Object[]) result;
					listener.onSuccess(stringOf(resultData[0]),
							asBoolean(resultData[1]),
							stringOf(resultData[2]));
				}
			}
		});
		action.execute();
	}

	public static void getSmsCaptcha(Context context,
			final OnGetSmsCaptchaListener listener, String account,
			Boolean isReal) {
		BaseAction action = ActionFactory.createAction(context, 5);
		action.prepare(account, isReal);
		action.addObserver(new ResultObserver(action, listener) {
			@Override
			public void notifySuccess(final Object result) {
				// A null listener throws here on success because there is no null check.
				listener.onSuccess((String) result);
			}
		});
		action.execute();
	}

	/**
	 * Must run before any other call so that app id, area id and the reporting flag are loaded.
	 */
	public static void init(Context context) {
		EntryInfo.init(context);
	}

	public static void queryAccountsByMobile(final Context context,
			final OnQueryAccountListener listener, final String mobile,
			String code) {
		validateSmsCaptch(context, new OnValidateSmsCaptchListener() {
			@Override
			public void onFailure(int errorCode, String msg) {
				listener.onFailure(errorCode, msg);
			}

			@Override
			public void onSuccess() {
				// Runs only after the SMS code for this mobile number has been accepted. The
				// lookup then sends just the mobile number.
				BaseAction action = ActionFactory.createAction(context, 14);
				action.prepare(new Object[] { mobile });
				action.addObserver(new ResultObserver(action, listener) {
					@Override
					public void notifySuccess(final Object result) {
						// The result is cast to a raw `List` without checking its element type.
						listener.onSuccess((List) result);
					}
				});
				action.execute();
			}
		}, mobile, code);
	}

	private static void queryBinded(Context context,
			final OnQueryBindedListener listener, String account, int accountType) {
		BaseAction action = ActionFactory.createAction(context, 4);
		// The arguments are account type (0 for mobile, 1 for email) first, then the account.
		action.prepare(new Object[] { accountType, account });
		action.addObserver(new ResultObserver(action, listener) {
			@Override
			public void notifySuccess(final Object result) {
				if (listener != null) {
					listener.onSuccess((SecurityInfo) result);
				}
			}
		});
		action.execute();
	}

	public static void queryBindedEmail(Context context,
			OnQueryBindedListener listener, String email) {
		queryBinded(context, listener, email, 1);
	}

	public static void queryBindedMobile(Context context,
			OnQueryBindedListener listener, String mobile) {
		queryBinded(context, listener, mobile, 0);
	}

	public static void register(final Context context,
			final OnRegisterListener listener) {
		// Quick registration has no user name yet, so the start event carries null and the success
		// event uses the name returned by the server.
		RegisterReporter.reportRegisterStart(context, null, "quickReg");
		BaseAction register = ActionFactory.createAction(context, 11);
		register.prepare(new Object[] { RegisterAction.MOBILE_REGISTER });
		register.addObserver(new ResultObserver(register, listener) {
			@Override
			public void notifyFailure(int errorCode, String errorMsg) {
				RegisterReporter.reportRegisterFailure(context, null,
						"quickReg", errorCode, errorMsg);
				// Calling super keeps the base observer's forwarding of the failure to the
				// listener, in addition to the report above.
				super.notifyFailure(errorCode, errorMsg);
			}

			@Override
			public void notifySuccess(Object result) {
				// The result must be a `String` array of at least three entries. Entry 1 is both
				// the reported user name and the listener's second argument.
				String[] data = (String[]) result;
				RegisterReporter.reportRegisterSuccess(context, data[1],
						"quickReg");
				listener.onSuccess(data[0], data[1], data[2]);
			}
		});
		register.execute();
	}

	/**
	 * Reports the start itself and then asks for an image captcha. If the server demands a code,
	 * it fails with 800 so the caller can use the overload that takes a captcha key and code.
	 * Otherwise it registers with the key and a null code.
	 */
	public static void register(final Context context,
			final OnRegisterListener listener, final String email,
			final String password) {
		RegisterReporter.reportRegisterStart(context, email, "normal");
		getImageCaptcha(context, new OnGetImageCaptchaListener() {
			@Override
			public void onFailure(int errorCode, String errorMsg) {
				// 获取验证码失败
				RegisterReporter.reportRegisterFailure(context, email,
						"normal", errorCode, errorMsg);
				listener.onFailure(errorCode, errorMsg);
			}

			@SuppressWarnings("synthetic-access")
			@Override
			public void onSuccess(String capthcKey, boolean validateFlag,
					String imgCaptch) {
				if (validateFlag) {// 出现验证码
					listener.onFailure(800, "regist need validateCode, please use the other method");
				} else {// 普通注册
					register(context, listener, email, password, capthcKey,
							null);
				}
			}
		});
	}

	public static void register(final Context context,
			final OnRegisterListener listener, final String email,
			final String password, String captchKey, String validateCode) {
		// A null code means the call came from the overload above, which already reported the
		// start. Skipping it here avoids reporting the start twice.
		if (validateCode != null) {// register with validateCode
			RegisterReporter.reportRegisterStart(context, email,
					"normal");
		}
		BaseAction register = ActionFactory.createAction(context, 11);
		register.prepare(new Object[] { RegisterAction.USERNAME_REGISTER,
				email, password, captchKey, validateCode });
		register.addObserver(new ResultObserver(register, listener) {
			@Override
			public void notifySuccess(Object result) {
				if (listener != null) {
					String[] data = (String[]) result;
					RegisterReporter.reportRegisterSuccess(context, email,
							"normal");
					// Only entry 0 of the server result is used. The email and password handed to
					// the listener are the caller's own values.
					listener.onSuccess(data[0], email, password);
				}
			}

			@Override
			public void notifyFailure(int errorCode, String errorMsg) {
				RegisterReporter.reportRegisterFailure(context, email,
						"normal", errorCode, errorMsg);
				super.notifyFailure(errorCode, errorMsg);
			}
		});
		register.execute();
	}

	private static void unbind(Context context,
			OnUnbindListener listener, String userId, String account, int unbindType) {
		BaseAction action = ActionFactory.createAction(context, 3);
		action.addObserver(new ResultObserver(action, listener));
		action.prepare(unbindType, userId, account);
		action.execute();
	}

	public static void unbindEmail(Context context,
			OnUnbindListener listener, String uid, String email) {
		unbind(context, listener, uid, email, 1);
	}

	public static void unbindMobile(Context context,
			OnUnbindListener listener, String uid, String mobile) {
		unbind(context, listener, uid, mobile, 0);
	}

	public static void validateLoginResult(Context context,
			final OnValidateLoginResultListener listener, String ticket, int customSecurityLevel) {
		// Type 1 is the type `ValidateLoginRequest` passes to its base constructor. That class
		// returns a `UserInfo`, which matches the cast below.
		BaseAction action = ActionFactory.createAction(context, 1);
		action.prepare(new Object[] { ticket,
				customSecurityLevel });
		action.addObserver(new ResultObserver(action, listener) {

			@Override
			public void notifySuccess(final Object result) {
				if (listener != null) {
					listener.onSuccess((UserInfo) result);
				}
			}
		});
		action.execute();
	}
	
	public static void validateSmsCaptch(Context context, final OnValidateSmsCaptchListener listener, final String phone, String validateCode) {
		// Type 6 is the type `SmsCaptchaValidateRequest` passes to its base constructor. That
		// class reports `String.valueOf` of its first argument as the result. The phone is
		// therefore sent as the ticket, and a null phone becomes "null", which fails the
		// comparison below.
		final BaseAction action = ActionFactory.createAction(context, 6);
		action.prepare(new Object[] { phone,
				validateCode });
		// No listener is given to the base observer. Both callbacks are overridden and call this
		// method's listener directly.
		action.addObserver(new ResultObserver(action) {

			@Override
			public void notifySuccess(final Object result) {
				if (result.equals(phone)) {
					listener.onSuccess();
				} else {
					// A mismatch between the returned ticket and the phone is reported with the
					// action's base error code and a fixed message saying the phone numbers
					// differ.
					listener.onFailure(action.getErrorCodeBase(), "手机号码不一致");
				}
			}

			@Override
			public void notifyFailure(int errorCode, String errorMsg) {
				// An empty or null server message is replaced with a fixed message saying the code
				// has expired, so the listener always gets some text.
				if (TextUtils.isEmpty(errorMsg)) {
					errorMsg = "验证码已失效";
				}
				listener.onFailure(errorCode, errorMsg);
			}
		});
		action.execute();
	}
}
