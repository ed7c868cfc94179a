/*
 * Plain data holder for one recording entry from the server's list; it has no behaviour.
 */
package com.dorsabex.zither.bean;

/**
 * A recording as the server lists it.
 */
public class AudioInfo {
	public String userId;
	public String audioId;
	public String audioName;
	public String audioZwName;
	public String audioTimeLength;
	public int audioScore;
	public String audioUrl;
}
