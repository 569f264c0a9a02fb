/*
 * Serializable holder for an error code and message; OK() compares the code with 1, so the default
 * 0 counts as failure.
 */
package com.tellanex.bean;

/**
 * 操作结果：错误码为1时表示成功
 */
@SuppressWarnings("serial")
public class Result extends BaseModle {
	private int errorCode;
	private String errorMessage;

	public boolean OK() {
		return errorCode == 1;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
