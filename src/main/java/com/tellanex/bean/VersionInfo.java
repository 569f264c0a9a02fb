/*
 * Carries the values of a version check: a version string, an update link, a flag read by
 * getIsCom, a share link, city and hospital data versions, and a share title and text.
 */
package com.tellanex.bean;

public class VersionInfo extends BaseModle {

	private String ver;
	private String updateUrl;
	private boolean isCom;
	private String shareurl;
	private String cityVer;
	private String hosVer;
	private String shareTitle;
	private String shareContent;
	
	
	public String getShareContent() {
		return shareContent;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public String getShareTitle() {
		return shareTitle;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	/**
	 * This is the only constructor, so every field is set here; afterwards only the share title
	 * and content can be changed.
	 */
	public VersionInfo(String ver, String upurl, boolean com, String shurl, String cVer, String hVer,String title,String con) {
		this.ver = ver;
		this.updateUrl = upurl;
		this.isCom = com;
		this.shareurl = shurl;
		this.cityVer = cVer;
		this.hosVer = hVer;
		this.shareTitle=title;
		this.shareContent=con;
	}

	public String getVer() {
		return ver;
	}

	public boolean getIsCom() {
		return this.isCom;
	}

	public String getUpdateUrl() {
		return this.updateUrl;
	}
	
	public String getShareUrl() {
		return this.shareurl;
	}
	
	public String getCityVer() {
		return this.cityVer;
	}
	
	public String getHosVer() {
		return this.hosVer;
	}

}
