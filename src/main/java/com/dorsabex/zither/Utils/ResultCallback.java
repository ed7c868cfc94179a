/*
 * Callback that receives a numeric result code with its text result.
 */
package com.dorsabex.zither.Utils;

public interface ResultCallback {
	public void onResult(int resultCode, String result);
}
