/*
 * Loads through Glide rather than Sketch's own loader and caches, so the two cache switches become
 * Glide's RESULT or NONE disk strategy and skipMemoryCache, and the circle crop becomes a Glide
 * bitmap transformation.
 */
package me.xiaopan.sketch;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Replacement for Sketch's display request: commit hands it to Glide with the view's options.
 */
public class DisplayHelper {
    private final Context context;
    private final Object model;
    private final SketchImageView view;
    private boolean cacheInDisk = true, cacheInMemory = true;

    DisplayHelper(Context context, Object model, SketchImageView view) {
        this.context = context;
        this.model = model;
        this.view = view;
    }

    public DisplayHelper disableCacheInDisk() {
        cacheInDisk = false;
        return this;
    }

    public DisplayHelper disableCacheInMemory() {
        cacheInMemory = false;
        return this;
    }

    public void commit() {
        RequestManager manager = Glide.with(context);
        DrawableRequestBuilder<?> request = model instanceof Integer
                ? manager.load((Integer) model) : manager.load((String) model);
        DisplayOptions options = view.getOptions();
        if (options.loadingImage != 0) {
            request = request.placeholder(options.loadingImage).error(options.loadingImage);
        }
        if (options.imageDisplayer != null) {
            request = request.animate(options.imageDisplayer);
        }
        if (options.imageProcessor != null) {
            final me.xiaopan.sketch.process.CircleImageProcessor processor = options.imageProcessor;
            request = request.bitmapTransform(new BitmapTransformation(context) {
                @Override
                protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
                    return processor.process(toTransform);
                }

                @Override
                public String getId() {
                    return "circle";
                }
            });
        }
        request.diskCacheStrategy(cacheInDisk ? DiskCacheStrategy.RESULT : DiskCacheStrategy.NONE)
                .skipMemoryCache(!cacheInMemory)
                .into(view);
    }
}
