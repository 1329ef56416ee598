/*
 * Holds the outcome of one trolley operation: a success flag, a message and a return code. The
 * flag defaults to false and the two strings to empty, never null until a setter passes null.
 */
package com.velvilia.act.trolley;

/**
 * 购物车操作结果
 */
public class ResObj {
	public boolean result = false;
	private String msg = "";
	private String rtn_code = "";

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getRtn_code() {
		return rtn_code;
	}

	public void setRtn_code(String rtn_code) {
		this.rtn_code = rtn_code;
	}
}
