package tv.dalneno.mobile;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Keeps Glide's disk cache in cacheDir/"image-v1", the directory the settings screen measures.
 */
@GlideModule
public final class MobileGlideModule extends AppGlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDiskCache(new DiskLruCacheFactory(context.getCacheDir().getPath(), "image-v1", 250L * 1024 * 1024));
    }
}
