/*
 * Shares a record through the platform chooser: init builds one plain-text send intent and share
 * fills it and starts the chooser, so init must run before share.
 */
package com.dorsabex.zither.YouMengShare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dorsabex.zither.http.PostRequest;

/**
 * The app's share helper. The share SDK behind it is not available, so it shares through the
 * host's own share sheet: the record's title and its address on the app's server.
 */
public class YouMengShare {
	private final Activity activity;
	private Intent shareIntent;

	public YouMengShare(Activity activity, Context context) {
		this.activity = activity;
	}

	public void init() {
		shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
	}

	/**
	 * name is the record's file name on the server, title its display name.
	 */
	public void share(String name, String title) {
		// Extras are overwritten on every call, so the reused intent carries only the latest
		// record.
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
		shareIntent.putExtra(Intent.EXTRA_TEXT, title + " " + PostRequest.SERVER_URL + "audio/" + name);
		activity.startActivity(Intent.createChooser(shareIntent, title));
	}
}
