package com.bumptech.glide.load.resource.e;

import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.bumptech.glide.util.MultiClassKey;

import java.util.HashMap;
import java.util.Map;

/** register and get ResourceTranscoder */
public class d {
    private static final MultiClassKey GET_KEY = new MultiClassKey();
    /**
     * Keyed by the pair of resource and transcoded class. A put with an equal key replaces the
     * earlier transcoder.
     */
    private final Map<MultiClassKey, ResourceTranscoder<?, ?>> transcoders = new HashMap<MultiClassKey, ResourceTranscoder<?, ?>>();

    /**
     * 注册 ResourceTranscoder
     *
     * @param <Z>              资源类型
     * @param <R>              目标类型
     * @param resourceClass    资源类型
     * @param transcodedClass  目标类型
     * @param transcoder       要注册的 ResourceTranscoder
     */
    public <Z, R> void a(Class<Z> resourceClass, Class<R> transcodedClass,
            ResourceTranscoder<Z, R> transcoder) {
        transcoders.put(new MultiClassKey(resourceClass, transcodedClass), transcoder);
    }

    /**
     * 获得能符合 resourceClass, transcodedClass 的 ResourceTranscoder
     *
     * @param <Z>              资源类型
     * @param <R>              目标类型
     * @param resourceClass    资源类型
     * @param transcodedClass  目标类型
     * @return 匹配的 ResourceTranscoder；两种类型相同时返回原样返回资源的转换器
     */
    public <Z, R> ResourceTranscoder<Z, R> g(Class<Z> resourceClass, Class<R> transcodedClass) {
        // Equal classes always get the shared pass-through e, even if a transcoder was registered
        // for that pair.
        if (resourceClass.equals(transcodedClass)) {
            return (ResourceTranscoder<Z, R>) e.kD();
        }
        ResourceTranscoder<Z, R> result;
        // GET_KEY is static, so every d shares it. The set call and the lookup stay in one
        // synchronized block so other threads cannot step in between them.
        synchronized (GET_KEY) {
            GET_KEY.set(resourceClass, transcodedClass);
            result = (ResourceTranscoder<Z, R>) transcoders.get(GET_KEY);
        }
        // Never returns null: an unregistered pair throws instead.
        if (result == null) {
            throw new IllegalArgumentException("No transcoder registered for " + resourceClass
                    + " and " + transcodedClass);
        }
        return result;
    }
}
