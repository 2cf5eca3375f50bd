// Stand-in for the IP-camera SDK's CustomAudioRecorder: records the phone's microphone (16-bit
// mono PCM at 8 kHz) with an AudioRecord on a thread of its own, from StartRecord until
// StopRecord, and hands each 40 ms block to its AudioRecordResult.
package hsl.p2pipcam.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.util.Arrays;

public class CustomAudioRecorder {
	private static final int RATE = 8000;
	private static final int BLOCK = RATE * 2 / 25;

	public interface AudioRecordResult {
		void AudioRecordData(byte[] data, int size);
	}

	private final AudioRecordResult result;
	private volatile Thread thread;

	public CustomAudioRecorder(AudioRecordResult result) {
		this.result = result;
	}

	public synchronized void StartRecord() {
		if (thread == null) {
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					record();
				}
			}, "CustomAudioRecorder");
			thread.start();
		}
	}

	public synchronized void StopRecord() {
		Thread t = thread;
		thread = null;
		if (t != null) {
			try {
				t.join(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Stops recording; the AudioRecord is released when its thread ends. */
	public void releaseRecord() {
		StopRecord();
	}

	private void record() {
		int min = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(min, BLOCK * 4));
		try {
			if (recorder.getState() != AudioRecord.STATE_INITIALIZED)
				return;
			recorder.startRecording();
			byte[] block = new byte[BLOCK];
			long started = System.currentTimeMillis();
			long bytes = 0;
			while (thread == Thread.currentThread()) {
				int n = recorder.read(block, 0, block.length);
				if (n > 0) {
					bytes += n;
					result.AudioRecordData(Arrays.copyOf(block, n), n);
				}
				// read() waits for the samples on a phone; keep that pace where it doesn't.
				long wait = started + bytes * 1000 / (RATE * 2) - System.currentTimeMillis();
				Thread.sleep(n > 0 ? Math.max(0, wait) : 40);
			}
			recorder.stop();
		} catch (InterruptedException e) {
		} catch (IllegalStateException e) {
			// the microphone could not be opened
		} finally {
			recorder.release();
		}
	}
}
