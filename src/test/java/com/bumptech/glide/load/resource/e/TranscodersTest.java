/*
 * Robolectric tests for the Bitmap and GIF-or-bitmap transcoders in this package. A pool adapter
 * records the bitmaps handed back to it. The checks compare resources and bitmaps by identity to
 * show what is passed through, wrapped or returned.
 */
package com.bumptech.glide.load.resource.e;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapper;
import com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapperResource;
import com.example.xf.negativeonescreen.pro.app.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The transcoders kept in this package as public calls, with Glide 3.7.0's own resources.
 */
@RunWith(RobolectricTestRunner.class)
public class TranscodersTest {
    /**
     * App.instance is available because Robolectric creates the manifest's App before each test.
     */
    private final Resources resources = App.instance.getResources();
    private final List<Bitmap> pooled = new ArrayList<>();
    /**
     * Keeps every bitmap put back, in order, so a test can check which bitmap a recycle returned;
     * put always reports that it accepted the bitmap.
     */
    private final BitmapPoolAdapter pool = new BitmapPoolAdapter() {
        @Override
        public boolean put(Bitmap bitmap) {
            return pooled.add(bitmap);
        }
    };
    /**
     * A small 4x3 bitmap; only its identity matters to the checks.
     */
    private final Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);

    @Test
    public void registryGivesTheRegisteredTranscoderUnitForEqualClassesAndThrowsOtherwise() {
        d registry = new d();
        GlideBitmapDrawableTranscoder toDrawable = new GlideBitmapDrawableTranscoder(resources, pool);
        e<Bitmap> registeredUnit = new e<>();
        registry.a(Bitmap.class, GlideBitmapDrawable.class, toDrawable);
        registry.a(Bitmap.class, Bitmap.class, registeredUnit);

        assertSame(toDrawable, registry.g(Bitmap.class, GlideBitmapDrawable.class));
        assertSame(e.kD(), registry.g(Bitmap.class, Bitmap.class));
        assertNotSame(registeredUnit, registry.g(Bitmap.class, Bitmap.class));
        // Identity check: the transcoder the test gets for Bitmap to Bitmap must return the
        // resource it is given unchanged.
        Resource<Bitmap> resource = BitmapResource.obtain(bitmap, pool);
        assertSame(resource, registry.g(Bitmap.class, Bitmap.class).transcode(resource));
        // The test expects a throw both for a pair never registered and for a registry with
        // nothing registered.
        assertThrows(IllegalArgumentException.class, () -> registry.g(Bitmap.class, GlideDrawable.class));
        assertThrows(IllegalArgumentException.class, () -> new d().g(Bitmap.class, GlideBitmapDrawable.class));
    }

    @Test
    public void bitmapBecomesAGlideBitmapDrawableResourceThatRecyclesIntoThePool() {
        Resource<GlideBitmapDrawable> drawable = new GlideBitmapDrawableTranscoder(resources, pool)
                .transcode(BitmapResource.obtain(bitmap, pool));

        assertSame(bitmap, drawable.get().getBitmap());
        // Recycling the drawable resource must hand its bitmap to the pool, which pooled records
        // first.
        drawable.recycle();
        assertSame(bitmap, pooled.get(0));
    }

    @Test
    public void gifBitmapTakesTheBitmapPathElseTheGifPath() {
        GifBitmapWrapperDrawableTranscoder transcoder = new GifBitmapWrapperDrawableTranscoder(
                new GlideBitmapDrawableTranscoder(resources, pool));
        // Stub whose content is never read; the check below needs only its identity.
        Resource<GifDrawable> gif = new Resource<GifDrawable>() {
            public GifDrawable get() { return null; }
            public int getSize() { return 0; }
            public void recycle() { }
        };

        // A wrapper holding only a bitmap goes through the GlideBitmapDrawableTranscoder given to
        // the constructor.
        Resource<GlideDrawable> fromBitmap = transcoder.transcode(new GifBitmapWrapperResource(
                new GifBitmapWrapper(BitmapResource.obtain(bitmap, pool), null)));
        assertSame(bitmap, ((GlideBitmapDrawable) fromBitmap.get()).getBitmap());
        // A wrapper holding only a GIF must come back as the very same resource.
        assertSame(gif, transcoder.transcode(new GifBitmapWrapperResource(new GifBitmapWrapper(null, gif))));
    }
}
