/*
 * Builds Apache HttpClient GET or POST requests and runs each on a new thread, reporting the
 * decoded body or an error through an ActionCallback. send stores the client and response in
 * fields that readResponse then consumes, so for one request the two must run in that order, as
 * execute does. The static URL fields are assembled from the two base addresses when the class
 * loads, so changing a base later does not change the derived URLs.
 */
package com.renvanex.passport.action;

import android.content.Context;

import com.renvanex.passport.network.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpRequester {

	private Context context;

	public static final int GET = 1;

	public static final int POST = 2;

	/**
	 * Starts at 0, which is neither GET nor POST, and buildRequest treats every non-GET value as
	 * POST.
	 */
	private int method;
	private HttpClient client;
	/**
	 * Written by send and read afterwards by readResponse.
	 */
	private HttpResponse response;
	/**
	 * Holds the non-200 HTTP status, 600 for a timeout, or 601 for any other exception.
	 */
	private int errorCode;
	private String errorMessage;

	/**
	 * The URLs below are computed once from this value when the class initializes.
	 */
	public static String hpsBaseUrl = "https://account.example/";
	public static String regBaseUrl = "https://signup.example/";

	public static String signatureValidateUrl = hpsBaseUrl + "cas/validate.signature";

	public static String bindPhoneUrl = hpsBaseUrl + "msc/info/bindPhoneNew";
	public static String bindEmailUrl = hpsBaseUrl + "msc/info/bindEmailNew";
	public static String unbindPhoneUrl = hpsBaseUrl + "msc/info/unbindPhone";
	public static String unbindEmailUrl = hpsBaseUrl + "msc/info/unbindEmail";
	public static String realInfoPhoneUrl = hpsBaseUrl + "authen/realInfoPhone/query";
	public static String realInfoEmailUrl = hpsBaseUrl + "authen/realInfoEmail/query";
	public static String sendCodeUrl = hpsBaseUrl + "msc/info/sendCode";
	public static String validCodeUrl = hpsBaseUrl + "msc/info/validCode";
	public static String querySndaIdUrl = hpsBaseUrl + "msc/info/querySndaIdByPhone";
	public static String modifyPwdUrl = hpsBaseUrl + "msc/user/newModifyPwd";

	public static String validateCodeUrl = regBaseUrl + "user/validate-code.json";
	public static String quickRegisterUrl = regBaseUrl + "user/register/quick.json";
	public static String usernameRegisterUrl = regBaseUrl + "user/register/username.json";
	public static String usernameExistenceUrl = regBaseUrl + "user/existence/username";
	public static String mobileExistenceUrl = regBaseUrl + "user/existence/mobile";
	public static String emailExistenceUrl = regBaseUrl + "user/existence/email";

	public HttpRequester(Context context) {
		this.context = context;
	}

	public int getMethod() {
		return method;
	}

	public HttpUriRequest buildRequest(String url) {
		HttpRequestBase requestBase = null;
		if (method == GET) {
			requestBase = new HttpGet(url);
		} else {
			requestBase = new HttpPost(url);
		}
		HttpParams params = requestBase.getParams();
		// Turns off Expect: 100-continue so a POST body is sent without waiting for an interim
		// server reply.
		params.setBooleanParameter("http.protocol.expect-continue", false);
		return requestBase;
	}

	public void setMethod(int method) {
		this.method = method;
	}

	/**
	 * Each call starts its own thread, and the callback runs on that thread, not the caller's.
	 */
	public void execute(final HttpUriRequest request, final ActionCallback callback) {
		new Thread() {
			@Override
			public void run() {
				if (!send(request)) {
					callback.onFailure(errorCode, errorMessage);
				} else {
					callback.onSuccess(readResponse());
				}
			}
		}.start();
	}

	/**
	 * [发送请求]
	 * 
	 * @param request
	 *            [请求]
	 * @return [是否成功]
	 */
	public boolean send(HttpUriRequest request) {
		boolean result = true;
		// A fresh client for each request. readResponse shuts its connection manager down
		// afterwards.
		client = createClient();
		try {
			response = client.execute(request);
			StatusLine line = response.getStatusLine();
			// A missing status line counts as success.
			if (line == null) {
				return result;
			}
			int code = line.getStatusCode();
			// Only 200 passes. A 204 or 302, for example, is reported with that code and its
			// reason phrase.
			if (code != 200) {
				this.errorCode = code;
				this.errorMessage = line.getReasonPhrase();
				result = false;
			}
		} catch (ConnectTimeoutException e) {
			this.errorCode = 600;
			this.errorMessage = "connect timeout";
			result = false;
		} catch (SocketTimeoutException e) {
			this.errorCode = 600;
			this.errorMessage = "socket timeout";
			result = false;
		} catch (Exception e) {
			e.printStackTrace();
			this.errorCode = 601;
			this.errorMessage = "request data error " + e.getMessage();
			result = false;
		}

		return result;
	}

	public HttpClient createClient() {
		HttpParams httpParams = new BasicHttpParams();
		// 15 seconds to connect and 25 seconds of socket inactivity before a timeout.
		HttpConnectionParams.setConnectionTimeout(httpParams,
				15000);
		HttpConnectionParams.setSoTimeout(httpParams,
				25000);
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(httpParams,
				"UTF-8");
		// The proxy is used only when NetworkUtils returns one for this context.
		HttpHost proxy = NetworkUtils.getProxyHost(context);
		if (proxy != null) {
			httpParams.setParameter("http.route.default-proxy", proxy);
		}
		return new DefaultHttpClient(httpParams);
	}

	/**
	 * [读取响应]
	 * 
	 * @return [数据字符串]
	 */
	public String readResponse() {
		InputStream is = null;
		String result = null;
		try {
			// Returns null when no response was stored or reading fails.
			if (response == null) {
				return result;
			}
			is = response.getEntity().getContent();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[512];
			int length = -1;
			while ((length = is.read(buffer)) != -1) {
				baos.write(buffer, 0, length);
			}
			// The bytes are decoded with the platform default charset and then URL-decoded as
			// UTF-8, so '+' becomes a space. On a malformed '%' sequence the decode throws, and
			// the raw string assigned just before is returned.
			result = new String(baos.toByteArray());
			result = URLDecoder.decode(result, "UTF-8");

			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including the early null return.
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}
		return result;
	}

}
