// Stand-in (part of the IP-camera SDK stand-in, not the SDK itself): one CreateInstance id and
// its connection to a camera. Once connected it plays the camera: video frames to the render
// object, PCM audio to the callback object, talk data taken in, and a recording written to a file,
// each on a thread of its own as the native library does.
package hsl.p2pipcam.nativecaller;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class Session {
	/** Frame sizes of the sub streams: 0 high, 1 standard, 2 low. */
	private static final int[][] SIZES = {{640, 480}, {320, 240}, {160, 120}};
	private static final int AUDIO_RATE = 8000;

	final long id;
	final String user;
	final String pwd;
	final String did;
	volatile Camera camera;
	volatile boolean connected;
	volatile Object render;
	volatile boolean talking;
	/** Bytes of talk (phone microphone PCM) the camera has taken. */
	long talkBytes;

	private volatile Worker stream;
	private volatile Worker audio;
	private volatile Worker recorder;

	Session(long id, String user, String pwd, String did) {
		this.id = id;
		this.user = user;
		this.pwd = pwd;
		this.did = did;
	}

	/** Sends the current picture at the sub stream's size to the render, ten frames a second. */
	synchronized void startStream(int sub) {
		stopStream();
		final int[] size = SIZES[sub >= 0 && sub < SIZES.length ? sub : 1];
		stream = new Worker("camera-video-" + id, 100) {
			@Override
			void step() {
				LanCameras.call(render, "writeSample", camera.frame(size[0], size[1]), size[0], size[1]);
			}
		}.begin();
	}

	synchronized void stopStream() {
		stream = Worker.end(stream);
	}

	boolean streaming() {
		return stream != null;
	}

	/** Sends the camera's microphone (a tone, 16-bit mono PCM at 8 kHz) in 40 ms blocks. */
	synchronized void startAudio() {
		stopAudio();
		final int samples = AUDIO_RATE / 25;
		final double step = 2 * Math.PI * (400 + Math.abs(camera.did.hashCode() % 200)) / AUDIO_RATE;
		audio = new Worker("camera-audio-" + id, 40) {
			private double phase;

			@Override
			void step() {
				byte[] pcm = new byte[samples * 2];
				for (int i = 0; i < samples; i++) {
					short v = (short) (6000 * Math.sin(phase));
					phase += step;
					pcm[2 * i] = (byte) v;
					pcm[2 * i + 1] = (byte) (v >> 8);
				}
				LanCameras.call(LanCameras.callback, "callBackAudioData", id, pcm, pcm.length);
			}
		}.begin();
	}

	synchronized void stopAudio() {
		audio = Worker.end(audio);
	}

	/**
	 * Writes the stream to path as YUV4MPEG2 (a header line, then "FRAME" and one YUV420 frame of
	 * w x h per 1/fps second while the stream plays) until stopRecord.
	 */
	synchronized boolean startRecord(String path, final int w, final int h, int fps) {
		stopRecord();
		final OutputStream out;
		try {
			out = new FileOutputStream(path);
			out.write(("YUV4MPEG2 W" + w + " H" + h + " F" + fps + ":1 Ip A1:1 C420jpeg\n").getBytes("US-ASCII"));
		} catch (IOException e) {
			return false;
		}
		final byte[] mark = "FRAME\n".getBytes();
		recorder = new Worker("camera-record-" + id, 1000 / Math.max(1, fps)) {
			@Override
			void step() throws IOException {
				if (streaming()) {
					out.write(mark);
					out.write(camera.frame(w, h));
				}
			}

			@Override
			void finish() {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}.begin();
		return true;
	}

	synchronized void stopRecord() {
		recorder = Worker.end(recorder);
	}

	synchronized void close() {
		stopStream();
		stopAudio();
		stopRecord();
		connected = false;
	}

	/** A thread that runs step() every period ms until ended, then finish(). */
	private abstract static class Worker extends Thread {
		private final long period;
		private volatile boolean running = true;

		Worker(String name, long period) {
			super(name);
			this.period = period;
			setDaemon(true);
		}

		Worker begin() {
			start();
			return this;
		}

		abstract void step() throws IOException;

		void finish() {
		}

		@Override
		public void run() {
			try {
				while (running) {
					step();
					Thread.sleep(period);
				}
			} catch (InterruptedException e) {
			} catch (IOException e) {
			} finally {
				finish();
			}
		}

		/** Stops w and waits for it to finish; returns null for the field that held it. */
		static Worker end(Worker w) {
			if (w != null) {
				w.running = false;
				w.interrupt();
				if (w != Thread.currentThread()) {
					try {
						w.join(2000);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
			}
			return null;
		}
	}
}
