// Stand-in for the maker's player module (com.whj.k12ijkplayer): the app's video view, the standard JiaoZi player (cn.jzvd.JzvdStd) as it is.
package com.whj.k12ijkplayer;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JzvdStd;

public class K12JzvdStd extends JzvdStd {
    public K12JzvdStd(Context context) {
        super(context);
    }

    public K12JzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
