/*
 * Shows a PDF downloaded from the address in the "url" extra, titled from the "title" extra or a
 * default. initData starts a RemotePDFViewPager download. On success the layout's pdfViewPager
 * gets a PDFPagerAdapter for the downloaded file and is placed back into remoteRoot; a failure
 * only shows a toast. onDestroy closes that adapter if the download got that far.
 */
package com.elretra.manager.parentmodule.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.parentmodule.ParentResources;

import es.voghdev.pdfviewpager.library.PDFViewPager;
import es.voghdev.pdfviewpager.library.RemotePDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;
import es.voghdev.pdfviewpager.library.remote.DownloadFile;
import es.voghdev.pdfviewpager.library.util.FileUtil;

public class AICuotiPDFActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return ParentResources.Layout.activity_aicuoti_pdf;
    }

    private IconTextView backButton;
    private MarqueeTextView titleView;
    PDFViewPager pdfViewPager;
    LinearLayout remoteRoot;

    @Override
    public void initView() {
        backButton = (IconTextView) findView(ParentResources.Id.normal_topbar_back);
        titleView = (MarqueeTextView) findView(ParentResources.Id.normal_topbar_title);
        pdfViewPager = (PDFViewPager) findView(ParentResources.Id.pdfViewPager);
        remoteRoot = (LinearLayout) findView(ParentResources.Id.remote_pdf_root);
    }

    private String pdfUrl;
    private String title;
    @Override
    public void initData() {
        Intent intent = getIntent();

        pdfUrl = intent.getStringExtra("url");
        title = intent.getExtras().getString("title", "预览");
        titleView.setText(title);
        // The remote pager here only runs the download and reports through this listener; nothing
        // adds it to the screen, and the layout's pdfViewPager displays the result.
        final RemotePDFViewPager webPDFViewPager = new RemotePDFViewPager(AICuotiPDFActivity.this, pdfUrl, new DownloadFile.Listener() {
            @Override
            public void onSuccess(String url, String path) {
                // The adapter is given the file name extracted from the downloaded URL rather than
                // the path argument.
                pdfViewPager.setAdapter(new PDFPagerAdapter(AICuotiPDFActivity.this, FileUtil.extractFileNameFromURL(url)));
                // Clearing remoteRoot before adding pdfViewPager leaves the container holding only
                // the viewer, matching the container's width.
                remoteRoot.removeAllViewsInLayout();
                remoteRoot.addView(pdfViewPager, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }

            @Override
            public void onFailure(Exception e) {
                AICuotiPDFActivity.this.showToast("预览出错，请重试");
            }

            // Progress is ignored, so nothing on screen shows how far the download has got.
            @Override
            public void onProgressUpdate(int progress, int max) {

            }
        });
        webPDFViewPager.setId(ParentResources.Id.pdfViewPager);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AICuotiPDFActivity.this.onBackPressed();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PDFPagerAdapter adapter = (PDFPagerAdapter) pdfViewPager.getAdapter();
        // the adapter is only set once the download has finished
        if (adapter != null) {
            adapter.close();
        }
    }
}
