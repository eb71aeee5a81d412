package me.xiaopan.sketch.display;

import android.view.View;

import com.bumptech.glide.request.animation.ViewPropertyAnimation;

/**
 * Replacement for Sketch's zoom-in displayer: the loaded image grows from half size.
 */
public class ZoomInImageDisplayer implements ViewPropertyAnimation.Animator {

    @Override
    public void animate(View view) {
        view.setScaleX(0.5f);
        view.setScaleY(0.5f);
        view.animate().scaleX(1f).scaleY(1f).setDuration(300).start();
    }
}
