/*
 * Shows a popup of three stroke-weight buttons just above an anchor view and posts the chosen
 * weight on the default EventBus. The constructor inflates and measures the content once, so its
 * height is known before showing. showPopup animates the container and places the window. onClick
 * closes the window and posts a MessageEvent with code 20003, carrying the weight under
 * "VIDEO_RECORD_WEIGHT_VALUE".
 */
package com.elretra.manager.teachermodule.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.elretra.manager.commonmodule.bundle.MessageEvent;
import com.elretra.manager.teachermodule.ResourceIds;

import org.greenrobot.eventbus.EventBus;

public class WeightPopup implements View.OnClickListener{
    private Context context;
    private View anchorView;

    private int[] location = new int[2];
    private Animation animation;
    private LinearLayout weightContainer;

    private View popupView;
    private PopupWindow popupWindow;

    public WeightPopup(Context context , View anchorView){
        this.context = context;
        this.anchorView = anchorView;
        popupView = LayoutInflater.from(context).inflate(ResourceIds.LayoutRes2.popup_rec_weight_set, null);
        // Measuring with UNSPECIFIED specs gives the content its natural size. showPopup reads
        // this height before the window has ever been laid out.
        popupView.measure(0, 0);
        ((ImageView) popupView.findViewById(ResourceIds.IdRes2.mIV_Weight_Small)).setOnClickListener(this);
        ((ImageView) popupView.findViewById(ResourceIds.IdRes2.mIV_Weight_Medium)).setOnClickListener(this);
        ((ImageView) popupView.findViewById(ResourceIds.IdRes2.mIV_Weight_Large)).setOnClickListener(this);
        weightContainer = popupView.findViewById(ResourceIds.IdRes2.mLL_Weight_Container);
        popupWindow = new PopupWindow(popupView , ViewGroup.LayoutParams.WRAP_CONTENT , ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, together with a non-null background and outside-touchable, lets an outside
        // touch or the back key close the window.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
    }

    public void showPopup(){
        anchorView.getLocationOnScreen(location);
        animation = AnimationUtils.loadAnimation(context , ResourceIds.AnimRes2.popup_show);
        weightContainer.startAnimation(animation);
        int mWidth = popupWindow.getContentView().getMeasuredWidth();
        // The offset lifts the window from below the anchor to just above it. For example, an
        // anchor 48 px tall and a popup 90 px tall give y = -(48 + 90) = -138, so the popup's
        // bottom edge sits on the anchor's top.
        int mHeight = popupWindow.getContentView().getMeasuredHeight();
        // show above the anchor view
        popupWindow.showAsDropDown(anchorView , 0 , -(anchorView.getHeight()+mHeight));
    }

    @Override
    public void onClick(View v) {

        Bundle bundle = new Bundle();
        // The window closes on every click, whichever button was tapped.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // Small, medium and large map to the ints 3, 5 and 8, all under code 20003. Any other view
        // id posts nothing.
        if(v.getId()==ResourceIds.IdRes2.mIV_Weight_Small){
            bundle.putInt("VIDEO_RECORD_WEIGHT_VALUE",3);
            EventBus.getDefault().post(new MessageEvent(20003 , bundle));
        }else if(v.getId()==ResourceIds.IdRes2.mIV_Weight_Medium){
            bundle.putInt("VIDEO_RECORD_WEIGHT_VALUE",5);
            EventBus.getDefault().post(new MessageEvent(20003 , bundle));
        }else if(v.getId()==ResourceIds.IdRes2.mIV_Weight_Large){
            bundle.putInt("VIDEO_RECORD_WEIGHT_VALUE",8);
            EventBus.getDefault().post(new MessageEvent(20003 , bundle));
        }
    }
}
