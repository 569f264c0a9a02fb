/*
 * Holds one app version update record (version code, version name, download URL and update log)
 * and builds it from an XML stream with an Android pull parser. parse walks start tags: an
 * "android" element creates a new record, and the versionCode, versionName, downloadUrl and
 * updateLog elements after it fill that record through the setters. Tags seen before any "android"
 * element are ignored, and the result is null if none appears. The stream is closed whether or not
 * parsing succeeds.
 */
package com.tellanex.utils;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;

/**
 * 版本更新实体类
 */
public class Update implements Serializable {
	public final static String NODE_ROOT = "oschina";// 根节点标签
	
	/**
	 * Encoding handed to the parser's setInput.
	 */
	public final static String UTF8 = "UTF-8";
	
	private int versionCode;//版本号
	private String versionName;//版本名称
	private String downloadUrl;//下载地址
	private String updateLog;//更新日志
	
	public int getVersionCode() {
		return versionCode;
	}
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
	public String getVersionName() {
		return versionName;
	}
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	public String getDownloadUrl() {
		return downloadUrl;
	}
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	public String getUpdateLog() {
		return updateLog;
	}
	public void setUpdateLog(String updateLog) {
		this.updateLog = updateLog;
	}
	
	/**
	 * 解析更新xml
	 */
	public static Update parse(InputStream inputStream) throws IOException,Exception{
        // Stays null until an "android" start tag; if several appear, each one replaces the
        // record, so the last one and the fields after it are returned.
        Update update = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inputStream,UTF8);
			int evtType = xmlParser.getEventType();
			while(evtType != XmlPullParser.END_DOCUMENT){
				// getName is null for non-tag events, but it is only dereferenced inside the
				// START_TAG branch.
				String tag = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG:
					
					if(tag.equalsIgnoreCase("android")){
						update = new Update();
					}else if(update != null){
						if(tag.equalsIgnoreCase("versionCode")){
							// nextText moves the parser to the element's end tag, so the next() at
							// the loop bottom resumes after it; 0 is passed as StringUtils.toInt's
							// second argument.
							update.setVersionCode(StringUtils.toInt(xmlParser.nextText(), 0));
						}else if(tag.equalsIgnoreCase("versionName")){
							update.setVersionName(xmlParser.nextText());
						}else if(tag.equalsIgnoreCase("downloadUrl")){
							update.setDownloadUrl(xmlParser.nextText());
						}else if(tag.equalsIgnoreCase("updateLog")){
							update.setUpdateLog(xmlParser.nextText());
						}
					}
					break;
				}
				evtType = xmlParser.next();
			}
		}finally{
			// Closed in finally so the stream is released even when parsing throws; callers cannot
			// reuse it afterwards.
			inputStream.close();
		}
		return update;
	}
}
