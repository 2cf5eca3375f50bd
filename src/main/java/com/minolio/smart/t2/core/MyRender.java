package com.minolio.smart.t2.core;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws a camera's live picture on its GLSurfaceView. The camera SDK hands each decoded frame
 * (YUV420 planar: Y, then U and V at half size) to writeSample; the GL thread draws the newest one
 * (OpenGL ES 2.0, converted to RGB in the shader). The listener hears of the first frame
 * (initComplete) and, after setTakePicture(true), gets the next frame (takePicture), both from
 * writeSample, whether or not GL draws.
 */
public class MyRender implements GLSurfaceView.Renderer {

	public interface RenderListener {
		/** The first frame arrived: data is its size in bytes. */
		void initComplete(int data, int width, int height);

		/** The frame asked for by setTakePicture(true), YUV420 planar. */
		void takePicture(byte[] rawData, int width, int height);
	}

	private static final String VERTEX_SHADER = "attribute vec4 aPosition;\n"
			+ "attribute vec2 aTexCoord;\n"
			+ "varying vec2 vTexCoord;\n"
			+ "void main() {\n"
			+ "  gl_Position = aPosition;\n"
			+ "  vTexCoord = aTexCoord;\n"
			+ "}\n";

	private static final String FRAGMENT_SHADER = "precision mediump float;\n"
			+ "varying vec2 vTexCoord;\n"
			+ "uniform sampler2D sY;\n"
			+ "uniform sampler2D sU;\n"
			+ "uniform sampler2D sV;\n"
			+ "void main() {\n"
			+ "  float y = 1.164 * (texture2D(sY, vTexCoord).r - 0.0625);\n"
			+ "  float u = texture2D(sU, vTexCoord).r - 0.5;\n"
			+ "  float v = texture2D(sV, vTexCoord).r - 0.5;\n"
			+ "  gl_FragColor = vec4(y + 1.596 * v, y - 0.391 * u - 0.813 * v, y + 2.018 * u, 1.0);\n"
			+ "}\n";

	/** x, y, s, t of the four corners, drawn as a triangle strip over the whole view. */
	private static final float[] QUAD = {
			-1f, -1f, 0f, 1f,
			1f, -1f, 1f, 1f,
			-1f, 1f, 0f, 0f,
			1f, 1f, 1f, 0f};

	private final GLSurfaceView view;
	private RenderListener listener;
	private volatile boolean takePicture;
	private boolean started;

	/** The newest frame, handed from writeSample to the GL thread (guarded by this). */
	private byte[] frame;
	private int frameWidth;
	private int frameHeight;
	private boolean frameNew;

	private int program;
	private final int[] textures = new int[3];
	private FloatBuffer quad;

	public MyRender(GLSurfaceView view) {
		this.view = view;
		// Must come before the view's setRenderer, which the caller does next.
		view.setEGLContextClientVersion(2);
	}

	public void setListener(RenderListener listener) {
		this.listener = listener;
	}

	/** With true, the next frame goes to the listener's takePicture (once). */
	public void setTakePicture(boolean takePicture) {
		this.takePicture = takePicture;
	}

	/** The frame input: one YUV420 planar frame of width x height, from the camera SDK. */
	public void writeSample(byte[] data, int width, int height) {
		int size = width * height * 3 / 2;
		if (data == null || width <= 0 || height <= 0 || data.length < size) {
			return;
		}
		byte[] copy = new byte[size];
		System.arraycopy(data, 0, copy, 0, size);
		boolean first;
		synchronized (this) {
			frame = copy;
			frameWidth = width;
			frameHeight = height;
			frameNew = true;
			first = !started;
			started = true;
		}
		RenderListener l = listener;
		if (first && l != null) {
			l.initComplete(size, width, height);
		}
		if (takePicture) {
			takePicture = false;
			if (l != null) {
				l.takePicture(copy, width, height);
			}
		}
		view.requestRender();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
		GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
		GLES20.glLinkProgram(program);

		GLES20.glGenTextures(3, textures, 0);
		for (int texture : textures) {
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		}
		quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		quad.put(QUAD).position(0);
		// The surface is new, so the newest frame has to be uploaded again.
		synchronized (this) {
			frameNew = frame != null;
		}
		GLES20.glClearColor(0f, 0f, 0f, 1f);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		byte[] yuv = null;
		int w, h;
		synchronized (this) {
			if (frameNew) {
				yuv = frame;
				frameNew = false;
			}
			w = frameWidth;
			h = frameHeight;
		}
		if (yuv != null) {
			GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
			upload(textures[0], yuv, 0, w, h);
			upload(textures[1], yuv, w * h, w / 2, h / 2);
			upload(textures[2], yuv, w * h * 5 / 4, w / 2, h / 2);
		}
		if (w == 0) {
			return; // nothing has arrived yet
		}
		GLES20.glUseProgram(program);
		String[] samplers = {"sY", "sU", "sV"};
		for (int i = 0; i < 3; i++) {
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
			GLES20.glUniform1i(GLES20.glGetUniformLocation(program, samplers[i]), i);
		}
		int position = GLES20.glGetAttribLocation(program, "aPosition");
		int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
		quad.position(0);
		GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, quad);
		GLES20.glEnableVertexAttribArray(position);
		quad.position(2);
		GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 16, quad);
		GLES20.glEnableVertexAttribArray(texCoord);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}

	private static void upload(int texture, byte[] yuv, int offset, int width, int height) {
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
		ByteBuffer plane = ByteBuffer.wrap(yuv, offset, width * height).slice();
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
				GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, plane);
	}

	private static int shader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		return shader;
	}
}
