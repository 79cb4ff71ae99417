/*
 * Clickable text span drawn in a colour the caller chooses, with no underline or shadow.
 * Subclasses supply onClick(View), which serves both ClickableSpan and View.OnClickListener.
 */
package com.elretra.manager.commonmodule.span;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.elretra.manager.commonmodule.AppResources;

/**
 * 自定义颜色的span
 */
public abstract class ColoredClickableSpan extends ClickableSpan implements View.OnClickListener {

    private int textColorRes = AppResources.color.base_8290AF;
    private int color;

    public ColoredClickableSpan(int color) {
        this.color = color;
    }

    /**
     * super runs first so that the colour and underline settings applied after it override the
     * default link style.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(color);
        ds.setUnderlineText(false);  // 不显示下划线
        ds.clearShadowLayer();
    }
}
