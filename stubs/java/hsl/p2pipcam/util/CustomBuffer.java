// Stand-in for the IP-camera SDK's CustomBuffer: the queue of audio blocks between the camera's
// audio callback and the AudioPlayer. It holds at most MAX blocks (about 4 s of camera sound);
// a block that doesn't fit is refused.
package hsl.p2pipcam.util;

import java.util.LinkedList;

public class CustomBuffer {
	private static final int MAX = 100;
	private final LinkedList<CustomBufferData> blocks = new LinkedList<CustomBufferData>();

	public synchronized boolean addData(CustomBufferData data) {
		if (data == null || data.data == null || blocks.size() >= MAX)
			return false;
		blocks.add(data);
		return true;
	}

	/** The oldest block, or null when the buffer is empty. */
	public synchronized CustomBufferData RemoveData() {
		return blocks.poll();
	}

	public synchronized void ClearAll() {
		blocks.clear();
	}
}
