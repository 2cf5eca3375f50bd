// Stand-in for the IP-camera SDK's CustomBufferHead: the head of one audio block in a
// CustomBuffer (its start code and its length in bytes).
package hsl.p2pipcam.util;

public class CustomBufferHead {
	public int startcode;
	public int length;
}
