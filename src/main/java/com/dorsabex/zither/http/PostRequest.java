/*
 * Talks to the app's server over HTTP. post turns a RequestParams into a URL-encoded form, posts
 * it to the api path and parses the reply as JSON. send wraps post, copies LOGIN and RECORDTOTAL
 * data into ZitherApplication's shared fields and reports the message through the handler. post
 * blocks on the network, so both must run off the main thread.
 */
package com.dorsabex.zither.http;

import android.os.Handler;
import android.util.Log;

import com.dorsabex.zither.System.ZitherApplication;
import com.dorsabex.zither.bean.RequestParams;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts request parameters to the app's server, which answers {result, message, data}.
 */
public class PostRequest {
	/** The app's server. Run here, a hosts file given to the JVM points app.example at this machine. */
	public static final String SERVER_URL = "http://app.example:9090/zither/";

	/**
	 * Returns {result, message}, result "success" on success; hands the message to the handler as
	 * what 0. LOGIN's user goes to ZitherApplication.userJson, RECORDTOTAL's reply to recordTotalJson.
	 */
	public String[] send(RequestParams params, Handler handler) {
		// Kept when post returns null, so the caller and the handler always get a result and a
		// message.
		String[] result = { "fail", "网络连接失败" };
		JSONObject reply = post(params);
		if (reply != null) {
			result[0] = reply.optString("result", "fail");
			result[1] = reply.optString("message", "");
			if ("success".equals(result[0]) && "LOGIN".equals(params.action)) {
				ZitherApplication.userJson = reply.optJSONObject("data");
			} else if ("success".equals(result[0]) && "RECORDTOTAL".equals(params.action)) {
				ZitherApplication.recordTotalJson = reply.optJSONObject("data");
			}
		}
		// Sent on success and failure alike, after the shared fields are set, so a handler for
		// what 0 can read them.
		handler.sendMessage(handler.obtainMessage(0, result[1]));
		return result;
	}

	/**
	 * Sends the params' non-null fields as a form and returns the server's JSON reply, or null when
	 * the server cannot be reached.
	 */
	static JSONObject post(RequestParams params) {
		HttpURLConnection connection = null;
		try {
			StringBuilder form = new StringBuilder();
			// Every non-null public field becomes name=value, e.g. action=LOGIN&mobile=...; the
			// order follows getFields, which Java does not fix.
			for (Field field : RequestParams.class.getFields()) {
				Object value = field.get(params);
				if (value != null) {
					form.append(form.length() == 0 ? "" : "&").append(field.getName()).append('=')
							.append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
				}
			}
			// The body is built in full first because fixed-length streaming needs its exact byte
			// count up front.
			byte[] body = form.toString().getBytes("UTF-8");
			connection = (HttpURLConnection) new URL(SERVER_URL + "api").openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			// For error statuses getInputStream throws, so those also end in the catch and return
			// null.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
				reply.write(buffer, 0, n);
			}
			in.close();
			return new JSONObject(reply.toString("UTF-8"));
		} catch (Exception e) {
			Log.e("PostRequest", params.action + " failed: " + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
