/*
 * Runs one host-app flow end to end against PassportServer and prints each result: quick register,
 * a check that the new name exists, an sms code for a mobile, binding that mobile with the new
 * account's password, then reading the binding back. It points the SDK at the server through the
 * proxy system properties, and it writes the manifest meta-data into Robolectric's package info
 * before PassportEntry.init. It asserts nothing, so only a missing callback fails it, through
 * Listener.await's 30-second check.
 */
package com.renvanex.passport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.renvanex.passport.entry.PassportEntry;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import server.PassportServer;

/**
 * What a host app does with the SDK, against the passport servers' stand-in:
 * mvn -q test -Dtest=PassportExample
 */
@RunWith(PassportTestRunner.class)
public class PassportExample {

	@Test
	public void run() throws Exception {
		PassportServer server = new PassportServer(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));

		// the meta-data of the host app's manifest
		Application app = RuntimeEnvironment.getApplication();
		Bundle metaData = new Bundle();
		metaData.putString("TD_APP_ID", "791000");
		// The ids go in as strings here. BaseSdkEntry passes every meta-data value through
		// String.valueOf, so PassportEntryTest's int TD_AREA_ID gives the same kind of value.
		metaData.putString("TD_AREA_ID", "1");
		metaData.putString("TD_CHANNEL_ID", "1001");
		metaData.putString("TD_PRODUCT_ID", "12");
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(
				app.getPackageName()).applicationInfo.metaData = metaData;
		PassportEntry.init(app);

		Listener register = new Listener();
		PassportEntry.register(app, register);
		List<Object> account = register.await();
		System.out.println("register: " + account);

		Listener exist = new Listener();
		PassportEntry.checkAccountExist(app, exist, (String) account.get(1));
		System.out.println("checkAccountExist: " + exist.await());

		Listener sms = new Listener();
		PassportEntry.getSmsCaptcha(app, sms, "13800138000", true);
		System.out.println("getSmsCaptcha: " + sms.await());

		Listener bind = new Listener();
		// The server accepts any non-empty code; what it checks is that the sms session key was
		// issued for this number.
		PassportEntry.bindMobile(app, bind, (String) account.get(0),
				"13800138000", "123456", (String) account.get(2));
		System.out.println("bindMobile: " + bind.await());

		Listener query = new Listener();
		PassportEntry.queryBindedMobile(app, query, (String) account.get(0));
		SecurityInfo info = (SecurityInfo) query.await().get(0);
		System.out.println("queryBindedMobile: " + info.getSndaId() + " "
				+ info.getBindedElement().getTarget() + " since "
				+ info.getBindedElement().getEffectTime());
		server.stop();
	}

}
