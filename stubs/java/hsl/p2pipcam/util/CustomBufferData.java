// Stand-in for the IP-camera SDK's CustomBufferData: one audio block (head and PCM bytes) queued
// in a CustomBuffer for the AudioPlayer.
package hsl.p2pipcam.util;

public class CustomBufferData {
	public CustomBufferHead head;
	public byte[] data;
}
