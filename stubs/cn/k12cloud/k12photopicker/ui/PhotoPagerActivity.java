// Stand-in for the maker's photo picker module (cn.k12cloud.k12photopicker): a full-screen pager of the given images (URLs, file:// Uris or file paths), opened at a position; a tap closes it.
package cn.k12cloud.k12photopicker.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhotoPagerActivity extends Activity {
    private static final String EXTRA_PHOTOS = "photos";
    private static final String EXTRA_POSITION = "position";

    public static void start(Context context, List<String> photos, int position) {
        Intent intent = new Intent(context, PhotoPagerActivity.class)
                .putStringArrayListExtra(EXTRA_PHOTOS, new ArrayList<>(photos))
                .putExtra(EXTRA_POSITION, position);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void start(Context context, String[] photos, int position) {
        start(context, Arrays.asList(photos), position);
    }

    public static void launch(Context context, List<String> photos, int position) {
        start(context, photos, position);
    }

    public static void launch(Context context, String[] photos, int position) {
        start(context, Arrays.asList(photos), position);
    }

    public static void startPreview(Context context, List<String> photos, int position) {
        start(context, photos, position);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<String> photos = getIntent().getStringArrayListExtra(EXTRA_PHOTOS);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(this);
        final TextView counter = new TextView(this);
        counter.setTextColor(Color.WHITE);
        counter.setPadding(0, 48, 0, 0);
        root.addView(pager);
        root.addView(counter, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                SimpleDraweeView image = new SimpleDraweeView(PhotoPagerActivity.this);
                image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                String photo = photos.get(position);
                image.setImageURI(photo.startsWith("/") ? Uri.fromFile(new File(photo)) : Uri.parse(photo));
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                counter.setText((position + 1) + "/" + photos.size());
            }
        });
        int position = getIntent().getIntExtra(EXTRA_POSITION, 0);
        counter.setText((position + 1) + "/" + photos.size());
        pager.setCurrentItem(position);
    }
}
