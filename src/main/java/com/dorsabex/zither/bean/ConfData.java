/*
 * Empty-string defaults keep both fields non-null when the file lacks them.
 */
package com.dorsabex.zither.bean;

/**
 * The user's config file data/files/data_base/ce.xml: nickname and portrait path.
 */
public class ConfData {
	public String nickName = "";
	public String photoPath = "";
}
