/*
 * Shared request and response flow for every passport action. A subclass fills params, or
 * requestBody for POST, in prepare. execute then sends the request through an HttpRequester on a
 * background thread, and the outcome comes back through onSuccess or onFailure. Both callbacks
 * store the outcome in fields and run this object, on the UI thread when the context is an
 * Activity. run reads the JSON status according to parseMode, lets the subclass fill resultData
 * through parseResponse, and notifies Observers with one of the three RESPONSE_ codes. Observers
 * then read the error and result fields directly.
 */
package com.renvanex.passport.action;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.renvanex.base.entry.BaseConfig;
import com.renvanex.passport.network.SignatureUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Observable;
import java.util.TreeMap;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseAction extends Observable implements ActionCallback,
		Runnable {

	/**
	 * Sent to observers when the status is 0 and parseResponse returned without throwing.
	 */
	public static final int RESPONSE_SUCCESS = 0;

	/**
	 * Sent when the server answered with a non-zero status, which run copies into errorCode.
	 */
	public static final int RESPONSE_ERROR = 1;

	/**
	 * Sent when there is no usable body, either after a transport failure or when parsing throws.
	 */
	public static final int RESPONSE_FORWARD = 2;

	protected int actionId;

	protected int errorCode;

	protected String errorMessage;

	protected Object resultData;

	/**
	 * When true, GET requests carry no signature parameter and the trailing '&' is trimmed
	 * instead.
	 */
	protected boolean skipSignature;

	/**
	 * 0 reads return_code/return_message and 1 reads status/message. Any other value leaves status
	 * at -1, so run reports an error.
	 */
	protected int parseMode;

	/**
	 * Set to null by onFailure, which run treats as a forwarded failure instead of parsing a stale
	 * body.
	 */
	protected String responseJson;

	protected Context context;

	/**
	 * Sorted by key, so both the query string and the signature input are built in alphabetical
	 * key order.
	 */
	protected TreeMap<String, String> params;

	/**
	 * Used only when the requester method is POST. The constructor selects GET, so this needs
	 * setMethod(POST) first.
	 */
	protected String requestBody;

	protected HttpRequester httpRequester;

	/**
	 * <p>
	 * description: 构造方法
	 * </p>
	 * 
	 * @param context
	 *            上下文对象
	 * @param actionId
	 *            action id
	 */
	public BaseAction(Context context, int actionId) {
		this.context = context;
		this.actionId = actionId;
		httpRequester = new HttpRequester(context);
		// Every action starts as GET, and execute picks params or requestBody from this method.
		httpRequester.setMethod(HttpRequester.GET);
		params = new TreeMap<String, String>();
		// The return_code envelope is the default, and subclass constructors override it.
		parseMode = 0;
	}
	
	/**
	 * Used only by parse mode 0 after the top-level return_message was read. The keys are tried in
	 * the order message, failReason, return_message, and the first one present wins.
	 */
	private void parseErrorMessage(JSONObject json) {
		// isNull is true both when data is absent and when it is JSON null.
		if (!TextUtils.isEmpty(errorMessage) || json.isNull("data")) {
			return;
		}
		
		try {
			// If data is not an object this throws, and errorMessage stays unchanged.
			JSONObject data = json.getJSONObject("data");
			if (data.has("message")) {
				errorMessage = data.getString("message");
			} else if (data.has("failReason")) {
				errorMessage = data.getString("failReason");
			} else if (data.has("return_message")) {
				errorMessage = data.getString("return_message");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * <p>
	 * description: 获取Code Base
	 * </p>
	 * 
	 * @return
	 */
	public int getErrorCodeBase() {
		// Example: BindAction has id 2, so its base is 602.
		return 600 + actionId;
	}

	/**
	 * <p>
	 * description: urlencode编码
	 * </p>
	 * 
	 * @param val
	 *            编码对象
	 * @return String
	 */
	public String encodeValue(Object val) {
		// Null gives an empty string, and an encoding failure is logged and also gives an empty
		// string. URLEncoder turns spaces into '+', so 'a b' becomes 'a+b'.
		String encode = "";
		try {
			if (val == null) {
				encode = "";
			} else {
				encode = URLEncoder.encode(String.valueOf(val),
						"utf-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encode;
	}

	/**
	 * <p>
	 * description: 设置TreeMap
	 * </p>
	 * 
	 * @param mode
	 *            1为osap_user，2为merchant_name，其他不添加
	 */
	protected void putCommonParams(int mode) {
		// Both modes add signature_method and a millisecond timestamp, and they differ only in the
		// key used for the merchant value. Because params is a TreeMap, a repeated call overwrites
		// the timestamp instead of adding another.
		switch (mode) {
		case 1:
			params.put("osap_user", "YOUR_MERCHANT_ID");
			params.put("signature_method", "MD5");
			params.put("timestamp",
					String.valueOf(System.currentTimeMillis()));
			break;
		case 2:
			params.put("merchant_name", "YOUR_MERCHANT_ID");
			params.put("signature_method", "MD5");
			params.put("timestamp",
					String.valueOf(System.currentTimeMillis()));
			break;
		}
	}

	/**
	 * <p>
	 * description: 连接失败
	 * </p>
	 * 
	 * @param errCode
	 *            错误编码
	 * @param errMsg
	 *            错误信息
	 */
	@Override
	public void onFailure(int errCode, String errMsg) {
		Log.e("ActionSupport", "do action response error");
		this.errorCode = errCode;
		this.errorMessage = errMsg;
		// Clearing the body makes run report RESPONSE_FORWARD with this code and message.
		responseJson = null;
		// This is called on the requester's worker thread. Observers run on the UI thread for an
		// Activity context, otherwise synchronously on the worker thread.
		if (this.context instanceof Activity) {
			((Activity) context).runOnUiThread(this);
		} else {
			run();
		}
	}

	/**
	 * <p>
	 * description: 连接成功
	 * </p>
	 * 
	 * @param response
	 *            资讯数据
	 */
	@Override
	public void onSuccess(String response) {
		if (BaseConfig.isDebug()) {
			Log.d("ActionSupport", "action response json is "
					+ response);
		}
		responseJson = response;
		// Same dispatch as onFailure, so observer code must not assume which thread it runs on
		// unless the context is an Activity.
		if (this.context instanceof Activity) {
			((Activity) context).runOnUiThread(this);
		} else {
			run();
		}
	}

	/**
	 * 发起请求
	 * 
	 * @param url
	 *            URL
	 * @param parameters
	 *            参数表或请求体
	 * @throws UnsupportedEncodingException
	 */
	public void sendRequest(String url, Object parameters)
			throws UnsupportedEncodingException {
		if (BaseConfig.isDebug()) {
			Log.d("ActionSupport", "action request url is " + url);
		}
		// Null parameters mean a bare request to url with no query and no body.
		if (parameters == null) {
			HttpUriRequest httpUriRequest = httpRequester.buildRequest(url);
			httpRequester.execute(httpUriRequest, this);
		} else {
			HttpUriRequest httpUriRequest;
			// With POST, parameters must be the String body. With GET, they must be the sorted
			// params map.
			if (HttpRequester.POST == httpRequester.getMethod()) {
				httpUriRequest = httpRequester.buildRequest(url);
				StringEntity stringEntity = new StringEntity(
						(String) parameters);
				((HttpPost) httpUriRequest).setEntity(stringEntity);
			} else {
				TreeMap<String, String> treeMap = (TreeMap<String, String>) parameters;
				StringBuilder urlBuffer = new StringBuilder(url).append("?");
				StringBuilder signBuffer = new StringBuilder();
				for (String key : treeMap.keySet()) {
					// The query gets URL-encoded values joined by '&', while the signature input
					// joins raw key=value pairs with no separator. For example, {a:1, b:"x y"}
					// gives 'a=1&b=x+y&' and 'a=1b=x y', followed by the sign key.
					String value = String.valueOf(treeMap.get(key));
					urlBuffer.append(key).append("=").append(encodeValue(value)).append("&");
					signBuffer.append(key).append("=").append(value);
				}
				signBuffer.append("YOUR_SIGN_KEY");
				// The signature is appended after the last '&', so it is always the final query
				// parameter.
				if (!this.skipSignature) {
					urlBuffer.append("signature").append("=")
							.append(SignatureUtil.sign(signBuffer.toString()));
				} else {
					// Drops the dangling separator, so 'u?a=1&' becomes 'u?a=1', and an empty map
					// turns 'u?' into 'u'.
					url = urlBuffer.toString().substring(0,
							urlBuffer.length() - 1);
					urlBuffer = new StringBuilder(url);
				}
				httpUriRequest = httpRequester.buildRequest(urlBuffer
						.toString());
			}
			// Returns at once, and the result arrives later through onSuccess or onFailure.
			httpRequester.execute(httpUriRequest, this);
		}
	}

	public abstract void prepare(Object... args);

	public abstract void parseResponse(JSONObject dataObject) throws Exception;

	/**
	 * prepare must run first so that params or requestBody is filled, and the timestamp added
	 * there is sent as is.
	 */
	public void execute() {
		try {
			if (httpRequester.getMethod() == HttpRequester.POST) {
				sendRequest(getUrl(), requestBody);
			} else {
				sendRequest(getUrl(), params);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Failures while building the request go through the same callback path as network
			// errors, with code 601.
			onFailure(601, "request data error " + e.getMessage());
		}
	}

	/**
	 * <p>
	 * description: 获得URL
	 * </p>
	 * 
	 * @return
	 */
	protected abstract String getUrl();

	/**
	 * setChanged must come first because Observable.notifyObservers does nothing unless the
	 * changed flag is set. A status of 0 means success. Any other value, including -1 when the
	 * status key is missing, becomes errorCode and is reported as RESPONSE_ERROR.
	 */
	@Override
	public void run() {
		try {
			setChanged();
			if (responseJson == null) {
				notifyObservers(RESPONSE_FORWARD);
				return;
			}
			JSONObject json = new JSONObject(responseJson);
			int status = -1;
			switch(parseMode) {
			case 0:
				if (json.has("return_code")) {
					status = json.getInt("return_code");
				}
				if (json.has("return_message")) {
					// The message is read before the status is checked, so it is set even on
					// success.
					errorMessage = json.getString("return_message");
				}
				parseErrorMessage(json);
				break;
			case 1:
				if (json.has("status")) {
					status = json.getInt("status");
				}
				if (json.has("message")) {
					errorMessage = json.getString("message");
				}
				break;
			}
			if (status == 0) {
				// If parseResponse throws, the catch below reports RESPONSE_FORWARD with a generic
				// message, and errorCode keeps its earlier value.
				parseResponse(json);
				notifyObservers(RESPONSE_SUCCESS);
			} else {
				errorCode = status;
				notifyObservers(RESPONSE_ERROR);
			}
		} catch (Exception e) {
			Log.e("ActionSupport", "parse json error on action run method");
			e.printStackTrace();
			// This replaces any server message already read, so observers see only the parse
			// failure text.
			errorMessage = "parse response json error";
			notifyObservers(RESPONSE_FORWARD);
		}
	}
}
