/*
 * Smoke-checks the utility library's public calls under Robolectric with native graphics. Covered
 * are dialogs, the random byte source, CPU detection, key tracking and dispatch, wake locks, the
 * flag, bitmap scaling, stripping and conversion, byte and name conversion, and the periodic
 * message engine. Each check calls one library entry point and asserts one visible result, so they
 * do not depend on each other except through the shared context.
 */
package org.obdarix.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.os.*;
import android.view.*;

import java.io.*;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.*;
import java.util.concurrent.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obdarix.util.cpu.*;
import org.obdarix.util.gui.*;
import org.obdarix.util.image.*;
import org.obdarix.util.math.Random;
import org.obdarix.util.periodic.*;
import org.obdarix.util.periodic.Messages.*;
import org.obdarix.util.power.WakeLock;
import org.obdarix.util.strings.Convert;
import org.obdarix.util.threading.Flag;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryCallsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void publicCallsWork() throws Exception {
        // One-element arrays let the lambdas write results back.
        final boolean[] yes = {false};
        AlertDialog alert = AlertDialogs.createAlert(context, "Title", android.R.drawable.ic_dialog_alert,
                "Sure?", "Yes", (dialog, which) -> yes[0] = true, "Maybe", null, "No", null, null, true);
        alert.show();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's click handler is posted, so the looper must run before the flag is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(yes[0]);
        // Progress dialogs are created not cancelable.
        assertFalse(shadowOf((ProgressDialog) Progress.create_progress_dialog(context, android.R.string.ok)).isCancelable());
        for (int i = 0, value; i < 1000; i++) {
            // Every one of 1000 draws falls within 0 to 255.
            assertTrue((value = Random.rand()) >= 0 && value <= 255);
        }
        assertTrue(Arrays.asList("generic", "arm", "armv7", "neon").contains(CpuDetect.detect()));

        KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
        os20_support.startTracking(key);
        // `startTracking` sets the tracking flag on the event.
        assertTrue((key.getFlags() & KeyEvent.FLAG_START_TRACKING) != 0);
        // The proxy answers true only for `onKeyDown`, so a true result below shows the down event
        // reached that method.
        Object callback = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {KeyEvent.Callback.class},
                (p, method, args) -> method.getName().equals("onKeyDown"));
        assertTrue(os20_support.key_event_dispatch((KeyEvent.Callback) callback, new View(context), null, key));

        WakeLock wakeLock = new WakeLock();
        wakeLock.init(context, PowerManager.SCREEN_DIM_WAKE_LOCK, "test");
        wakeLock.acquire();
        // Acquire and release act on the most recent platform wake lock.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        wakeLock.release();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        Flag flag = new Flag(false);
        flag.set(true);
        assertTrue(flag.get());

        Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // 200 × 0.75 = 150, so the width follows the given scale.
        assertEquals(150, ScaledBitmaps.get(0, 0.75f, picture).getWidth());
    }

    @Test
    public void stripCropsTransparentRowsAndConvertsReadBytesAndNames() {
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // Red pixels at (3,3) through (6,6) leave rows 3 to 6 non-transparent.
        for (int y = 3; y < 7; y++) {
            bitmap.setPixel(y, y, Color.RED);
        }
        Bitmap stripped = ImageConvert.strip(bitmap);
        // Stripping keeps the full width of 10 and the 4 rows. The stripped (3,0) is the original
        // red (3,3).
        assertEquals("10x4 " + Color.RED, stripped.getWidth() + "x" + stripped.getHeight() + " " + stripped.getPixel(3, 0));
        // From offset 1 the bytes 0, 0, 1, 2 read big-endian as 1 × 256 + 2 = 258.
        assertEquals(258, org.obdarix.util.types.Convert.getInt(new byte[] {9, 0, 0, 1, 2}, 1));
        // Four 0xFF bytes read as the signed int -1.
        assertEquals(-1, org.obdarix.util.types.Convert.getInt(new byte[] {-1, -1, -1, -1}, 0));
        // The space and the dot each become an underscore; letters and digits stay.
        assertEquals("a_b_c9", Convert.toAlphaNumeric("a b.c9"));
    }

    @Test
    public void scaleAndConvertReadPathsAndStreams() throws Exception {
        File png = File.createTempFile("picture", ".png");
        // Noise, so its PNG is larger than the JPEG that convert writes.
        int[] noise = new int[100 * 50];
        java.util.Random random = new java.util.Random(1);
        for (int i = 0; i < noise.length; i++) {
            // The alpha is forced opaque so only the colour channels are random.
            noise[i] = 0xFF000000 | random.nextInt();
        }
        Bitmap picture = Bitmap.createBitmap(noise, 100, 50, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A 100×50 picture scaled to width 50 with height 0 keeps its aspect, giving height 25.
        assertEquals(25, ImageConvert.scale(png.getPath(), 50, 0).getHeight());
        assertEquals(20, ImageConvert.scale(new FileInputStream(png), 20, 10).getWidth());
        // At its own size the stream's picture comes back as decoded, not recycled.
        assertEquals(picture.getPixel(0, 0), ImageConvert.scale(new FileInputStream(png), 100, 50).getPixel(0, 0));
        File jpeg = File.createTempFile("picture", ".jpg");
        // Conversion reports success and the JPEG keeps the source width.
        assertTrue(ImageConvert.convert(png.getPath(), jpeg.getPath(), 100, 50));
        assertEquals(100, BitmapFactory.decodeFile(jpeg.getPath()).getWidth());
    }

    @Test
    public void engineDeliversPickedMessagesToItsSlot() throws Exception {
        final BlockingQueue<String> delivered = new LinkedBlockingQueue<String>();
        // 14 bytes: length 4, "Info", length 2, "hi".
        final byte[][] batch = {ByteBuffer.allocate(14).putInt(4).put("Info".getBytes()).putInt(2).put("hi".getBytes()).array()};
        SheduledExecutorEngine engine = new SheduledExecutorEngine(new IPeriodicMessageSlot() {
            public void onPeriod() {
                delivered.add("period");
            }

            public void onMessage(IMessage message) {
                delivered.add(((MsgInfo) message).info_);
            }
        }, () -> {
            byte[] body = batch[0];
            batch[0] = new byte[0];
            return body;
        });
        engine.start(0, 20);
        try {
            // Each period signals `onPeriod` before the messages picked from it. The second
            // period's empty body adds no message.
            for (String expected : new String[] {"period", "hi", "period"}) {
                assertEquals(expected, delivered.poll(5, TimeUnit.SECONDS));
            }
        } finally {
            // Stopped in `finally` so the engine's thread does not outlive a failed test.
            engine.stop();
        }
    }
}
