package cn.selnorex.common;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/** Makes Glide's annotation processor generate {@link GlideApp}, which ViewUtil loads images with. */
@GlideModule
public final class GlobalGlideModule extends AppGlideModule {
}
