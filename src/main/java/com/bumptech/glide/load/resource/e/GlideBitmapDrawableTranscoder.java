package com.bumptech.glide.load.resource.e;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.bumptech.glide.load.b.k;
import com.bumptech.glide.load.resource.bitmap.j;

/** 将 Bitmap -> BitmapDrawable */
public class GlideBitmapDrawableTranscoder implements ResourceTranscoder<Bitmap, j> {
    private final Resources Jn;
    private final com.bumptech.glide.load.b.a.c DD;

    public GlideBitmapDrawableTranscoder(Resources resources, com.bumptech.glide.load.b.a.c bitmapPool) {
        Jn = resources;
        DD = bitmapPool;
    }

    @Override
    public k<j> transcode(k<Bitmap> toTranscode) {
        // Each call makes a new j around the bitmap in toTranscode and does not keep the input k.
        // The returned resource also gets DD, the pool given at construction.
        j drawable = new j(Jn, toTranscode.get());
        return new com.bumptech.glide.load.resource.bitmap.k(drawable, DD);
    }

    @Override
    public String getId() {
        return "GlideBitmapDrawableTranscoder.com.bumptech.glide.load.resource.transcode";
    }
}
