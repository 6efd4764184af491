/*
 * Runs ScreenshotActivity through scribbling, crop or paint mode, projection consent, a single
 * captured frame, and save or share, using native graphics. The consent helper answers with a
 * result carrying a proxied IMediaProjection binder that records stop. The mirror helper renders
 * the activity's window over white into a bitmap. The shadowed ImageReader hands that bitmap to
 * the activity as a padded RGBA frame. The main looper is advanced 600 ms so the capture
 * completes, and a compatibility override disables the callback requirement, then is cleared after
 * each test.
 */
package com.example.xf.negativeonescreen.pro.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.compat.Compatibility;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.app.App;
import com.example.xf.negativeonescreen.pro.constants.PathConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Screenshot (shortcut type 12): scribble, crop, consent, one captured frame, share. The host's
 * part is played as Android plays it: the consent screen answers with a projection token, and the
 * mirrored display draws the screen into the activity's ImageReader surface.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ScreenshotActivityTest.HostImageReader.class)
public class ScreenshotActivityTest {

    /**
     * The compatibility change id for requiring a projection callback; it is passed as disabled.
     */
    private static final long MEDIA_PROJECTION_REQUIRES_CALLBACK = 269849258L;

    @Before
    public void targetSdk28() {
        // The app targets SDK 28, for which Android does not demand a projection callback.
        Compatibility.setOverrides(new Compatibility.ChangeConfig(Collections.<Long>emptySet(),
                Collections.singleton(MEDIA_PROJECTION_REQUIRES_CALLBACK)));
    }

    @After
    public void tearDown() {
        // Overrides apply process-wide; clearing keeps them from reaching other tests.
        Compatibility.clearOverrides();
    }

    @Test
    public void scribbledCropIsCapturedSavedAndShared() throws Exception {
        ScreenshotActivity activity = launch();
        View paint = activity.findViewById(R.id.paint_view);
        // The sizes come from the layout done by setup.
        int w = paint.getWidth(), h = paint.getHeight();
        // A horizontal stroke from 40% to 60% of the width at mid height. Later the crop is
        // expected to be half the view each way, red at its centre and white at its corner.
        touch(paint, MotionEvent.ACTION_DOWN, w * 0.4f, h / 2f);
        touch(paint, MotionEvent.ACTION_MOVE, w * 0.6f, h / 2f);
        touch(paint, MotionEvent.ACTION_UP, w * 0.6f, h / 2f);
        activity.findViewById(R.id.tv_crop).performClick();
        activity.findViewById(R.id.tv_finish).performClick();
        // Finish has started the consent request; consent answers it with a projection token.
        AtomicBoolean stopped = consent(activity, Activity.RESULT_OK);
        mirror(activity);
        // Advances the main looper 600 ms so the delayed capture runs; the projection must then
        // have been stopped after one frame.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertTrue(stopped.get());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_operate2).getVisibility());

        activity.findViewById(R.id.tv_share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, share.getAction());
        String name = share.getData().getLastPathSegment();
        // The file name is taken from the shared uri's last segment; the toast must show save_to
        // followed by the full path under ROOT_PATH/screenshot.
        assertEquals(activity.getString(R.string.save_to) + PathConstants.ROOT_PATH + "screenshot/" + name,
                ShadowToast.getTextOfLatestToast());
        // Shared through the app's "<package>.fileProvider" authority with the "nos" root mapped
        // onto ROOT_PATH.
        assertEquals("content://" + App.instance.getPackageName() + ".fileProvider/nos/screenshot/" + name,
                share.getData().toString());
        Bitmap saved = BitmapFactory.decodeFile(PathConstants.ROOT_PATH + "screenshot/" + name);
        // A tolerance of one pixel allows for rounding; for a width of 1080 the saved width may be
        // 539 to 541.
        assertEquals(w / 2, saved.getWidth(), 1);
        assertEquals(h / 2, saved.getHeight(), 1);
        assertEquals(Color.RED, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
        assertEquals(Color.WHITE, saved.getPixel(2, 2));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedConsentChangesNothingAndPaintModeSavesTheWholeScreen() throws Exception {
        ScreenshotActivity activity = launch();
        activity.findViewById(R.id.tv_crop).performClick();
        // Crop is tapped and then paint, so paint mode is in force again and the whole screen is
        // saved.
        activity.findViewById(R.id.tv_paint).performClick();
        activity.findViewById(R.id.tv_finish).performClick();
        consent(activity, Activity.RESULT_CANCELED);
        // A cancelled consent leaves the first operation bar showing, so finish can be tapped
        // again, and that tap starts a fresh request.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_operate1).getVisibility());

        activity.findViewById(R.id.tv_finish).performClick();
        consent(activity, Activity.RESULT_OK);
        Point screen = mirror(activity);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        activity.findViewById(R.id.tv_save).performClick();
        // The path is recovered by stripping the save_to prefix from the toast.
        String path = ShadowToast.getTextOfLatestToast().substring(activity.getString(R.string.save_to).length());
        Bitmap saved = BitmapFactory.decodeFile(path);
        // In paint mode the saved image matches the display size exactly, with no tolerance.
        assertEquals(screen.x, saved.getWidth());
        assertEquals(screen.y, saved.getHeight());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noFrameFromTheDisplayStopsTheProjectionAndClosesTheScreen() {
        ScreenshotActivity activity = launch();
        activity.findViewById(R.id.tv_finish).performClick();
        AtomicBoolean stopped = consent(activity, Activity.RESULT_OK);
        // With no frame, acquireLatestImage returns null, and the activity must stop the
        // projection and finish.
        HostImageReader.frame = null;
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertTrue(stopped.get());
        assertTrue(activity.isFinishing());
    }

    private static ScreenshotActivity launch() {
        // As ShortcutItem starts it for shortcut type 12.
        return Robolectric.buildActivity(ScreenshotActivity.class,
                new Intent(App.instance, ScreenshotActivity.class)).setup().get();
    }

    /** The consent screen answers; on consent its result carries the system's projection token. */
    private static AtomicBoolean consent(Activity activity, int resultCode) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        AtomicBoolean stopped = new AtomicBoolean();
        Binder token = new Binder();
        // Records stop and hands out the token from asBinder. Every other method returns true for
        // boolean, 0 for int and null otherwise, including void methods.
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(ScreenshotActivityTest.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    if (method.getName().equals("stop")) stopped.set(true);
                    if (method.getName().equals("asBinder")) return token;
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? Boolean.TRUE : type == int.class ? 0 : null;
                });
        // With the interface attached, queryLocalInterface on the token returns the proxy, so
        // conversion in the same process uses it directly instead of binder transactions.
        token.attachInterface(projection, IMediaProjection.class.getName());
        Bundle extras = new Bundle();
        // The key under which the consent result carries the projection binder.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        // The same result intent is sent whether consent is given or refused; only the code
        // differs.
        shadowOf(activity).receiveResult(request.intent, resultCode, new Intent().putExtras(extras));
        return stopped;
    }

    /** The mirrored display draws the screen (an app beneath, the activity on top) into the reader. */
    private static Point mirror(Activity activity) {
        Point screen = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screen);
        HostImageReader.frame = Bitmap.createBitmap(screen.x, screen.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(HostImageReader.frame);
        // The white fill stands for the app beneath the translucent activity, whose decor view is
        // drawn on top.
        canvas.drawColor(Color.WHITE);
        activity.getWindow().getDecorView().draw(canvas);
        return screen;
    }

    /**
     * The host's ImageReader: its latest image is the mirrored display's frame in RGBA_8888, with
     * rows padded as a device pads them, or none while the display has queued no frame.
     */
    @Implements(ImageReader.class)
    public static class HostImageReader {
        /**
         * Shared between the test and the shadow. mirror sets it, and the no-frame test sets it to
         * null to simulate an empty queue.
         */
        static Bitmap frame;

        @Implementation
        protected Image acquireLatestImage() {
            if (frame == null) return null;
            // Eight extra pixels per row make the row stride larger than width times 4: a width of
            // 1080 gives a stride of 4352 bytes against 4320 bytes of pixels, so a reader must
            // honour getRowStride.
            Bitmap padded = Bitmap.createBitmap(frame.getWidth() + 8, frame.getHeight(), Bitmap.Config.ARGB_8888);
            new Canvas(padded).drawBitmap(frame, 0, 0, null);
            final ByteBuffer buffer = ByteBuffer.allocate(padded.getByteCount());
            // An ARGB_8888 bitmap's memory is laid out as R, G, B, A bytes, matching the RGBA_8888
            // format the image reports.
            padded.copyPixelsToBuffer(buffer);
            // Rewound so the reader starts at the first pixel.
            buffer.rewind();
            final Image.Plane plane = new Image.Plane() {
                public int getRowStride() { return padded.getRowBytes(); }
                public int getPixelStride() { return 4; }
                public ByteBuffer getBuffer() { return buffer; }
            };
            return new Image() {
                public int getFormat() { return PixelFormat.RGBA_8888; }
                // Reports the unpadded width while the stride stays padded.
                public int getWidth() { return frame.getWidth(); }
                public int getHeight() { return frame.getHeight(); }
                public long getTimestamp() { return 0; }
                public int getTransform() { return 0; }
                public int getScalingMode() { return 0; }
                public Plane[] getPlanes() { return new Plane[]{plane}; }
                // Nothing to release; every call builds its own buffer.
                public void close() { }
            };
        }
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time equals event time and the meta state is 0, enough for a single-finger stroke.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}
