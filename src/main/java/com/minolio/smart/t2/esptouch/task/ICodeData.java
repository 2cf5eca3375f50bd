/*
 * Encoded data that can be read as bytes or as getU8s chars.
 */
package com.minolio.smart.t2.esptouch.task;

public interface ICodeData {

	public byte[] getBytes();

	public char[] getU8s();
}
