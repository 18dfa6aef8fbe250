/*
 * Test listener that implements every callback interface, so one object fits any PassportEntry
 * call. Each callback adds its arguments to one list and releases a one-shot latch. await() blocks
 * up to 30 seconds for that latch and fails the test if it stays shut. An instance serves one
 * call: once the latch is open it stays open, and a second callback appends to the same list.
 */
package com.renvanex.passport;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** A host app's listener of every kind: keeps what it is handed, for await(). */
public class Listener implements OnBindListener, OnUnbindListener,
		OnChangePasswordListener, OnValidateSmsCaptchListener,
		OnCheckAccountExistListener, OnGetImageCaptchaListener,
		OnGetSmsCaptchaListener, OnQueryAccountListener,
		OnQueryBindedListener, OnRegisterListener,
		OnValidateLoginResultListener {

	private final CountDownLatch done = new CountDownLatch(1);

	private final List<Object> values = new ArrayList<Object>();

	/**
	 * The no-argument onSuccess still counts down, so await() returns an empty list, which the
	 * tests compare against Collections.emptyList().
	 */
	private void done(Object... handed) {
		values.addAll(Arrays.asList(handed));
		done.countDown();
	}

	/** What the listener was handed: the success values, or "onFailure", code and message. */
	public List<Object> await() throws InterruptedException {
		assertTrue("listener not called", done.await(30, TimeUnit.SECONDS));
		return values;
	}

	public void onFailure(int errorCode, String errorMessage) {
		done("onFailure", errorCode, errorMessage);
	}

	public void onSuccess() {
		done();
	}

	public void onSuccess(boolean existing, String recommendNames) {
		done(existing, recommendNames);
	}

	public void onSuccess(String captchaKey, boolean needValidateCode, String imageUrl) {
		done(captchaKey, needValidateCode, imageUrl);
	}

	public void onSuccess(String smsSessionKey) {
		done(smsSessionKey);
	}

	public void onSuccess(List accounts) {
		done(accounts);
	}

	public void onSuccess(SecurityInfo securityInfo) {
		done(securityInfo);
	}

	public void onSuccess(String sndaId, String account, String password) {
		done(sndaId, account, password);
	}

	public void onSuccess(UserInfo userInfo) {
		done(userInfo);
	}

}
