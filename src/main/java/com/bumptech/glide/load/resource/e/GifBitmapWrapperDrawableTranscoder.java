package com.bumptech.glide.load.resource.e;

import android.graphics.Bitmap;

import com.bumptech.glide.load.b.k;
import com.bumptech.glide.load.resource.bitmap.j;

/** 将 GifBitmapWrapper 转为 Drawable：有 Bitmap 资源时交给 Bitmap 转换器，否则直接返回 kB() 的资源 */
public class GifBitmapWrapperDrawableTranscoder
        implements ResourceTranscoder<com.bumptech.glide.load.resource.d.a_2, com.bumptech.glide.load.resource.a.b_2> {
    
    /**
     * Used only when kA() returns a non-null Bitmap resource. Otherwise the result of kB() is
     * returned without passing through here.
     */
    private final ResourceTranscoder<Bitmap, j> Lb;

    public GifBitmapWrapperDrawableTranscoder(ResourceTranscoder<Bitmap, j> drawableTranscoder) {
        Lb = drawableTranscoder;
    }

    @Override
    public k<com.bumptech.glide.load.resource.a.b_2> transcode(k<com.bumptech.glide.load.resource.d.a_2> toTranscode) {
        com.bumptech.glide.load.resource.d.a_2 gifBitmap = toTranscode.get();
        k<Bitmap> bitmapResource = gifBitmap.kA();
        // The raw (k) casts are unchecked and erased at runtime, so each branch returns whatever
        // type Lb or kB() actually produces.
        return bitmapResource != null
                ? (k<com.bumptech.glide.load.resource.a.b_2>) (k) Lb.transcode(bitmapResource)
                : (k<com.bumptech.glide.load.resource.a.b_2>) (k) gifBitmap.kB();
    }

    @Override
    public String getId() {
        return "GifBitmapWrapperDrawableTranscoder.com.bumptech.glide.load.resource.transcode";
    }
}
