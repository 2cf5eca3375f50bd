/*
 * Supplies four two-dimensional byte arrays used by the Esptouch sending code.
 */
package com.minolio.smart.t2.esptouch.task;

public interface IEsptouchGenerator {

	public byte[][] getGCBytes2();

	public byte[][] getDCBytes2();

	public byte[][] getMCBytes2();

	public byte[][] getPCBytes2();
}
