/*
 * Returns each resource unchanged as a transcoder from a type to itself; kD hands out one shared,
 * stateless instance cast to whatever type parameter the caller needs.
 */
package com.bumptech.glide.load.resource.e;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

/** 原样返回 toTranscode 的转换器 */
public class e<Z> implements ResourceTranscoder<Z, Z> {
    
    private static final e<?> UNIT_TRANSCODER = new e<>();

    public static <Z> ResourceTranscoder<Z, Z> kD() {
        return (ResourceTranscoder<Z, Z>) UNIT_TRANSCODER;
    }

    @Override
    public Resource<Z> transcode(Resource<Z> toTranscode) {
        return toTranscode;
    }

    @Override
    public String getId() {
        return "";
    }
}
