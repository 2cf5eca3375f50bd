package com.minolio.smart.t2.ipc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.minolio.smart.t2.Phone;
import com.minolio.smart.t2.R;
import com.minolio.smart.t2.activity.ipc.IpcPlayActivity;
import com.minolio.smart.t2.bean.IpcMsg;
import com.minolio.smart.t2.dao.IpcMsgDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicLong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Live view of a camera opened from its row in the device list; snapshots show what the camera sends. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IpcPlayTest {
    /**
     * Index k is preset k + 1, so odd indices are the even-numbered presets 2, 4 … 16 and even
     * indices are presets 1, 3 … 15.
     */
    private static final int[] PRESETS = {R.id.b1, R.id.b2, R.id.b3, R.id.b4, R.id.b5, R.id.b6, R.id.b7, R.id.b8,
            R.id.b9, R.id.b10, R.id.b11, R.id.b12, R.id.b13, R.id.b14, R.id.b15, R.id.b16};
    /** The share of differing pixels below which two pictures show the same (the live bar, JPEG edges). */
    private static final double SAME = 0.12;
    /**
     * Started in setUp and stopped in tearDown; tapRow supplies the intent that opens the play
     * screen.
     */
    private Cameras cameras;
    /**
     * The activity under test; every view lookup in the helpers goes through it.
     */
    private IpcPlayActivity play;

    @Before
    public void setUp() throws Exception {
        cameras = new Cameras();
        // The phone plays the app's shutter sound.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.minolio.smart.t2/" + R.raw.photoshutter),
                new ShadowMediaPlayer.MediaInfo(300, 0));
        // Started before the activity is built, so the screen meets a running camera.
        cameras.start();
        // setup() carries the activity through create, start and resume with the row's intent.
        play = Robolectric.buildActivity(IpcPlayActivity.class, cameras.tapRow()).setup().get();
        // The first assertion in picture() expects the progress overlay already hidden after this
        // wait.
        Phone.run(600);
    }

    @After
    public void tearDown() {
        cameras.stop();
    }

    @Test
    public void picture() throws Exception {
        // The stream is up, so the snapshots that follow hold a live picture.
        assertEquals(View.GONE, play.findViewById(R.id.progressLayout).getVisibility());
        Bitmap a = snapshot();
        // Every snapshot raises the pic_ok toast.
        assertEquals(play.getString(R.string.pic_ok), ShadowToast.getTextOfLatestToast());
        // 320 is the starting width, and the quality loop at the end also finishes on sd at 320.
        assertEquals(320, a.getWidth());
        // A horizontal swipe pans the camera, so more than 20% of the sampled pixels must change.
        swipe(300, 0);
        Bitmap b = snapshot();
        assertTrue(differ(a, b) > 0.2);
        // A vertical swipe must change the picture again by the same margin.
        swipe(0, 300);
        assertTrue(differ(b, snapshot()) > 0.2);

        // The first click starts a tour, so two snapshots 200 ms apart differ. The second click
        // stops it, so back-to-back snapshots match.
        for (int tour : new int[]{R.id.ib_hori_tour, R.id.ib_vert_tour}) {
            click(tour);
            Bitmap moving = snapshot();
            Phone.run(200);
            assertTrue(differ(moving, snapshot()) > 0.2);
            click(tour);
            Bitmap still = snapshot();
            assertTrue(differ(still, snapshot()) < SAME);
        }

        // Mirror, then flip: the picture turned over, then back.
        a = snapshot();
        // ib_hor mirrors left to right and ib_vert flips upside down. turned builds the expected
        // picture from a, and a second click must bring back a itself.
        for (int turn : new int[]{R.id.ib_hor, R.id.ib_vert}) {
            click(turn);
            assertTrue(differ(turned(a, turn == R.id.ib_hor), snapshot()) < SAME);
            click(turn);
            assertTrue(differ(a, snapshot()) < SAME);
        }

        // Presets: the even ones kept here, the odd ones elsewhere; each one goes back to its place.
        presets(1, false);
        // Pans away, records the new view as b, and then stores the odd-numbered presets there.
        swipe(300, 0);
        b = snapshot();
        presets(0, false);
        // Goes to every preset in turn: odd k (even-numbered preset) must show a, even k must show
        // b. For example, k = 0 is preset 1 and expects b.
        for (int k = 0; k < 16; k++) {
            preset(PRESETS[k], true);
            assertTrue("preset " + (k + 1), differ(k % 2 == 1 ? a : b, snapshot()) < SAME);
        }

        // The loop ended on preset 16, so a is the reference for the picture settings.
        a = snapshot();
        // Contrast slid down to 20 must cut the spread of brightness to under a third.
        click(R.id.ib_contrast);
        slide(20);
        assertTrue(spread(snapshot()) < spread(a) / 3);
        // Brightness at 230 must raise the mean luma by more than 40 levels.
        click(R.id.ib_brightness);
        slide(230);
        assertTrue(mean(snapshot()) > mean(a) + 40);
        // Default resets both, and the picture must match a again.
        click(R.id.ib_default);
        assertEquals(play.getString(R.string.video_params_default), ShadowToast.getTextOfLatestToast());
        assertTrue(differ(a, snapshot()) < SAME);

        // With the LED on, every sampled pixel must have red and blue close together, as grey
        // checks; off, at least one must not.
        click(R.id.ib_led);
        assertEquals(play.getString(R.string.led_on), ShadowToast.getTextOfLatestToast());
        assertTrue(grey(snapshot()));
        click(R.id.ib_led);
        assertTrue(!grey(snapshot()));

        // Each pair is a quality button and the width the next snapshot must have. Ending on sd
        // returns to the starting 320.
        int[][] qualities = {{R.id.hd, 640}, {R.id.md, 160}, {R.id.sd, 320}};
        for (int[] quality : qualities) {
            click(R.id.ib_quality);
            // The quality choices sit in a popup window, found through the latest popup the
            // application shadow recorded.
            popup().findViewById(quality[0]).performClick();
            Phone.run(300);
            assertEquals(quality[1], snapshot().getWidth());
        }
    }

    @Test
    public void soundAndRecord() throws Exception {
        // heard counts the bytes written to any audio track, and spoken counts the bytes read from
        // the fake microphone.
        final AtomicLong heard = new AtomicLong(), spoken = new AtomicLong();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> heard.addAndGet(data.length));
        // Every read is filled completely by returning size, so recording never runs short of
        // data.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                spoken.addAndGet(size);
                return size;
            }
        });
        View say = play.findViewById(R.id.ib_say);
        // Voice on shows the talk button, and the camera's sound must then be played.
        click(R.id.ib_voice);
        assertEquals(View.VISIBLE, say.getVisibility());
        Phone.run(400);
        assertTrue(heard.get() > 0);

        // A down event holds the talk button and the up event 300 ms later releases it. Bytes must
        // be read while it is held.
        long t = SystemClock.uptimeMillis();
        say.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Phone.run(300);
        assertTrue(spoken.get() > 0);
        say.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 5, 5, 0));
        // After release the microphone count must stay fixed, while the camera's sound keeps
        // playing.
        long said = spoken.get();
        heard.set(0);
        Phone.run(300);
        assertEquals(said, spoken.get());
        assertTrue(heard.get() > 0);
        // Voice off hides the talk button again.
        click(R.id.ib_voice);
        assertEquals(View.GONE, say.getVisibility());

        // Starting a recording adds one message row at once, of type 2. Its file must pass 100,000
        // bytes within 500 ms.
        int rows = IpcMsgDao.getAll().size();
        click(R.id.ib_video);
        assertEquals(play.getString(R.string.video_ing), ShadowToast.getTextOfLatestToast());
        assertEquals(rows + 1, IpcMsgDao.getAll().size());
        IpcMsg video = Cameras.newestMessage();
        assertEquals(2, video.getType());
        Phone.run(500);
        File file = new File(video.getPath());
        long size = file.length();
        assertTrue(size > 100000);
        click(R.id.ib_video);
        assertEquals(play.getString(R.string.video_stop), ShadowToast.getTextOfLatestToast());
        // The size is read right after stop, and 300 ms later it must be unchanged.
        size = file.length();
        Phone.run(300);
        assertEquals(size, file.length());
    }

    /**
     * Each click is followed by 50 ms of Phone.run, so the result is in place before the caller
     * asserts.
     */
    private void click(int id) throws Exception {
        play.findViewById(id).performClick();
        Phone.run(50);
    }

    /**
     * Brightness, contrast, quality and preset pop-ups are all read through the latest popup
     * window the application shadow saw.
     */
    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The slider of the brightness or contrast pop-up moved to value and let go. */
    private static void slide(int value) throws Exception {
        // setProgress does not call onStopTrackingTouch, so the release a finger would end with is
        // called by hand through the shadow's listener.
        SeekBar bar = (SeekBar) popup().findViewById(R.id.seekbar);
        bar.setProgress(value);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        Phone.run(100);
    }

    /** Each second preset button from first, on the set page (keep here) or the get page (go there). */
    private void presets(int first, boolean get) throws Exception {
        // Steps k by 2 from first: first 0 gives presets 1, 3 … 15 and first 1 gives presets 2, 4
        // … 16, eight buttons each.
        for (int k = first; k < 16; k += 2) {
            preset(PRESETS[k], get);
        }
    }

    private void preset(int button, boolean get) throws Exception {
        // The popup is opened afresh for each button. Page 0 of its pager holds the go-to buttons,
        // page 1 the set buttons.
        play.findViewById(R.id.ib_preset).performClick();
        ViewPager pager = Cameras.find(popup(), ViewPager.class);
        pager.setCurrentItem(get ? 0 : 1);
        // Idling the main looper lets the pager settle on the chosen page before its child is
        // looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        pager.getChildAt(get ? 0 : 1).findViewById(button).performClick();
    }

    /** The snapshot button: the picture file the app saved, checked with its message row. */
    private Bitmap snapshot() throws Exception {
        // A new message row marks the saved picture, so rows are counted before the click.
        int before = IpcMsgDao.getAll().size();
        play.findViewById(R.id.ib_pic).performClick();
        // Polls up to 40 times, 10 ms each; the assertion then fails if no row came or more than
        // one did.
        for (int i = 0; i < 40 && IpcMsgDao.getAll().size() == before; i++) {
            Phone.run(10);
        }
        assertEquals(before + 1, IpcMsgDao.getAll().size());
        IpcMsg msg = Cameras.newestMessage();
        // Type 1 marks a picture; soundAndRecord expects type 2 for a video.
        assertEquals(1, msg.getType());
        try (FileInputStream in = new FileInputStream(msg.getPath())) {
            // The decoded bitmap keeps the saved size, which the width checks in picture() rely
            // on.
            return BitmapFactory.decodeStream(in);
        }
    }

    /** A finger drawn across the picture by dx, dy pixels: the screen goes on at once, the camera stops 1 s later. */
    private void swipe(int dx, int dy) throws Exception {
        View v = play.findViewById(R.id.glsurfaceview);
        // Thread.sleep spends wall-clock time that looper idling does not, so both the real 150 ms
        // hold and the 1 s pause pass before the looper is advanced.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
        Thread.sleep(150);
        long up = System.currentTimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 200 + dx, 200 + dy, 0));
        // Dispatching the up event must take under 500 ms of wall time.
        assertTrue(System.currentTimeMillis() - up < 500);
        Thread.sleep(1000);
        // Then a second of looper time passes for the delayed stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The picture mirrored left to right, or else upside down. */
    private static Bitmap turned(Bitmap a, boolean mirror) {
        // A mutable ARGB_8888 copy of the same size; every pixel is then overwritten.
        Bitmap b = a.copy(Bitmap.Config.ARGB_8888, true);
        int w = a.getWidth(), h = a.getHeight();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Mirroring reads column w - 1 - x and flipping reads row h - 1 - y. With w = 320,
                // column 0 takes column 319.
                b.setPixel(x, y, mirror ? a.getPixel(w - 1 - x, y) : a.getPixel(x, h - 1 - y));
            }
        }
        return b;
    }

    /** The share of pixels whose colour differs clearly. */
    private static double differ(Bitmap a, Bitmap b) {
        // Samples every second pixel each way, one in four, so n * 4 scales back to the whole
        // picture. A pixel counts when its summed red, green and blue differences exceed 48; for
        // example, differences of 10, 20 and 20 sum to 50 and count. b is read at a's coordinates.
        int n = 0;
        for (int y = 0; y < a.getHeight(); y += 2) {
            for (int x = 0; x < a.getWidth(); x += 2) {
                int p = a.getPixel(x, y), q = b.getPixel(x, y);
                if (Math.abs((p >> 16 & 0xff) - (q >> 16 & 0xff)) + Math.abs((p >> 8 & 0xff) - (q >> 8 & 0xff))
                        + Math.abs((p & 0xff) - (q & 0xff)) > 48) {
                    n++;
                }
            }
        }
        return n * 4.0 / (a.getWidth() * a.getHeight());
    }

    /**
     * Average luma over the same one-in-four sample, scaled the same way; the result lies between
     * 0 and 255.
     */
    private static double mean(Bitmap a) {
        long sum = 0;
        for (int y = 0; y < a.getHeight(); y += 2) {
            for (int x = 0; x < a.getWidth(); x += 2) {
                sum += luma(a.getPixel(x, y));
            }
        }
        return sum * 4.0 / (a.getWidth() * a.getHeight());
    }

    /** The mean distance of brightness from its mean. */
    private static double spread(Bitmap a) {
        // A picture of one flat colour gives 0; higher contrast gives a larger value.
        double m = mean(a), sum = 0;
        for (int y = 0; y < a.getHeight(); y += 2) {
            for (int x = 0; x < a.getWidth(); x += 2) {
                sum += Math.abs(luma(a.getPixel(x, y)) - m);
            }
        }
        return sum * 4.0 / (a.getWidth() * a.getHeight());
    }

    /**
     * Checks every eighth pixel each way. Red and blue must differ by at most 12 everywhere; green
     * is not compared.
     */
    private static boolean grey(Bitmap a) {
        for (int y = 0; y < a.getHeight(); y += 8) {
            for (int x = 0; x < a.getWidth(); x += 8) {
                int p = a.getPixel(x, y);
                if (Math.abs((p >> 16 & 0xff) - (p & 0xff)) > 12) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Weights of 3, 6 and 1 tenths; white gives (765 + 1530 + 255) / 10 = 255.
     */
    private static int luma(int c) {
        return ((c >> 16 & 0xff) * 3 + (c >> 8 & 0xff) * 6 + (c & 0xff)) / 10;
    }
}
