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
import android.media.ImageReader;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.app.App;
import com.example.xf.negativeonescreen.pro.constants.PathConstants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Screenshot (shortcut type 12): scribble, crop, consent, one captured frame, share. The host's
 * part is played as Android plays it: the consent screen answers with a projection token, and the
 * mirrored display draws the screen into the activity's ImageReader surface.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenshotActivityTest {

    private static final long MEDIA_PROJECTION_REQUIRES_CALLBACK = 269849258L;

    @After
    public void tearDown() {
        Compatibility.clearOverrides();
    }

    @Test
    public void scribbledCropIsCapturedSavedAndShared() throws Exception {
        ScreenshotActivity activity = Robolectric.buildActivity(ScreenshotActivity.class,
                new Intent(App.instance, ScreenshotActivity.class)).setup().get();
        View paint = activity.findViewById(R.id.paint_view);
        int w = paint.getWidth(), h = paint.getHeight();
        touch(paint, MotionEvent.ACTION_DOWN, w * 0.4f, h / 2f);
        touch(paint, MotionEvent.ACTION_MOVE, w * 0.6f, h / 2f);
        touch(paint, MotionEvent.ACTION_UP, w * 0.6f, h / 2f);
        activity.findViewById(R.id.tv_crop).performClick();
        activity.findViewById(R.id.tv_finish).performClick();
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();

        // The consent screen's answer carries the system's projection token.
        AtomicBoolean stopped = new AtomicBoolean();
        Binder token = new Binder();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    if (method.getName().equals("stop")) stopped.set(true);
                    if (method.getName().equals("asBinder")) return token;
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? Boolean.TRUE : type == int.class ? 0 : null;
                });
        token.attachInterface(projection, IMediaProjection.class.getName());
        // The app targets SDK 28, for which Android does not demand a projection callback.
        Compatibility.setOverrides(new Compatibility.ChangeConfig(Collections.<Long>emptySet(),
                Collections.singleton(MEDIA_PROJECTION_REQUIRES_CALLBACK)));
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, new Intent().putExtras(extras));

        // The mirrored display draws the screen (an app beneath, the scribble on top) into the reader.
        Surface surface = ((ImageReader) ReflectionHelpers.getField(activity, "imageReader")).getSurface();
        Canvas canvas = surface.lockCanvas(null);
        canvas.drawColor(Color.WHITE);
        activity.getWindow().getDecorView().draw(canvas);
        surface.unlockCanvasAndPost(canvas);
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(stopped.get());

        activity.findViewById(R.id.tv_share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, share.getAction());
        String name = share.getData().getLastPathSegment();
        assertEquals("content://" + App.instance.getPackageName() + ".fileProvider/nos/screenshot/" + name,
                share.getData().toString());
        Bitmap saved = BitmapFactory.decodeFile(PathConstants.ROOT_PATH + "screenshot/" + name);
        assertEquals(w / 2, saved.getWidth(), 1);
        assertEquals(h / 2, saved.getHeight(), 1);
        assertEquals(Color.RED, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
        assertEquals(Color.WHITE, saved.getPixel(2, 2));
        assertTrue(activity.isFinishing());
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}
