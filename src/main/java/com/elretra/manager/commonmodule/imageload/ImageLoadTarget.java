/*
 * Bridges a Glide bitmap load to an ImageWatcher.LoadCallback. Glide calls this target when the
 * load starts, finishes or fails, and each event is forwarded to the callback given at
 * construction. A null callback is allowed and turns each forward into a no-op, while the
 * SimpleTarget superclass still receives the start and failure events.
 */
package com.elretra.manager.commonmodule.imageload;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import ch.ielse.view.imagewatcher.ImageWatcher;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public class ImageLoadTarget extends SimpleTarget<Bitmap> {

    private ImageWatcher.LoadCallback watcher;
    /**
     * Only the decoded bitmap is passed on; the transition argument is not used, so no Glide
     * animation reaches the callback.
     */
    @Override
    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
        if (watcher != null){
            watcher.onResourceReady(bitmap);
        }
    }

    public ImageLoadTarget(ImageWatcher.LoadCallback watcher) {
        this.watcher = watcher;
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        super.onLoadStarted(placeholder);
        if (watcher != null){
            watcher.onLoadStarted(placeholder);
        }
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        // Superclass handling runs first, then the error drawable goes to the watcher.
        super.onLoadFailed(e, errorDrawable);
        if (watcher != null){
            watcher.onLoadFailed(errorDrawable);
        }
    }
}
