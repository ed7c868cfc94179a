/*
 * Posts the request and stores the reply's data array in the shared static field; true only on a
 * success reply whose data is an array, and such a reply without one leaves the field null.
 */
package com.dorsabex.zither.http;

import android.os.Handler;

import com.dorsabex.zither.System.ZitherApplication;
import com.dorsabex.zither.bean.RequestParams;

import org.json.JSONObject;

/**
 * Fetches a list from the app's server (RECORDLIST) into ZitherApplication.recordListJson.
 */
public class GetJsonArrayRequest {
	public boolean request(RequestParams params, Handler handler) {
		JSONObject reply = PostRequest.post(params);
		if (reply == null || !"success".equals(reply.optString("result"))) {
			return false;
		}
		ZitherApplication.recordListJson = reply.optJSONArray("data");
		return ZitherApplication.recordListJson != null;
	}
}
