/*
 * Callback that receives a network state as an int code.
 */
package com.velvilia.tools;

public interface NetWork {

	public void NetWorkState(int state);
}
