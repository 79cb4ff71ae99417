/*
 * A bottom-anchored dialog with take-photo, choose-album and cancel actions. The constructor sets
 * up the window and inflates the layout. onCreate installs that layout and routes the three text
 * views to this dialog's onClick. onClick forwards the first two actions to the ActionListener and
 * dismisses the dialog on cancel; the dialog does not close itself after the take or album
 * actions.
 */
package com.elretra.manager.parentmodule.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.elretra.manager.parentmodule.R;

/**
 * 相册选取控件
 */

public class PhotoSelDialog extends Dialog implements View.OnClickListener{
    private View contentView;

    private TextView takeView;
    private TextView albumView;
    private TextView cancelView;

    public interface ActionListener{
        public void onTakePhoto();//拍照
        public void onChooseAlbum();
    }

    /**
     * The field is public, so callers can assign it directly as well as through setListener.
     */
    public ActionListener listener;


    public PhotoSelDialog(@NonNull Context context) {
        super(context, R.style.MyDialogTheme);
        // The visible display frame width becomes the content's minimum width, so the sheet spans
        // the visible window; the factor of 1 keeps the full width.
        Rect rect = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogAnimation);
        this.contentView = LayoutInflater.from(context).inflate(R.layout.dialog_photo_sel, null);
        this.contentView.setMinimumWidth((int)((float)rect.width()*1.f));
        this.contentView.setMinimumHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A touch outside the content closes the dialog.
        this.setCanceledOnTouchOutside(true);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
        // Binding must come after setContentView, because findViewById searches the installed
        // content.
        bindViews();
    }
    private void bindViews(){
        takeView = (TextView)findViewById(R.id.tv_take);
        albumView =(TextView)findViewById(R.id.tv_Album);
        cancelView=(TextView)findViewById(R.id.tv_cancle);

        takeView.setOnClickListener(this);
        albumView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.tv_take){//拍照
            // With no listener set, a click here does nothing and the dialog stays open.
            if(this.getListener()!=null)this.getListener().onTakePhoto();
            return;
        }else if(v.getId()==R.id.tv_Album){//选择相册
            if(this.getListener()!=null)this.getListener().onChooseAlbum();
            return;
        }else if(v.getId()==R.id.tv_cancle){//取消
            this.dismiss();
            return;
        }
    }

    public ActionListener getListener() {
        return listener;
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }
}
