package com.elretra.manager.commonmodule.utils;

import android.content.Context;

public class FrescoUtils {

    // 获取到最大的内存限制
    private final static int maxMemory = (int) (Runtime.getRuntime().maxMemory());

    // 图片的最大内存
    public static final int MEMORY_CACHE_SIZE = maxMemory / 4;

    private static com.facebook.imagepipeline.d.h imagePipelineConfig = null;

    public static com.facebook.imagepipeline.d.h getImagePipelineConfig(Context context) {

        if (imagePipelineConfig == null) {

            com.facebook.imagepipeline.d.h.a_2 config = com.facebook.imagepipeline.d.h.a(context);

            config.a(true);
            configureImagePipeline(config, context);

            enableDownsampling(config);

            imagePipelineConfig = config.a();
        }
        return imagePipelineConfig;
    }

    /**
     * Set memory and disk caches
     */
    private static void configureImagePipeline(com.facebook.imagepipeline.d.h.a_2 configBuilder, final Context context) {
        //Set memory cache parameters
        final com.facebook.imagepipeline.c.s bitmapCacheParams =
                new com.facebook.imagepipeline.c.s(MEMORY_CACHE_SIZE,
                        Integer.MAX_VALUE,
                        MEMORY_CACHE_SIZE,
                        Integer.MAX_VALUE,
                        Integer.MAX_VALUE);

        configBuilder.a(
                new com.facebook.common.internal.i() {
                    @Override
                    public Object b() {
                        return bitmapCacheParams;
                    }
                }
        )
                .a(com.facebook.cache.disk.b.a(context)
                        .a(context.getApplicationContext().getCacheDir())
                        .a("imagepipeline_cache")
                        .a(41943040L) // 40 MB
                        .a()
                );
    }

    private static void enableDownsampling(com.facebook.imagepipeline.d.h.a_2 configBuilder) {
        configBuilder.a(true);
    }
}
