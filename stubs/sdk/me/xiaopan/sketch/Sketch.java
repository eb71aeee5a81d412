package me.xiaopan.sketch;

import android.content.Context;

/**
 * Replacement for Sketch (not served here): the calls the app makes, with the loading handed on to
 * Glide.
 */
public class Sketch {
    private final Context context;

    private Sketch(Context context) {
        this.context = context;
    }

    public static Sketch with(Context context) {
        return new Sketch(context);
    }

    public DisplayHelper display(String uri, SketchImageView view) {
        return new DisplayHelper(context, uri, view);
    }

    public DisplayHelper displayFromResource(int resId, SketchImageView view) {
        return new DisplayHelper(context, resId, view);
    }
}
