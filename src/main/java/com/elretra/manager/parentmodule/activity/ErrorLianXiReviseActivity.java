/*
 * Shows an exercise page or an exam error-book page in a web view, and turns taps on certain links
 * into native actions. initData reads a type, a title and an id from the intent extras, then
 * builds the page URL and loads it. The web view client checks links under the app URL prefix. A
 * "uuid" link fetches that question's micro-lessons into weikeList and opens a bottom dialog to
 * pick one. A "files" link opens the listed images in a photo pager, and any other link loads in
 * the same view. A chosen lesson with source 0 opens the cloud player directly; otherwise its
 * details are fetched first to choose between the cloud player, the local-file player and a plain
 * web page.
 */
package com.elretra.manager.parentmodule.activity;

import android.app.Dialog;
import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.k12cloud.k12photopicker.ui.PhotoPagerActivity;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.callback.PrefKeys;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.NormalAdapter;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.parentmodule.R;
import com.elretra.manager.parentmodule.response.LianXiWeiKeModel;
import com.elretra.manager.parentmodule.response.WeiKeiDetailResponseModel;
import com.elretra.manager.parentmodule.utils.ParentUtils;
import com.elretra.manager.parentmodule.widget.ProgressWebView;
import com.elretra.manager.teachermodule.activity.WeiKePlayActivity;
import com.elretra.manager.teachermodule.activity.WeiKePlayLocalActivity;

import java.util.ArrayList;

public class ErrorLianXiReviseActivity extends BaseActivity implements View.OnClickListener {

    IconTextView backButton;

    MarqueeTextView titleView;

    ProgressWebView webView;

    MaterialRefreshLayout refreshLayout;

    /**
     * Selects the page that initWebView builds: 0 for the exercise page, 1 for the exam error
     * book; any other value leaves url unset.
     */
    private int typeId;

    private String title, url;

    /**
     * Sent as exercise_id when typeId is 0 and as exam_paper_id when typeId is 1.
     */
    private int exerciseId;

    /**
     * Uuid of the lesson last picked from the dialog; set before the play handlers read it.
     */
    private String weikeUuid;

    /**
     * Only the most recently built dialog is kept here, so dismissDialog can close only that one.
     */
    private Dialog dialog;
    /**
     * Shared by handleList, the dialog and the recycler adapter; each fetch clears and refills it,
     * so all three read the latest response.
     */
    private ArrayList<LianXiWeiKeModel.ListEntity> weikeList = new ArrayList<>();


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.normal_topbar_back) {
            finish();
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.item_wrong_lianxi_revise;
    }

    @Override
    public void initViews() {
        refreshLayout = findView(R.id.mWrongQuestionRefresh);
        webView = findView(R.id.lianxi_webview);
        backButton = findView(R.id.normal_topbar_back);
        titleView = findView(R.id.normal_topbar_title);

        backButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // getExtras() must not be null here; missing int keys read as 0 and a missing title as
        // null.
        typeId = getIntent().getExtras().getInt("type_id");
        title = getIntent().getExtras().getString("title");
        exerciseId = getIntent().getExtras().getInt("exercise_id");

        setupRefresh();

        titleView.setText(title);

        initWebView();
    }

    private void setupRefresh() {
        refreshLayout.setLoadMore(false);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {

            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Pull-to-refresh only reloads the current page; the spinner is stopped after a
                // fixed 500 ms whether or not the reload has finished.
                webView.reload();
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefreshing();
                    }
                }, 500);
            }
        });
    }


    private void initWebView() {
        // For example, typeId 1 with exerciseId 42 gives baseUrl +
        // "app/exam_error_book/App_error_book/error_book?exam_paper_id=42".
        if (typeId == 0) {
            url = PrefKeys.baseUrl + "app/exercise/app_exercise/exercise?exercise_id=" + String.valueOf(exerciseId);
        } else if (typeId == 1) {
            url = PrefKeys.baseUrl + "app/exam_error_book/App_error_book/error_book?exam_paper_id=" + String.valueOf(exerciseId);
        }
        webView.loadUrl(url);

        // The client is installed after the first loadUrl call; it decides what happens to links
        // tapped inside the page.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {//重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边

                // The uuid test runs first, so a link containing both "uuid" and "files" counts as
                // a lesson link. The value is everything after the first '=', e.g. prefix +
                // "?uuid=ab12" yields "ab12".
                if (url.startsWith(Utils.getUrlPrefix()) && url.contains("uuid")) {
                    String uuid = url.substring(url.indexOf("=") + 1, url.length());
                    loadWeikeList(uuid);
                } else if (url.startsWith(Utils.getUrlPrefix()) && url.contains("files")) {
                    String files = url.substring(url.indexOf("=") + 1, url.length());
                    ArrayList<String> filesUrl = new ArrayList<>();
                    // Splits the comma list by hand: "a.jpg,b.jpg" gives [a.jpg, b.jpg], and a
                    // trailing comma, as in "a.jpg,", adds an empty last entry.
                    while (files != null) {
                        if (files.contains(",")) {
                            filesUrl.add(files.substring(0, files.indexOf(",")));
                            files = files.substring(files.indexOf(",") + 1, files.length());
                        } else {
                            filesUrl.add(files);
                            files = null;
                        }
                    }
                    // Paths are turned into image URLs by ParentUtils.toImageUrls, and the pager
                    // opens on the first image.
                    PhotoPagerActivity.start(ErrorLianXiReviseActivity.this, ParentUtils.toImageUrls(ErrorLianXiReviseActivity.this, filesUrl), 0);
                } else {
                    // Every path returns true, so the system never handles a link itself;
                    // unmatched links are loaded here explicitly.
                    view.loadUrl(url);
                }

                return true;
            }
        });
    }


    /**
     * @param uuid
     * @Description: 获取某题的知识讲解列表
     */
    private void loadWeikeList(String uuid) {
        // The loading indicator shown here is hidden again in onAfter.
        showLoading();
        HttpRequests.createStudentRequest(this, "weike_new/list_question").with(this)
                .addParams("uuid", uuid)
                .addHeader("k12av", "1.1")
                .build()
                .execute(new BaseHttpCallback<BaseModel<LianXiWeiKeModel>>() {
                    @Override
                    public void onSuccess(BaseModel<LianXiWeiKeModel> response) {
                        handleList(response);
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        showMessage(webView, "获取微课程失败");
                    }

                    @Override
                    public void onNoData(ws_ret error) {
                        showMessage(webView, "暂无微课程");
                    }

                    @Override
                    public void onAfter() {
                        hideLoading();
                    }

                    private void handleList(BaseModel<LianXiWeiKeModel> response) {
                        // A null response, data or list and an empty list all end in the same "no
                        // lessons" message; only a non-empty list opens the dialog.
                        if (response == null || response.getData() == null || response.getData().getList() == null) {
                            showMessage(webView, "暂无微课程");
                            return;
                        }
                        if (!weikeList.isEmpty()) {
                            weikeList.clear();
                        }
                        weikeList.addAll(response.getData().getList());

                        if (!weikeList.isEmpty()) {
                            showWeikePlayDialog();
                        } else {
                            showMessage(webView, "暂无微课程");
                        }
                    }
                });
    }


    /**
     * Builds a full-width bottom dialog over weikeList, with its delete row hidden. Exactly one
     * lesson gets a single play row; two or more get a scrollable list. handleList only calls this
     * with a non-empty list.
     */
    public void showWeikePlayDialog() {
        View view = getLayoutInflater().inflate(R.layout.pop_weike_play_buttom, null);
        RecyclerView rlv = (RecyclerView) view.findViewById(R.id.rlvWeikeList);
        TextView tvWeikeTitle = (TextView) view.findViewById(R.id.tvWeikeTitle);
        LinearLayout llPlay = (LinearLayout) view.findViewById(R.id.ll_weike_play);
        LinearLayout llDelete = (LinearLayout) view.findViewById(R.id.ll_weike_delete);
        TextView tvCancel = (TextView) view.findViewById(R.id.tvWeikeCancel);
        dialog = new Dialog(this, R.style.dialog);
        tvCancel.setClickable(true);
        llDelete.setVisibility(View.GONE);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        if (weikeList.size() == 1) {
            // Only the text before the first space of the created value is shown, followed by the
            // teacher name and the play count.
            String[] arr = weikeList.get(0).getCreated().split(" ");
            String created = arr[0];
            tvWeikeTitle.setText(weikeList.get(0).getTeacher_name() + " " + created + " " + weikeList.get(0).getPlay_count() + "次播放");
            weikeUuid = weikeList.get(0).getUuid();

            rlv.setVisibility(View.GONE);
            llPlay.setVisibility(View.VISIBLE);
            llPlay.setClickable(true);
            llPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissDialog();
                    // Source 0 goes straight to the cloud player with the uuid; any other source
                    // goes through openWeike, which fetches the details before choosing a player.
                    if (weikeList.get(0).getSource() == 0) {
                        Intent intent = new Intent(ErrorLianXiReviseActivity.this, WeiKePlayActivity.class);
                        intent.putExtra("weike_id", weikeUuid);
                        startActivity(intent);
                    } else {
                        openWeike(weikeUuid);
                    }
                }
            });
        } else {
            tvWeikeTitle.setText("选择微课程");
            rlv.setVisibility(View.VISIBLE);
            llPlay.setVisibility(View.GONE);
            llPlay.setClickable(false);
            llPlay.setOnClickListener(null);

            setupWeikeRecycler(rlv);
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The list height is fixed: 90dp for two lessons and 135dp for three or more, so
            // longer lists scroll inside that height.
            if (weikeList.size() == 2) {
                linearParams.height = Utils.dip2px(this, 90);// 控件的高强制设成90
            } else {
                linearParams.height = Utils.dip2px(this, 135);
            }
            rlv.setLayoutParams(linearParams); //使设置好的布局参数应用到控件
        }
        dialog.show();

        // The cancel text only closes the dialog; this listener is attached after show().
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
            }
        });
    }

    /**
     * 初始化微课rv
     *
     * @param rlvWeike
     */
    private void setupWeikeRecycler(RecyclerView rlvWeike) {
        // Each row shows the same summary as the single-lesson title. A row tap records that row's
        // uuid and then follows the same source rule as the single play row.
        rlvWeike.setAdapter(new NormalAdapter(weikeList, R.layout.item_dialog_weike) {
            @Override
            protected void onBindItem(BaseViewHolder holder, int position) {
                TextView tvName = (TextView) holder.getView(R.id.tvWeiKeItemTitle);
                TextView tvDelete = (TextView) holder.getView(R.id.tvWeikeItemDelete);
                tvDelete.setVisibility(View.GONE);
                final LianXiWeiKeModel.ListEntity model = weikeList.get(position);
                // Rows whose entry is null get no text and no click handler.
                if (model != null) {
                    String[] arr = model.getCreated().split(" ");
                    String created = arr[0];
                    tvName.setText(model.getTeacher_name() + " " + created + " " + model.getPlay_count() + "次播放");
                    tvName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dismissDialog();
                            weikeUuid = model.getUuid();
                            if (model.getSource() == 0) {
                                Intent intent = new Intent(ErrorLianXiReviseActivity.this, WeiKePlayActivity.class);
                                intent.putExtra("weike_id", weikeUuid);
                                startActivity(intent);
                            } else {
                                openWeike(weikeUuid);
                            }

                        }
                    });
                }
            }
        });

        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        manager.setAutoMeasureEnabled(true);
        rlvWeike.setLayoutManager(manager);
        rlvWeike.setHasFixedSize(true);
    }

    /**
     * Does nothing when no dialog has been built or it is already closed.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


    /**
     * 打开列表中的微课程
     *
     * @param weike_id
     */
    private void openWeike(String weike_id) {
        // Delegates straight to fetchWeikeDetail; the choice of player is made from the fetched
        // details.
        fetchWeikeDetail(weike_id);
    }


    /**
     * 打开列表中的微课程
     *
     * @param weike_id
     */
    private void fetchWeikeDetail(final String weike_id) {
        HttpRequests.createStudentRequest(this, "weike_new/details")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("uuid", weike_id)
                .build()
                .execute(new BaseHttpCallback<BaseModel<WeiKeiDetailResponseModel>>() {
                    @Override
                    public void onSuccess(BaseModel<WeiKeiDetailResponseModel> response) {
                        handleDetail(response);
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        showMessage(webView, error.getMsg());
                    }

                    private void handleDetail(BaseModel<WeiKeiDetailResponseModel> response) {
                        if (response.getData().getSource() == 0) {//源类型0云端 1本地
                            Intent intent = new Intent(ErrorLianXiReviseActivity.this, WeiKePlayActivity.class);
                            intent.putExtra("weike_id", weike_id);
                            startActivity(intent);
                        } else if (response.getData().getSource() == 1) {
                            String file_path = Utils.getFileDir(ErrorLianXiReviseActivity.this) + "/" + response.getData().getLocal_key();
                            Intent intent = new Intent(ErrorLianXiReviseActivity.this, WeiKePlayLocalActivity.class);
                            intent.putExtra("url", file_path);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(ErrorLianXiReviseActivity.this, WebViewActivity.class);
                            if (!response.getData().getFile_url().startsWith("http")) {
                                intent.putExtra("url", "http://" + response.getData().getFile_url());
                            } else {
                                intent.putExtra("url", response.getData().getFile_url());
                            }
                            openActivity(intent);
                        }
                    }
                });
    }

}
