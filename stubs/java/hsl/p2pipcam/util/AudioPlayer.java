// Stand-in for the IP-camera SDK's AudioPlayer: plays the camera's sound (16-bit mono PCM at
// 8 kHz) taken from a CustomBuffer through an AudioTrack, on a thread of its own, from
// AudioPlayStart until AudioPlayStop.
package hsl.p2pipcam.util;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class AudioPlayer {
	private static final int RATE = 8000;

	private final CustomBuffer buffer;
	private volatile Thread thread;

	public AudioPlayer(CustomBuffer buffer) {
		this.buffer = buffer;
	}

	public boolean isAudioPlaying() {
		return thread != null;
	}

	public synchronized boolean AudioPlayStart() {
		if (thread == null) {
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					play();
				}
			}, "AudioPlayer");
			thread.start();
		}
		return true;
	}

	public synchronized void AudioPlayStop() {
		Thread t = thread;
		thread = null;
		if (t != null) {
			t.interrupt();
			try {
				t.join(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private void play() {
		int min = AudioTrack.getMinBufferSize(RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(min, 4096), AudioTrack.MODE_STREAM);
		try {
			track.play();
			while (thread == Thread.currentThread()) {
				CustomBufferData block = buffer.RemoveData();
				if (block == null) {
					Thread.sleep(10);
				} else {
					int length = block.head != null ? Math.min(block.head.length, block.data.length) : block.data.length;
					track.write(block.data, 0, length);
				}
			}
		} catch (InterruptedException e) {
		} catch (IllegalStateException e) {
			// the track could not be opened
		} finally {
			track.release();
		}
	}
}
