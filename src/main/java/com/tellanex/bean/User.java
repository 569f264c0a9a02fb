/*
 * Logged-in user model: the string fields start empty and validate and verInfo start null.
 * cleanuser puts every field back to those starting values.
 */
package com.tellanex.bean;

/**
 * 登录用户信息
 */
@SuppressWarnings("serial")
public class User extends BaseModle {
	private String uid = "";
	private String account = "";
	private String pwd = "";
	private String face = "";
	private boolean rememberMe;
	private Result validate;
	/**
	 * HomeActivity's share reads this and shows a toast when it is null, as it is after cleanuser.
	 */
	private VersionInfo verInfo;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public boolean isRememberMe() {
		return rememberMe;
	}

	public void setRememberMe(boolean rememberMe) {
		this.rememberMe = rememberMe;
	}

	public Result getValidate() {
		return validate;
	}

	public void setValidate(Result validate) {
		this.validate = validate;
	}

	public VersionInfo getVerInfo() {
		return verInfo;
	}

	public void setVerInfo(VersionInfo verInfo) {
		this.verInfo = verInfo;
	}

	/**
	 * 清除用户信息（退出登录时）
	 */
	public void cleanuser() {
		uid = "";
		account = "";
		pwd = "";
		face = "";
		rememberMe = false;
		// Nulled rather than emptied, so callers of getValidate and getVerInfo must handle null
		// after a logout.
		validate = null;
		verInfo = null;
	}
}
