package com.elretra.manager.commonmodule.imageload;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import ch.ielse.view.imagewatcher.ImageWatcher;

import com.bumptech.glide.request.a.c;
import com.bumptech.glide.request.b.g;

/**
 * Forwards each load callback to the watcher; with a null watcher only the superclass handling
 * runs.
 */
public class ImageLoadTarget extends g<Bitmap> {

    private ImageWatcher.b watcher;
    @Override
    public void a(Bitmap bitmap, c<? super Bitmap> transition) {
        if (watcher != null){
            watcher.a(bitmap);
        }
    }

    public ImageLoadTarget(ImageWatcher.b watcher) {
        this.watcher = watcher;
    }

    @Override
    public void c(Drawable placeholder) {
        // Superclass handling runs first, then the placeholder is passed on.
        super.c(placeholder);
        if (watcher != null){
            watcher.a(placeholder);
        }
    }

    @Override
    public void a(Exception e, Drawable errorDrawable) {
        // Superclass handling runs first, then the error drawable goes to the watcher's b.
        super.a(e, errorDrawable);
        if (watcher != null){
            watcher.b(errorDrawable);
        }
    }
}
