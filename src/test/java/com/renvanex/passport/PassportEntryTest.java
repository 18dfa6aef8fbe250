/*
 * Robolectric tests of PassportEntry's public calls, each run against a fresh PassportServer that
 * the SDK reaches through the http.proxyHost and http.proxyPort system properties. setUp also
 * starts a second HTTPS server, own, which records each request URI and answers every request with
 * a status and body that the test chooses; answerOwn points the proxy port at it for the rest of
 * that test. Each test drives a call with a Listener, then checks what the listener was handed,
 * the request query parsed by query(), or the GameEvent lines captured by ShadowLog.
 */
package com.renvanex.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.renvanex.passport.action.SendCodeAction;
import com.renvanex.passport.entry.PassportEntry;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import server.PassportServer;

@RunWith(PassportTestRunner.class)
public class PassportEntryTest {

	/**
	 * Fits AccountValidator's mobile pattern. The tests use it both as the sms target and as the
	 * bind target, because the server refuses a bind whose sms session key was issued for another
	 * number.
	 */
	private static final String MOBILE = "13800138000";

	private Application app;

	private PassportServer server;

	/** A server of the test's own, for answers that the stand-in never gives. */
	private HttpsServer own;

	/**
	 * CONNECT tunnel to own, so the SDK reaches own through the same proxy properties as
	 * PassportServer; answerOwn switches http.proxyPort to this socket's port.
	 */
	private ServerSocket ownProxy;

	/**
	 * Synchronized because the handler adds URIs on a server thread while the test thread reads
	 * them.
	 */
	private final List<URI> ownRequests = Collections.synchronizedList(new ArrayList<URI>());

	/**
	 * The handler reads ownStatus and ownBody on every request, so answerOwn must set them before
	 * any request reaches own; a null ownBody would throw in getBytes.
	 */
	private int ownStatus;

	private String ownBody;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port for the proxy, and getPort() reads that port
		// back.
		server = new PassportServer(0);
		own = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Uses PassportServer's key store, so own presents the same certificate as the main
		// server.
		own.setHttpsConfigurator(new HttpsConfigurator(PassportServer.sslContext()));
		own.createContext("/", exchange -> {
			ownRequests.add(exchange.getRequestURI());
			// Every request gets the same answer, whatever its path or query.
			byte[] body = ownBody.getBytes("UTF-8");
			exchange.sendResponseHeaders(ownStatus, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		own.start();
		ownProxy = PassportServer.tunnel(0, own.getAddress().getPort());
		// Only the port changes later, through proxyTo; the host stays on loopback for both
		// servers.
		System.setProperty("http.proxyHost", "127.0.0.1");
		proxyTo(server.getPort());
		app = RuntimeEnvironment.getApplication();
		// Starts with GameEvent reporting on; registerReportsStartSuccessAndFailureUnlessTurnedOff
		// later calls init(true) to turn it off.
		init(false);
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
		own.stop(0);
		ownProxy.close();
	}

	/**
	 * Writes the manifest meta-data into Robolectric's package info before PassportEntry.init
	 * reads it. TD_AREA_ID goes in as an int, which BaseSdkEntry turns into the string "7" through
	 * String.valueOf.
	 */
	private void init(boolean disableGamePoint) {
		Bundle metaData = new Bundle();
		metaData.putString("TD_APP_ID", "791000");
		metaData.putInt("TD_AREA_ID", 7);
		if (disableGamePoint) {
			metaData.putString("TD_DISABLE_AUTO_SEND_GP", "true");
		}
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(
				app.getPackageName()).applicationInfo.metaData = metaData;
		PassportEntry.init(app);
	}

	private void proxyTo(int port) {
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/**
	 * Later calls in the same test go to own until proxyTo points back at PassportServer's port.
	 */
	private void answerOwn(int status, String body) {
		ownStatus = status;
		ownBody = body;
		proxyTo(ownProxy.getLocalPort());
	}

	/**
	 * Same shape as the list Listener.onFailure records (the marker string, then the code, then
	 * the message), so a whole await() result can be compared in one assertEquals.
	 */
	private static List<Object> failure(int code, String message) {
		return Arrays.<Object> asList("onFailure", code, message);
	}

	/**
	 * Splits the raw query on & and on the first =, then decodes each value, so an encoded & or +
	 * inside a value survives. A repeated key keeps its last value, and a pair without = throws
	 * ArrayIndexOutOfBoundsException. The TreeMap keeps the keys sorted, which the signature test
	 * relies on.
	 */
	private static TreeMap<String, String> query(URI uri) throws Exception {
		TreeMap<String, String> query = new TreeMap<String, String>();
		for (String pair : uri.getRawQuery().split("&")) {
			String[] keyValue = pair.split("=", 2);
			query.put(keyValue[0], URLDecoder.decode(keyValue[1], "UTF-8"));
		}
		return query;
	}

	/** sndaId, account name and password of a new quick-registered account. */
	private List<Object> quickRegister() throws Exception {
		// The tests index the result as 0 for the sndaId, 1 for the account name and 2 for the
		// password.
		Listener listener = new Listener();
		PassportEntry.register(app, listener);
		return listener.await();
	}

	private String sendSmsCode() throws Exception {
		Listener listener = new Listener();
		PassportEntry.getSmsCaptcha(app, listener, MOBILE, true);
		return (String) listener.await().get(0);
	}

	private List<Object> bindEmail(String sndaId, String email) throws Exception {
		Listener listener = new Listener();
		PassportEntry.bindEmail(app, listener, sndaId, email, "secret");
		return listener.await();
	}

	private SecurityInfo queryBinded(String sndaId, boolean mobile) throws Exception {
		Listener listener = new Listener();
		if (mobile) {
			PassportEntry.queryBindedMobile(app, listener, sndaId);
		} else {
			PassportEntry.queryBindedEmail(app, listener, sndaId);
		}
		// Both queries hand back a single SecurityInfo as the only success value.
		return (SecurityInfo) listener.await().get(0);
	}

	// the calls of PassportEntry

	@Test
	public void initPutsTheEnvironmentIdsIntoTheRequests() throws Exception {
		// Every request now goes to own, so the first recorded URI is the sms request, and its
		// query carries the ids taken from the meta-data.
		answerOwn(200, "{\"return_code\":0,\"data\":{\"smsSessionKey\":\"k1\"}}");
		assertEquals("k1", sendSmsCode());
		TreeMap<String, String> query = query(ownRequests.get(0));
		assertEquals("791000", query.get("appId"));
		assertEquals("7", query.get("areaId"));
	}

	@Test
	public void registerReportsStartSuccessAndFailureUnlessTurnedOff() throws Exception {
		String name = (String) quickRegister().get(1);
		Listener taken = new Listener();
		// The server refuses this on either ground, but it checks the null captcha session key
		// before the duplicate name, so the code is 2.
		PassportEntry.register(app, taken, name, "secret", null, "code");
		assertEquals("onFailure", taken.await().get(0));
		List<String> events = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GameEvent")) {
			events.add(item.msg);
		}
		// Quick register logs a start (type 1) and a success (type 0). Registering the taken name
		// logs a normal start (type 1) and a failure (type -1). That makes four lines, in this
		// order.
		assertEquals(Arrays.asList(
				"register type=1 userType=quickReg userName=null",
				"register type=0 userType=quickReg userName=" + name,
				"register type=1 userType=normal userName=" + name,
				"register type=-1 userType=normal userName=" + name), events);

		// Re-initialising with the switch on, then clearing the log, isolates the second quick
		// register.
		init(true);
		ShadowLog.clear();
		quickRegister();
		assertTrue(ShadowLog.getLogsForTag("GameEvent").isEmpty());
	}

	@Test
	public void validateLoginResultHandsTheUserWithItsBindings() throws Exception {
		List<Object> account = quickRegister();
		// After this bind the server sends emailBindFlag 1 and mobileBindFlag 0, which UserInfo's
		// flags must mirror.
		bindEmail((String) account.get(0), "player@mail.example");
		Listener listener = new Listener();
		// The account name serves as the ticket. The server tries a ticket as an sndaId first,
		// then as an account name.
		PassportEntry.validateLoginResult(app, listener, (String) account.get(1), 1);
		UserInfo user = (UserInfo) listener.await().get(0);
		assertEquals(account.get(0), user.getSndaId());
		assertEquals(account.get(1), user.getDisplayAccount());
		assertTrue(user.isBindedEmail());
		assertFalse(user.isBindedMobile());
	}

	@Test
	public void getSmsCaptchaKeepsTheSessionKeyForTheAccount() throws Exception {
		String key = sendSmsCode();
		assertTrue(key.length() > 0);
		// getSmsCaptcha stores the key under the account it was given, and
		// SendCodeAction.getSessionKey reads it back.
		assertEquals(key, SendCodeAction.getSessionKey(MOBILE));
	}

	@Test
	public void validateSmsCaptchAcceptsTheCodeOfTheSentKey() throws Exception {
		sendSmsCode();
		Listener listener = new Listener();
		// Any non-empty code passes at the server; it checks only that the sms session key sent
		// with the request exists.
		PassportEntry.validateSmsCaptch(app, listener, MOBILE, "123456");
		assertEquals(Collections.emptyList(), listener.await());
	}

	@Test
	public void bindMobileBindsAfterTheCodeIsValid() throws Exception {
		String sndaId = (String) quickRegister().get(0);
		sendSmsCode();
		Listener listener = new Listener();
		PassportEntry.bindMobile(app, listener, sndaId, MOBILE, "123456", "secret");
		assertEquals(Collections.emptyList(), listener.await());
		assertEquals(MOBILE, queryBinded(sndaId, true).getBindedElement().getTarget());
		// The stored key is cleared once the bind succeeds, so each later bind or query needs a
		// new sendSmsCode.
		assertNull(SendCodeAction.getSessionKey(MOBILE));
	}

	@Test
	public void queryBindedHandsTheBoundElementsOrNone() throws Exception {
		String sndaId = (String) quickRegister().get(0);
		// A successful bind hands no values, so the result is an empty list.
		assertEquals(Collections.emptyList(), bindEmail(sndaId, "player@mail.example"));
		SecurityInfo bound = queryBinded(sndaId, false);
		assertEquals(sndaId, bound.getSndaId());
		assertEquals("player@mail.example", bound.getBindedElement().getTarget());
		// The server fills both the p- and v-prefixed fields from one record, so both elements
		// carry the same target.
		assertEquals("player@mail.example", bound.getBingingElement().getTarget());
		// fromID is the appId the bind request carried, 791000 from init.
		assertEquals("791000", bound.getBindedElement().getFromID());

		// Nothing is bound to a mobile, so the data holds no binding fields and both elements are
		// null, while sndaId is still set.
		SecurityInfo none = queryBinded(sndaId, true);
		assertEquals(sndaId, none.getSndaId());
		assertNull(none.getBindedElement());
		assertNull(none.getBingingElement());
	}

	@Test
	public void unbindDropsTheBinding() throws Exception {
		String sndaId = (String) quickRegister().get(0);
		bindEmail(sndaId, "player@mail.example");
		Listener email = new Listener();
		PassportEntry.unbindEmail(app, email, sndaId, "player@mail.example");
		assertEquals(Collections.emptyList(), email.await());
		assertNull(queryBinded(sndaId, false).getBindedElement());

		Listener mobile = new Listener();
		PassportEntry.unbindMobile(app, mobile, sndaId, MOBILE);
		// Unbinding what was never bound reaches onFailure with the server's code 4 and its
		// message.
		assertEquals(failure(4, "nothing is bound"), mobile.await());
	}

	@Test
	public void queryAccountsByMobileListsTheAccountsBoundToIt() throws Exception {
		List<Object> account = quickRegister();
		sendSmsCode();
		Listener bind = new Listener();
		PassportEntry.bindMobile(app, bind, (String) account.get(0), MOBILE, "123456", "secret");
		bind.await();
		// The SDK dropped its stored key after the bind, so a new key is requested before the
		// query.
		sendSmsCode();
		Listener listener = new Listener();
		PassportEntry.queryAccountsByMobile(app, listener, MOBILE, "123456");
		// The single success value is the list of names bound to MOBILE, which holds only this
		// account's name.
		assertEquals(Arrays.asList(Arrays.asList(account.get(1))), listener.await());
	}

	@Test
	public void getImageCaptchaHandsTheSessionKey() throws Exception {
		Listener listener = new Listener();
		PassportEntry.getImageCaptcha(app, listener);
		List<Object> captcha = listener.await();
		assertTrue(((String) captcha.get(0)).length() > 0);
		assertEquals(false, captcha.get(1));
		// The server sends isNeedValidateCode false and an https image URL.
		assertTrue(((String) captcha.get(2)).startsWith("https://"));
	}

	@Test
	public void checkAccountExistAsksTheUrlOfTheAccountsKind() throws Exception {
		List<Object> account = quickRegister();
		String sndaId = (String) account.get(0);
		Listener name = new Listener();
		PassportEntry.checkAccountExist(app, name, (String) account.get(1));
		List<Object> taken = name.await();
		assertEquals(true, taken.get(0));
		// A taken name comes back as existing, with the first three free names built by appending
		// 1, 2, 3… to it, so the list starts with name1 followed by a comma.
		assertTrue(((String) taken.get(1)).startsWith(account.get(1) + "1,"));

		// an email or a mobile exists only where the email or mobile URL is asked
		bindEmail(sndaId, "player@mail.example");
		Listener email = new Listener();
		PassportEntry.checkAccountExist(app, email, "player@mail.example");
		assertEquals(true, email.await().get(0));
		sendSmsCode();
		Listener bind = new Listener();
		PassportEntry.bindMobile(app, bind, sndaId, MOBILE, "123456", "secret");
		bind.await();
		Listener mobile = new Listener();
		PassportEntry.checkAccountExist(app, mobile, MOBILE);
		assertEquals(true, mobile.await().get(0));

		Listener free = new Listener();
		PassportEntry.checkAccountExist(app, free, "nobody");
		// A free name gives false, and recommendNames arrives as the string "null", because the
		// server sends no recommendNames for it.
		assertEquals(Arrays.<Object> asList(false, "null"), free.await());
	}

	@Test
	public void quickRegisterHandsANewAccount() throws Exception {
		List<Object> account = quickRegister();
		assertEquals(3, account.size());
		Listener login = new Listener();
		// Here the sndaId is the ticket, which is the other lookup path of the validation.
		PassportEntry.validateLoginResult(app, login, (String) account.get(0), 1);
		assertEquals(account.get(1), ((UserInfo) login.await().get(0)).getDisplayAccount());
	}

	@Test
	public void registerWithEmailAndPasswordRegistersTheName() throws Exception {
		Listener listener = new Listener();
		PassportEntry.register(app, listener, "player@mail.example", "secret");
		List<Object> account = listener.await();
		// The name and password come back as given, with the new sndaId first.
		assertEquals(Arrays.asList(account.get(0), "player@mail.example", "secret"), account);
		Listener login = new Listener();
		PassportEntry.validateLoginResult(app, login, "player@mail.example", 1);
		assertEquals(account.get(0), ((UserInfo) login.await().get(0)).getSndaId());
	}

	@Test
	public void registerWithCaptchaKeyAndCode() throws Exception {
		Listener captcha = new Listener();
		PassportEntry.getImageCaptcha(app, captcha);
		String key = (String) captcha.await().get(0);
		Listener listener = new Listener();
		// A key issued by getImageCaptcha is accepted with any code, and a name containing a space
		// is allowed.
		PassportEntry.register(app, listener, "player one", "secret", key, "abcd");
		assertEquals("player one", listener.await().get(1));

		Listener unknownKey = new Listener();
		PassportEntry.register(app, unknownKey, "player two", "secret", "forged", "abcd");
		assertEquals(failure(2, "invalid captcha session key"), unknownKey.await());
	}

	@Test
	public void changePasswordNeedsTheOldPassword() throws Exception {
		List<Object> account = quickRegister();
		String name = (String) account.get(1);
		Listener listener = new Listener();
		PassportEntry.changePassword(app, listener, name, (String) account.get(2), "newSecret");
		assertEquals(Collections.emptyList(), listener.await());
		Listener again = new Listener();
		// The old password no longer matches after the first change, so the server's code 5 comes
		// back.
		PassportEntry.changePassword(app, again, name, (String) account.get(2), "other");
		assertEquals(failure(5, "wrong user name or password"), again.await());

		// a space, '&', '+' or other text reaches the server as it was given
		Listener toOther = new Listener();
		// Changing to this value and back only succeeds if the value is encoded so that the server
		// decodes it unchanged; otherwise a split at & or a + turned into a space would make the
		// change back fail.
		PassportEntry.changePassword(app, toOther, name, "newSecret", "新 pass&+1");
		assertEquals(Collections.emptyList(), toOther.await());
		Listener back = new Listener();
		PassportEntry.changePassword(app, back, name, "新 pass&+1", "newSecret");
		assertEquals(Collections.emptyList(), back.await());
	}

	// the branches and error paths that the calls rest on

	@Test
	public void refusalsReachOnFailureWithTheServersCodeAndMessage() throws Exception {
		Listener login = new Listener();
		PassportEntry.validateLoginResult(app, login, "nobody", 1);
		// "nobody" matches neither an sndaId nor an account name.
		assertEquals(failure(2, "invalid ticket"), login.await());

		// own answers with the message under each of three keys in turn, and each one must reach
		// onFailure as the message, together with return_code 9.
		for (String key : new String[] { "message", "failReason", "return_message" }) {
			answerOwn(200, "{\"return_code\":9,\"data\":{\"" + key + "\":\"refused by " + key + "\"}}");
			Listener listener = new Listener();
			PassportEntry.changePassword(app, listener, "name", "old", "new");
			assertEquals(failure(9, "refused by " + key), listener.await());
		}
	}

	@Test
	public void unreachableServerGives601AndHttpErrorGivesItsStatus() throws Exception {
		// A socket opened and then closed leaves a port with nothing listening, so the connection
		// is refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		proxyTo(closed.getLocalPort());
		Listener unreachable = new Listener();
		PassportEntry.getImageCaptcha(app, unreachable);
		List<Object> failure = unreachable.await();
		assertEquals(601, failure.get(1));
		assertTrue(((String) failure.get(2)).startsWith("request data error"));

		answerOwn(503, "busy");
		Listener unavailable = new Listener();
		PassportEntry.getImageCaptcha(app, unavailable);
		// An HTTP error status passes through as the code, with its standard reason phrase as the
		// message, not the body.
		assertEquals(failure(503, "Service Unavailable"), unavailable.await());
	}

	@Test
	public void validateSmsCaptchRefusedWithoutMessageSaysTheCodeExpired() throws Exception {
		// return_code 3 with no data gives the message that the SDK supplies itself.
		answerOwn(200, "{\"return_code\":3}");
		Listener listener = new Listener();
		PassportEntry.validateSmsCaptch(app, listener, MOBILE, "123456");
		assertEquals(failure(3, "验证码已失效"), listener.await());
	}

	@Test
	public void numbersOf14x17xAnd19xAreMobiles() throws Exception {
		// One body serves both calls: status and existing for the existence check, return_code and
		// smsSessionKey for the sms send.
		answerOwn(200, "{\"status\":0,\"existing\":false,\"return_code\":0,\"data\":{\"smsSessionKey\":\"k1\"}}");
		String[] mobiles = { "14712345678", "17012345678", "19912345678" };
		for (int i = 0; i < mobiles.length; i++) {
			Listener exist = new Listener();
			PassportEntry.checkAccountExist(app, exist, mobiles[i]);
			exist.await();
			// Each pass makes two requests, so request 2i is the existence check and 2i+1 is the
			// sms send; the path shows the number was taken as a mobile.
			assertEquals("/user/existence/mobile", ownRequests.get(2 * i).getPath());
			Listener sms = new Listener();
			PassportEntry.getSmsCaptcha(app, sms, mobiles[i], null);
			sms.await();
			assertEquals(mobiles[i], query(ownRequests.get(2 * i + 1)).get("mobile"));
		}
	}

	@Test
	public void registerNeedingImageCaptchaGives800AndRegistersNothing() throws Exception {
		// own says an image captcha is needed for every request it answers.
		answerOwn(200, "{\"status\":0,\"sessionKey\":\"k\",\"isNeedValidateCode\":true}");
		Listener listener = new Listener();
		PassportEntry.register(app, listener, "player@mail.example", "secret");
		assertEquals(800, listener.await().get(1));
		// The pause gives any later request time to arrive, so a count of 1 shows the register
		// request itself was never sent.
		Thread.sleep(200);
		assertEquals(1, ownRequests.size());
		assertEquals("/user/validate-code.json", ownRequests.get(0).getPath());
	}

	@Test
	public void signedRequestsCarryTheMd5OfSortedParamsAndSignKey() throws Exception {
		answerOwn(200, "{\"return_code\":0,\"data\":{\"smsSessionKey\":\"k1\"}}");
		Listener listener = new Listener();
		// An email containing + checks that the value decodes back exactly before the signature is
		// recomputed.
		PassportEntry.getSmsCaptcha(app, listener, "player+1@mail.example", false);
		listener.await();
		TreeMap<String, String> query = query(ownRequests.get(0));
		assertEquals("player+1@mail.example", query.get("loginAccount"));
		// Rebuilds the signed string: the sorted keys as key=value with no separator,
		// signature_method included and signature left out, then the sign key string appended.
		String signature = query.remove("signature");
		StringBuilder signed = new StringBuilder();
		for (String key : query.keySet()) {
			signed.append(key).append('=').append(query.get(key));
		}
		byte[] md5 = MessageDigest.getInstance("MD5").digest(
				signed.append("YOUR_SIGN_KEY").toString().getBytes("UTF-8"));
		// %032x keeps the leading zeros that BigInteger.toString(16) would drop.
		assertEquals(String.format("%032x", new BigInteger(1, md5)), signature);
		assertEquals("MD5", query.get("signature_method"));

		answerOwn(200, "{\"status\":0,\"existing\":false}");
		Listener unsigned = new Listener();
		PassportEntry.checkAccountExist(app, unsigned, "nobody");
		unsigned.await();
		// The existence check goes out with no signature parameter.
		assertFalse(query(ownRequests.get(1)).containsKey("signature"));
	}

}
