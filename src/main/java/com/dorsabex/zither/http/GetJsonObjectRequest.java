/*
 * Posts the request and stores the reply's data object in the shared static field; true only on a
 * success reply whose data is an object, and such a reply without one leaves the field null.
 */
package com.dorsabex.zither.http;

import android.os.Handler;

import com.dorsabex.zither.System.ZitherApplication;
import com.dorsabex.zither.bean.RequestParams;

import org.json.JSONObject;

/**
 * Fetches an object from the app's server (UPDATE) into ZitherApplication.versionInfo.
 */
public class GetJsonObjectRequest {
	public boolean request(RequestParams params, Handler handler) {
		JSONObject reply = PostRequest.post(params);
		if (reply == null || !"success".equals(reply.optString("result"))) {
			return false;
		}
		ZitherApplication.versionInfo = reply.optJSONObject("data");
		return ZitherApplication.versionInfo != null;
	}
}
