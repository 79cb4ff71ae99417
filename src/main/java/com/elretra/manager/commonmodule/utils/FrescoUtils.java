/*
 * Builds one Fresco ImagePipelineConfig and reuses it. The bitmap memory cache gets a quarter of
 * the heap limit, the disk cache gets 40 MB in the app's cache directory, and downsampling is on.
 */
package com.elretra.manager.commonmodule.utils;

import android.content.Context;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Supplier;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

public class FrescoUtils {

    // 获取到最大的内存限制
    private final static int maxMemory = (int) (Runtime.getRuntime().maxMemory());

    // 图片的最大内存
    public static final int MEMORY_CACHE_SIZE = maxMemory / 4;

    private static ImagePipelineConfig imagePipelineConfig = null;

    public static ImagePipelineConfig getImagePipelineConfig(Context context) {

        // Only the first call builds the config, so its context decides the cache directory and
        // later contexts are ignored.
        if (imagePipelineConfig == null) {

            ImagePipelineConfig.Builder config = ImagePipelineConfig.newBuilder(context);

            config.setDownsampleEnabled(true);
            configureImagePipeline(config, context);

            enableDownsampling(config);

            imagePipelineConfig = config.build();
        }
        return imagePipelineConfig;
    }

    /**
     * Set memory and disk caches
     */
    private static void configureImagePipeline(ImagePipelineConfig.Builder configBuilder, final Context context) {
        //Set memory cache parameters
        final MemoryCacheParams bitmapCacheParams =
                new MemoryCacheParams(MEMORY_CACHE_SIZE,
                        Integer.MAX_VALUE,
                        MEMORY_CACHE_SIZE,
                        Integer.MAX_VALUE,
                        Integer.MAX_VALUE);

        configBuilder.setBitmapMemoryCacheParamsSupplier(
                new Supplier<MemoryCacheParams>() {
                    @Override
                    public MemoryCacheParams get() {
                        return bitmapCacheParams;
                    }
                }
        )
                .setMainDiskCacheConfig(DiskCacheConfig.newBuilder(context)
                        .setBaseDirectoryPath(context.getApplicationContext().getCacheDir())
                        .setBaseDirectoryName("imagepipeline_cache")
                        .setMaxCacheSize(41943040L) // 40 MB
                        .build()
                );
    }

    private static void enableDownsampling(ImagePipelineConfig.Builder configBuilder) {
        configBuilder.setDownsampleEnabled(true);
    }
}
