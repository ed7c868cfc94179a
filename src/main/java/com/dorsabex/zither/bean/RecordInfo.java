/*
 * Mutable data holder for one saved recording row, filled field by field and passed to the record
 * database helper.
 */
package com.dorsabex.zither.bean;

/**
 * One row of the record table. isUpload is -1 while the recording is not uploaded and 0 after.
 */
public class RecordInfo {
	public int id;
	public String userId;
	public String fileName;
	public String showName;
	public String absoluteName;
	public String recordTime;
	public String date;
	public float numStars;
	public int isUpload;
	public String audioUrl;
}
