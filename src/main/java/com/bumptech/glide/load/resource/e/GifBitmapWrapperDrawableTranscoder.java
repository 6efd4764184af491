package com.bumptech.glide.load.resource.e;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapper;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

/** 将 GifBitmapWrapper 转为 Drawable：有 Bitmap 资源时交给 Bitmap 转换器，否则直接返回 getGifResource() 的资源 */
public class GifBitmapWrapperDrawableTranscoder
        implements ResourceTranscoder<GifBitmapWrapper, GlideDrawable> {
    
    /**
     * Used only when getBitmapResource() returns a non-null Bitmap resource. Otherwise the result
     * of getGifResource() is returned without passing through here.
     */
    private final ResourceTranscoder<Bitmap, GlideBitmapDrawable> bitmapDrawableResourceTranscoder;

    public GifBitmapWrapperDrawableTranscoder(ResourceTranscoder<Bitmap, GlideBitmapDrawable> drawableTranscoder) {
        bitmapDrawableResourceTranscoder = drawableTranscoder;
    }

    @Override
    public Resource<GlideDrawable> transcode(Resource<GifBitmapWrapper> toTranscode) {
        GifBitmapWrapper gifBitmap = toTranscode.get();
        Resource<Bitmap> bitmapResource = gifBitmap.getBitmapResource();
        // The raw (Resource) casts are unchecked and erased at runtime, so each branch returns
        // whatever type bitmapDrawableResourceTranscoder or getGifResource() actually produces.
        return bitmapResource != null
                ? (Resource<GlideDrawable>) (Resource) bitmapDrawableResourceTranscoder.transcode(bitmapResource)
                : (Resource<GlideDrawable>) (Resource) gifBitmap.getGifResource();
    }

    @Override
    public String getId() {
        return "GifBitmapWrapperDrawableTranscoder.com.bumptech.glide.load.resource.transcode";
    }
}
