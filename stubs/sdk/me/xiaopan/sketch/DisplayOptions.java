package me.xiaopan.sketch;

import me.xiaopan.sketch.display.ZoomInImageDisplayer;
import me.xiaopan.sketch.process.CircleImageProcessor;

/**
 * Replacement for Sketch's display options: the loading image, the show animation and the circle
 * processor that DisplayHelper passes to Glide.
 */
public class DisplayOptions {
    int loadingImage;
    ZoomInImageDisplayer imageDisplayer;
    CircleImageProcessor imageProcessor;

    public DisplayOptions setLoadingImage(int resId) {
        loadingImage = resId;
        return this;
    }

    public DisplayOptions setImageDisplayer(ZoomInImageDisplayer displayer) {
        imageDisplayer = displayer;
        return this;
    }

    public DisplayOptions setImageProcessor(CircleImageProcessor processor) {
        imageProcessor = processor;
        return this;
    }
}
