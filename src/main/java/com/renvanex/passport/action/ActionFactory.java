/*
 * Turns a numeric action id into a new action bound to the given context and returns it cast to
 * whatever type the caller assigns it to.
 */
package com.renvanex.passport.action;

import android.content.Context;

public class ActionFactory {

	public static <T> T createAction(Context context, int actionId) {
		BaseAction action = null;
		switch (actionId) {
		case 1:
			action = new ValidateLoginRequest(context);
			break;
		case 2:
			action = new BindAction(context);
			break;
		case 3:
			action = new UnbindAction(context);
			break;
		case 4:
			action = new SecurityInfoAction(context);
			break;
		case 5:
			action = new SendCodeAction(context);
			break;
			case 6:
				action = new SmsCaptchaValidateRequest(context);
				break;
		case 11:
			action = new RegisterAction(context);
			break;
		case 12:
			action = new ValidateCodeAction(context);
			break;
		case 13:
			action = new UsernameExistenceAction(context);
			break;
		case 14:
			action = new QueryAccountsAction(context);
			break;
		case 15:
			action = new ModifyPasswordAction(context);
			break;
		}
		// An id with no case, such as 7 or 16, leaves action null, so null is returned. The cast
		// is unchecked, so a wrong target type fails only at the caller's assignment.
		return (T) action;
	}

}
