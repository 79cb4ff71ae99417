/*
 * Builds the student home page: an advert banner, grouped app shortcuts in a fully expanded list,
 * and a notice list with unread badges, all inside a pull-to-refresh layout. On first display it
 * draws any copy saved in preferences for the current child, then requests adverts, apps and
 * notices in parallel and zips them into one HomePageModel. It saves that model under the same
 * preference key and redraws the page. The homePageModel field is shared by the cache, network and
 * click paths. Taps on banners, apps and notices dispatch on an event code and a function id to
 * open native screens, web pages or other installed apps, or to share, and they clear unread
 * counts on the server and locally.
 */
package com.elretra.manager.parentmodule.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.jiang.com.library.ws_ret;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseLazyFragment;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.callback.PrefKeys;
import com.elretra.manager.commonmodule.adapter.AppGroupAdapter;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.ItemClickListener;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.response.HomePageAdvertModel;
import com.elretra.manager.commonmodule.response.HomePageAppModel;
import com.elretra.manager.commonmodule.response.HomePageMesModel;
import com.elretra.manager.commonmodule.response.HomePageModel;
import com.elretra.manager.commonmodule.response.PersonalModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.Logger;
import com.elretra.manager.commonmodule.utils.PrefsHelper;
import com.elretra.manager.commonmodule.utils.ProcessShareUtils;
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.RecyclerViewBannerBase;
import com.elretra.manager.commonmodule.widget.RecyclerViewBannerNormal;
import com.elretra.manager.parentmodule.activity.ActiveListActivity;
import com.elretra.manager.parentmodule.activity.ChengzhangIndexActivity;
import com.elretra.manager.parentmodule.activity.DaoXueActivity;
import com.elretra.manager.parentmodule.activity.EvaluateListActivity;
import com.elretra.manager.parentmodule.activity.ExamIndexActivity;
import com.elretra.manager.parentmodule.activity.GrowthDetailActivity;
import com.elretra.manager.parentmodule.activity.KetangFenxiActivity;
import com.elretra.manager.parentmodule.activity.LianxiNewIndexActivity;
import com.elretra.manager.parentmodule.activity.ParentJiaoXiaoListActivity;
import com.elretra.manager.teachermodule.activity.SuZhiBaoGaoActivity;
import com.elretra.manager.parentmodule.activity.WebViewActivity;
import com.elretra.manager.parentmodule.activity.WebViewAiCuotiActivity;
import com.elretra.manager.parentmodule.activity.WebViewNormalActivity;
import com.elretra.manager.parentmodule.activity.WrongCourseListActivity;
import com.elretra.manager.parentmodule.R;
import com.elretra.manager.parentmodule.response.HomeThreeModel;
import com.elretra.manager.parentmodule.utils.ParentUtils;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function3;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as the AppGroupAdapter's click listener, so taps on app icons arrive in onAppClick with the
 * tapped bean.
 */
public class StudentHomePageFragment extends BaseLazyFragment implements AppGroupAdapter.AppClickListener {
    private ImageView switchUserView;
    private RecyclerViewBannerNormal bannerView;
    private TextView schoolNameView;
    private TextView teacherNameView;
    private ExpandableListView listView;
    private RecyclerView noticeRecyclerView;

    /**
     * Cleared at the end of afterView, so onVisible only refreshes notices on later visits and not
     * during the first setup.
     */
    private boolean firstLoad = true;//防止重复加载
    /**
     * Holds the page currently on screen, whether it came from the cache or from the network. The
     * advert, app and notice click handlers index into it, so it must match what is drawn.
     */
    private HomePageModel homePageModel;
    /**
     * Read by the notice adapter on every bind and count query. Replacing it and then notifying
     * the adapter is how new notices reach the list.
     */
    private HomePageMesModel messageModel;
    private AppGroupAdapter groupAdapter;
    /**
     * Created once, on the first non-empty notice list, and then reused. Later loads only notify
     * it.
     */
    private BaseAdapter messageAdapter;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Takes no arguments; all data comes from SessionManager and the network once the view exists.
     */
    public static StudentHomePageFragment newInstance(){
        return new StudentHomePageFragment();
    }

    @Override
    public int viewById() {
        return R.layout.fragment_parent_home_page;
    }

    @Override
    public void bindView(View view) {
        // The $ helper from BaseLazyFragment finds each view by id in the inflated layout.
        switchUserView = $(view,R.id.switch_user);
        bannerView = $(view, R.id.image_group);
        schoolNameView = $(view, R.id.school_name_tv);
        noticeRecyclerView = $(view, R.id.home_notice_rv);
        teacherNameView = $(view, R.id.teacher_name_tv);
        listView = $(view,R.id.list_view);
        refreshLayout = $(view,R.id.refreshLayout);
    }

    /**
     * Order matters: the refresh listener is set first, then the cached page is drawn so the
     * screen is not empty while the network request runs.
     */
    @Override
    public void afterView() {
        // The student page has no user switch, so the control is hidden.
        switchUserView.setVisibility(View.GONE);
        //学校名称
        schoolNameView.setText(SessionManager.getInstance().getSchoolInfo(getActivity()).getSchool_name());
        //欢迎语
        String number = SessionManager.getInstance().getStudentInfo(getActivity()) == null ? "" :
                SessionManager.getInstance().getStudentInfo(getActivity()).getStudent_no();
        // The greeting is a fixed prefix, then the student number (blank when there is no student
        // info), then the name from the school details.
        teacherNameView.setText("欢迎" + number + SessionManager.getInstance().getSchoolInfo(getActivity()).getDetails().getName());

        setupRefreshListener();
        loadCachedHomePage();
        loadHomePageData();

        firstLoad = false;
    }

    /**
     * A pull gesture reruns the same three-request load; the spinner is cleared in the observer's
     * onComplete or onError.
     */
    private void setupRefreshListener(){
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadHomePageData();
            }
        });
    }

    /**
     * Redraws notice badges when the fragment becomes visible again, for example after a notice
     * was opened and its unread count was set to 0.
     */
    @Override
    public void onVisible() {
        if (!firstLoad && messageAdapter != null) {
            messageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 加载缓存数据
     */
    private void loadCachedHomePage(){
        try {
            // The cache key is "MODULE_LIST" plus the current child's user id, so each child has a
            // separate cached page. Any exception, such as no current relation, is caught, and the
            // page waits for the network.
            homePageModel = (HomePageModel) PrefsHelper.getObject(getActivity(), "MODULE_LIST" + SessionManager.getInstance().getCurrentRelation(getActivity()).getChild_list().getUser_id());
            // A cache miss returns nothing to draw; renderHomePage assumes a non-null
            // homePageModel.
            if (null != homePageModel) {
                renderHomePage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载数据
     */
    private void loadHomePageData(){

        // zip waits until all three requests have each emitted once, then combines one advert, one
        // app and one notice model. Each source turns failure or no data into an empty model, so
        // one failing request still lets the page update with the other two.
        Observable.zip(
                Observable.create(new ObservableOnSubscribe<HomePageAdvertModel>() {
                    @Override
                    public void subscribe(final ObservableEmitter<HomePageAdvertModel> emitter) throws Exception {
                        // The request runs on an io thread because of subscribeOn below; the
                        // callback pushes the result into the emitter.
                        HttpRequests.createStudentRequest(getActivity(),"3in1/public/home_ad").addHeader("k12av","1.1").build().execute(new BaseHttpCallback<BaseModel<HomePageAdvertModel>>() {
                            @Override
                            public void onSuccess(BaseModel<HomePageAdvertModel> data) {
                                handleAdverts(data);
                            }

                            @Override
                            public void onFail(ws_ret result) {
                                // An empty model, not an error, keeps zip from ending the whole
                                // stream when this request fails.
                                emitter.onNext(new HomePageAdvertModel());
                                emitter.onComplete();
                            }

                            @Override
                            public void onNoData(ws_ret result) {
                                emitter.onNext(new HomePageAdvertModel());
                                emitter.onComplete();
                            }

                            public void handleAdverts(BaseModel<HomePageAdvertModel> data) {
                                // onNext followed by onComplete makes this source single-shot,
                                // which is what zip needs to pair exactly one value from each
                                // source.
                                emitter.onNext(data.getData());
                                emitter.onComplete();
                            }
                        });
                    }
                })
                        .compose(bindUntilEvent(FragmentEvent.DESTROY)).subscribeOn(Schedulers.io()),

                Observable.create(new ObservableOnSubscribe<HomePageAppModel>() {
                    @Override
                    public void subscribe(final ObservableEmitter<HomePageAppModel> emitter) throws Exception {
                        // Apps come from the grouped app endpoint with the same version header as
                        // the other two requests.
                        HttpRequests.createStudentRequest(getActivity(),"3in1/public/home_app_new").addHeader("k12av","1.1").build().execute(new BaseHttpCallback<BaseModel<HomePageAppModel>>() {
                            @Override
                            public void onSuccess(BaseModel<HomePageAppModel> data) {
                                handleApps(data);
                            }

                            @Override
                            public void onFail(ws_ret result) {
                                emitter.onNext(new HomePageAppModel());
                                emitter.onComplete();
                            }

                            @Override
                            public void onNoData(ws_ret result) {
                                emitter.onNext(new HomePageAppModel());
                                emitter.onComplete();
                            }

                            public void handleApps(BaseModel<HomePageAppModel> data) {
                                emitter.onNext(data.getData());
                                emitter.onComplete();
                            }
                        });
                    }
                })
                        .compose(bindUntilEvent(FragmentEvent.DESTROY)).subscribeOn(Schedulers.io()),


                Observable.create(new ObservableOnSubscribe<HomePageMesModel>() {
                    @Override
                    public void subscribe(final ObservableEmitter<HomePageMesModel> emitter) throws Exception {
                        // Notices feed renderMessages; a failed request yields an empty model, and
                        // renderMessages then leaves the list with no rows.
                        HttpRequests.createStudentRequest(getActivity(),"3in1/public/home_notice").addHeader("k12av","1.1").build().execute(new BaseHttpCallback<BaseModel<HomePageMesModel>>() {
                            @Override
                            public void onSuccess(BaseModel<HomePageMesModel> data) {
                                handleNotices(data);
                            }

                            @Override
                            public void onFail(ws_ret result) {
                                emitter.onNext(new HomePageMesModel());
                                emitter.onComplete();
                            }

                            @Override
                            public void onNoData(ws_ret result) {
                                emitter.onNext(new HomePageMesModel());
                                emitter.onComplete();
                            }
                            public void handleNotices(BaseModel<HomePageMesModel> data) {
                                emitter.onNext(data.getData());
                                emitter.onComplete();
                            }
                        });
                    }
                })
                        .compose(bindUntilEvent(FragmentEvent.DESTROY)).subscribeOn(Schedulers.io()),


                new Function3<HomePageAdvertModel, HomePageAppModel, HomePageMesModel, HomePageModel>() {
                    @Override
                    public HomePageModel apply(HomePageAdvertModel advert, HomePageAppModel app, HomePageMesModel mes) throws Exception {
                        return new HomePageModel(advert, app, mes);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Observer() {
                    public void onNext(Object model) {
                        handleModel((HomePageModel) model);
                    }

                    // The new model replaces the cached one for this session, is saved under the
                    // same per-child key that loadCachedHomePage reads, and is drawn straight
                    // away.
                    public void handleModel(HomePageModel model){
                        //homePageModel数据更新
                        homePageModel = null;
                        homePageModel = model;
                        if (homePageModel != null) {
                            PrefsHelper.putObject(getActivity(),
                                    "MODULE_LIST" +
                                            SessionManager.getInstance().
                                                    getCurrentRelation(getActivity())
                                                    .getChild_list().getUser_id(), homePageModel);
                            renderHomePage();
                        }
                    }

                    // Stops the pull-to-refresh spinner whether the load was started by a pull or
                    // by afterView.
                    public void onComplete() {
                        refreshLayout.setRefreshing(false);
                    }

                    public void onSubscribe(Disposable disposable) {
                    }

                    // Any error that reaches here is shown as a toast with the exception message,
                    // and the spinner is stopped.
                    public void onError(Throwable e) {
                        toast(e.getMessage());
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * 绘制主页面
     */
    private void renderHomePage(){

        if (homePageModel.getHomePageAdvertModel() != null) {
            renderAdverts(homePageModel.getHomePageAdvertModel());
        }

        if (homePageModel.getHomePageAppModel() != null) {
            renderApps(homePageModel.getHomePageAppModel());
        }

        if (homePageModel.getHomePageMesModel() != null) {
            renderMessages(homePageModel.getHomePageMesModel());
        }
    }

    private void renderAdverts(HomePageAdvertModel advertModel){
        // An advert model with no list, or an empty one, hides the banner entirely.
        if (advertModel.getList()!=null && advertModel.getList().size() > 0){
            bannerView.setVisibility(View.VISIBLE);
            // The banner takes only picture URLs; the click callback passes back a position that
            // indexes the same advert list in homePageModel.
            List<String> list = new ArrayList<String>();
            for(int i=0;i<advertModel.getList().size();i++)
            {
                list.add(advertModel.getList().get(i).getPic_url());
            }
            bannerView.setBannerData(list, new RecyclerViewBannerBase.OnBannerClickListener() {
                @Override
                public void onItemClick(int clickPosition) {
                    onAdvertClick(clickPosition);
                }
            });
        }else {
            bannerView.setVisibility(View.GONE);
        }
    }

    /**
     * An empty or missing group list leaves the current app list and adapter untouched.
     */
    private void renderApps(HomePageAppModel appModel){

        if (appModel.getGroup()!=null && appModel.getGroup().size() > 0) {
            // Removing the indicator and consuming group clicks (returning true) keeps every group
            // expanded and stops users from collapsing them.
            listView.setGroupIndicator(null);
            listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    return true;
                }
            });
            // A new adapter is built on each render, so clearAppUnread and the click listener
            // always work with the latest groups.
            groupAdapter = new AppGroupAdapter(getActivity(), appModel.getGroup());
            groupAdapter.setAppClickListener(this);
            listView.setAdapter(groupAdapter);

            // Every group is expanded before measuring, so fitListViewHeight sees all the child
            // rows it must count.
            for (int i = 0; i < appModel.getGroup().size(); i++) {
                listView.expandGroup(i);
            }
            fitListViewHeight(listView, groupAdapter);
        }
    }

    /**
     * Fills the notice list and keeps one adapter whose rows are read from messageModel on each
     * bind.
     */
    private void renderMessages(HomePageMesModel mesModel){

        // The field is cleared before checking. When the new list is null or empty, the field
        // stays null and the existing adapter is notified so it shows no rows.
        messageModel = null;
        if (null != mesModel.getList() && mesModel.getList().size() > 0) {
            messageModel = mesModel;
            if (null == messageAdapter) {
                messageAdapter = new BaseAdapter() {
                    @Override
                    protected int getLayoutId(int position) {
                        return R.layout.item_home_notice;
                    }

                    @Override
                    protected void onBindItem(BaseViewHolder holder, int position) {
                        TextView currentName = (TextView) holder.getView(R.id.tv_name);
                        TextView currentBadge = (TextView) holder.getView(R.id.message_count_tv);

                        currentName.setText(messageModel.getList().get(position).getName());
                        // The badge text comes from the notice's unread count; see setBadgeCount
                        // for the ranges.
                        setBadgeCount(currentBadge, messageModel.getList().get(position).getUnread());
                    }

                    @Override
                    public int getItemCount() {
                        // Guarded because messageModel is null when the last load had no notices
                        // while the adapter still exists.
                        return messageModel == null ? 0 : messageModel.getList().size();
                    }
                };


                messageAdapter.setItemClickListener(new ItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // The server is only told a function was read when there was something
                        // unread, so repeat taps send no extra requests.
                        if (messageModel.getList().get(position).getUnread() > 0) {
                            reportFunctionRead(messageModel.getList().get(position).getFunction_id());
                        }

                        // The local count is cleared before navigating, so the badge shows 0 when
                        // onVisible redraws on return.
                        messageModel.getList().get(position).setUnread(0);
                        openNoticeFunction(messageModel.getList().get(position).getFunction_id());
                    }
                });


                // The layout manager and adapter are attached only when the adapter is first
                // built; later loads reuse them.
                noticeRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                noticeRecyclerView.setHasFixedSize(true);
                noticeRecyclerView.setAdapter(messageAdapter);
            } else {
                messageAdapter.notifyDataSetChanged();
            }

        } else if (null != messageAdapter) {
            messageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Maps a notice's function id to a screen. Ids with no case here do nothing when the notice is
     * tapped.
     */
    private void openNoticeFunction(int functionId){
        switch (functionId){
            case 1:
                openActivity(ParentJiaoXiaoListActivity.class);
                break;

            case 26:
                openActivity(SuZhiBaoGaoActivity.class);
                break;

            case 23:
                // Without a saved personal model there is no student id for the card URL, so the
                // tap does nothing.
                PersonalModel personalModel = ParentUtils.getPersonalModel(getActivity());
                if (null == personalModel) {
                    return;
                }

                // The card page is a server path with the student id as a query value, prefixed
                // with Utils.getServerUrl(); the title is the student's name followed by a fixed
                // suffix.
                String url = String.format("app/archives/app_archives/cards?student_id=%s", personalModel.getDetails().getStudent_id());
                Intent intent7 = new Intent(getActivity(), WebViewActivity.class);
                intent7.putExtra("title", personalModel.getDetails().getName() + "的学籍卡");
                intent7.putExtra("url", Utils.getServerUrl() + url);
                startActivity(intent7);
                break;


            case 62:
                startActivity(new Intent(getContext(), KetangFenxiActivity.class));
                break;

            case 21:
                openActivity(GrowthDetailActivity.class);
                break;

            case 22:
                openActivity(ChengzhangIndexActivity.class);
                break;
        }
    }

    /**
     * A count of 0 hides the badge. Counts from 1 to 99 show the number, for example 5 shows "5".
     * Counts above 99 show "99+", for example 150 shows "99+".
     */
    private void setBadgeCount(TextView badge, int count){
        if (count == 0) {
            badge.setVisibility(View.GONE);
        } else if (count > 0 && count <= 99) {
            badge.setVisibility(View.VISIBLE);
            badge.setText("" + count);
        } else {
            badge.setVisibility(View.VISIBLE);
            badge.setText("99+");
        }
    }

    /**
     * Sets the list's height to the sum of every group row and every child row, so all rows show
     * at once instead of scrolling inside a fixed height. It must run after the groups are
     * expanded and the adapter is set.
     */
    public void fitListViewHeight(ExpandableListView listView, AppGroupAdapter adapter) {
        if (adapter == null) {
            return;
        }

        // Example: two group headers of 40 px each, plus 3 and 2 child rows of 60 px each, give 80
        // + 300 = 380 px.
        int height = 0;
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            // Each row is inflated fresh with no recycled view and measured with unspecified specs
            // (0, 0), so it reports its natural height.
            View item = adapter.getGroupView(i, false, null, listView);
            item.measure(0, 0);
            height += item.getMeasuredHeight();
        }

        for (int i = 0; i < adapter.getGroupCount(); i++) {
            for (int j = 0; j < adapter.getChildrenCount(i); j++) {

                View item = adapter.getChildView(i, j, false, null, listView);
                item.measure(0, 0);
                height += item.getMeasuredHeight();
            }
        }

        // The existing layout params are reused with only the height changed, keeping the parent's
        // own params type.
        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        layoutParams.height = height;
        listView.setLayoutParams(layoutParams);
    }

    /**
     * Dispatches on the tapped advert's event code, using the position given by the banner against
     * homePageModel's advert list. Any exception from a malformed advert or parameter is caught
     * and printed, so a bad entry does nothing.
     */
    public void onAdvertClick(int position) {
        try {
            switch (homePageModel.getHomePageAdvertModel().getList().get(position).getEvent()) {
                // Event codes 3 and 4 have no banner action.
                case 3:
                case 4:
                    break;

                default:
                    // Any other event opens the advert's URL in a web view, unless the URL is
                    // empty.
                    if (TextUtils.isEmpty(homePageModel.getHomePageAdvertModel().getList().get(position).getUrl())) {
                        return;
                    }
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("url", homePageModel.getHomePageAdvertModel().getList().get(position).getUrl());
                    launchIntent(intent);
                    break;

                case 5:
                    // Sharing needs the package named here to be installed; otherwise a snackbar
                    // asks the user to install it.
                    PackageManager packageManager = getActivity().getPackageManager();
                    if (packageManager.getLaunchIntentForPackage("com.tencent.mm") == null) {
                        SnackbarUtils.showShortSnackbar(listView, "请先安装微信");
                        break;
                    }
                    // 参数形如 title=...&url=...&content=...
                    String parameter = homePageModel.getHomePageAdvertModel().getList().get(position).getParameter();
                    if (TextUtils.isEmpty(parameter)) {
                        return;
                    }
                    // Needs at least three pairs in the order title, url, content. Example:
                    // "title=Hi&url=u&content=" gives title "Hi" and url "u"; "content=" splits to
                    // one piece, so content becomes "".
                    String[] pairs = parameter.split("&");
                    String title = pairs[0].split("=")[1];
                    String url_WX = pairs[1].split("=")[1];
                    String content = pairs[2].split("=").length == 1 ? "" : pairs[2].split("=")[1];
                    ProcessShareUtils.shareToWeChat(getActivity(), title, url_WX, content);
                    break;

                // Event 2 opens another installed app by package name and passes the advert's
                // package parameters as string extras.
                case 2:
                    // 启动第三方应用, 参数形如 {"key":"value",...}
                    Intent intent1 = getActivity().getPackageManager().getLaunchIntentForPackage(homePageModel.getHomePageAdvertModel().getList().get(position).getAndroid_package());
                    // The outer braces are stripped and the rest is split on commas. Keys and
                    // values must therefore contain no commas and must be quoted strings without
                    // spaces around the colon.
                    List<String> parameterList = Arrays.asList(homePageModel.getHomePageAdvertModel().getList().get(position).getPackage_parameter().substring(1, homePageModel.getHomePageAdvertModel().getList().get(position).getPackage_parameter().length() - 1).split(","));
                    if (intent1 != null) {
                        for (int i = 0; i < parameterList.size(); i++) {
                            String pair = parameterList.get(i);
                            // An empty object ("{}") gives one empty piece, which holds no extra.
                            if (pair.isEmpty()) continue;
                            // Example: the pair "a":"1" has its colon at index 3. The key is
                            // substring(1, 2) = a and the value is substring(5, 6) = 1, which
                            // drops the quotes.
                            intent1.putExtra(pair.substring(1, pair.indexOf(":") - 1), pair.substring(pair.indexOf(":") + 2, pair.length() - 1));
                        }

                        // NEW_TASK starts the other app in its own task rather than on top of this
                        // one.
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent1);
                    } else {
                        // When the package is not installed, there is no launch intent and the
                        // snackbar names the advert instead.
                        SnackbarUtils.showShortSnackbar(listView, "请先下载应用:" + homePageModel.getHomePageAdvertModel().getList().get(position).getName());
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Posts the function id to mark it read on the server; success and failure are only logged, so
     * local state is not rolled back if the call fails.
     */
    private void reportFunctionRead(int functionId) {
        HttpRequests.createStudentPostRequest(getActivity(),"pm/set_all_model").addHeader("k12av","1.1")
                .addParams("function_id",functionId+"").with(this).build().execute(new BaseHttpCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                Logger.logMessage("HomePage" + data.toString());
            }

            @Override
            public void onFail(ws_ret result) {
                Logger.logMessage("HomePage" + result.getMsg());
            }
        });
    }

    /**
     * Runs only when the tapped app has unread items. It zeros the tapped bean, reports it,
     * redraws the grid, then zeros every app in homePageModel with the same function id and saves
     * the page. The saved copy then keeps the badge cleared on the next cached load.
     */
    private void clearAppUnread(HomePageAppModel.GroupBean.AppBean appBean) {
        if (appBean.getUnread() > 0) {
            appBean.setUnread(0);
            reportFunctionRead(appBean.getFunction_id());
            groupAdapter.notifyDataSetChanged();

            // The same function id can appear in more than one group, so all groups are scanned
            // instead of stopping at the first match.
            for (int i = 0; i < homePageModel.getHomePageAppModel().getGroup().size(); i++) {
                for (int j = 0; j < homePageModel.getHomePageAppModel().getGroup().get(i).getApp().size(); j++) {
                    if (homePageModel.getHomePageAppModel().getGroup().get(i).getApp().get(j).getFunction_id() == appBean.getFunction_id()) {
                        homePageModel.getHomePageAppModel().getGroup().get(i).getApp().get(j).setUnread(0);
                        PrefsHelper.putObject(getActivity(), "MODULE_LIST" + SessionManager.getInstance().getCurrentRelation(getActivity()).getChild_list().getUser_id(), homePageModel);

                    }
                }
            }
        }
    }

    @Override
    public void onAppClick(final HomePageAppModel.GroupBean.AppBean appBean) {
        try {
            clearAppUnread(appBean);

            switch (appBean.getEvent()) {
                default:
                    // Any event not handled below opens the app's URL as given, without a server
                    // prefix, in a web view.
                    if (TextUtils.isEmpty(Utils.getServerUrl() + appBean.getUrl())) {
                        return;
                    }
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("title", appBean.getName());
                    intent.putExtra("url", appBean.getUrl());
                    startActivity(intent);
                    break;

                // Event 3 opens web pages; functions 30 and 11 use fixed server paths, and 69 uses
                // its own web activity.
                case 3:
                    switch (appBean.getFunction_id()) {
                        case 30:
                            Intent intent2 = new Intent(getActivity(), WebViewActivity.class);
                            intent2.putExtra("function_id", appBean.getFunction_id());
                            intent2.putExtra("title", appBean.getName());
                            intent2.putExtra("url", Utils.getServerUrl() + "app/test/test_app_primary/index");
                            startActivity(intent2);
                            break;

                        case 11:
                            Intent intent3 = new Intent(getActivity(), WebViewActivity.class);
                            intent3.putExtra("function_id", appBean.getFunction_id());
                            intent3.putExtra("title", appBean.getName());
                            intent3.putExtra("url", Utils.getServerUrl() + "app/exam_primary/app_exam_list/index");
                            startActivity(intent3);
                            break;

                        case 69:
                            Intent intent4 = new Intent(getActivity(), WebViewAiCuotiActivity.class);
                            intent4.putExtra("title", appBean.getName());
                            intent4.putExtra("url", Utils.getServerUrl() + appBean.getUrl());
                            startActivity(intent4);

                            break;

                        // Other event-3 functions load PrefKeys.baseUrl plus the app's URL in
                        // WebViewNormalActivity, not the server URL used elsewhere.
                        default:
                            Intent intent1 = new Intent(getActivity(), WebViewNormalActivity.class);
                            intent1.putExtra("title", appBean.getName());
                            intent1.putExtra("url", PrefKeys.baseUrl + appBean.getUrl());
                            startActivity(intent1);
                            break;
                    }

                    break;

                // Event 4 opens native screens by function id; unknown ids fall back to a web view
                // at the server URL plus the app's URL.
                case 4:
                    switch (appBean.getFunction_id()) {
                        case 13:
                            Intent intent7 = new Intent(getActivity(), DaoXueActivity.class);
                            intent7.putExtra("function_name", appBean.getName());
                            launchIntent(intent7);
                            break;

                        case 62:
                            startActivity(new Intent(getContext(), KetangFenxiActivity.class));
                            break;

                        // Same card page as the notice path: it needs the saved personal model and
                        // returns silently without one.
                        case 23:
                            PersonalModel personalModel = ParentUtils.getPersonalModel(getActivity());
                            if (null == personalModel) {
                                return;
                            }

                            String url = String.format("app/archives/app_archives/cards?student_id=%s", personalModel.getDetails().getStudent_id());
                            Intent intent8 = new Intent(getActivity(), WebViewActivity.class);
                            intent8.putExtra("title", personalModel.getDetails().getName() + "的学籍卡");
                            intent8.putExtra("url", Utils.getServerUrl() + url);
                            startActivity(intent8);
                            break;

                        case 10:
                            Intent intent2 = new Intent(getActivity(), LianxiNewIndexActivity.class);
                            intent2.putExtra("function_name", appBean.getName());
                            launchIntent(intent2);
                            break;

                        // Functions 11 and 30 share one screen, which is told which of the two was
                        // tapped through the function_id extra.
                        case 11:
                        case 30:
                            Intent intent5 = new Intent(getContext(), ExamIndexActivity.class);
                            intent5.putExtra("function_name", appBean.getName());
                            intent5.putExtra("function_id", appBean.getFunction_id());
                            startActivity(intent5);
                            break;

                        case 48:
                            Intent intent6 = new Intent(getActivity(), WrongCourseListActivity.class);
                            intent6.putExtra("function_name", appBean.getName());
                            launchIntent(intent6);
                            break;

                        // Functions 6 and 7 open the same list screen and differ only in the
                        // Active_Type extra, 1 or 2.
                        case 6:
                            Intent intent9 = new Intent(getActivity(), ActiveListActivity.class);
                            intent9.putExtra("Active_Type", 1);
                            intent9.putExtra("url", Utils.getServerUrl() + appBean.getUrl());
                            startActivity(intent9);
                            break;

                        case 7:
                            Intent intent1 = new Intent(getActivity(), ActiveListActivity.class);
                            intent1.putExtra("Active_Type", 2);
                            intent1.putExtra("url", Utils.getServerUrl() + appBean.getUrl());
                            startActivity(intent1);
                            break;

                        case 26:
                            openActivity(SuZhiBaoGaoActivity.class);
                            break;

                        case 20:
                            openActivity(EvaluateListActivity.class);
                            break;

                        case 21:
                            openActivity(GrowthDetailActivity.class);
                            break;

                        case 22:
                            openActivity(ChengzhangIndexActivity.class);
                            break;

                        // Opens a fixed server page titled with the app's name.
                        case 64:
                            Intent intent4 = new Intent(getActivity(), WebViewActivity.class);
                            intent4.putExtra("title", appBean.getName());
                            intent4.putExtra("url", Utils.getServerUrl() + "app/data_collection/app_data_collection/behavior_info");
                            launchIntent(intent4);
                            break;


                        default:
                            Intent intent3 = new Intent(getActivity(), WebViewActivity.class);
                            intent3.putExtra("title", appBean.getName());
                            intent3.putExtra("url", Utils.getServerUrl() + appBean.getUrl());
                            startActivity(intent3);
                            break;
                    }

                    break;

                // Same package launch and parameter parsing as banner event 2, applied to this
                // app's package and parameters.
                case 2:
                    // 启动第三方应用, 参数形如 {"key":"value",...}
                    Intent appIntent = getActivity().getPackageManager().getLaunchIntentForPackage(appBean.getAndroid_package());
                    // Example: {"a":"1","b":"2"} becomes "a":"1" and "b":"2" after the braces are
                    // stripped and the text is split, giving extras a=1 and b=2.
                    List<String> parameterList = Arrays.asList(appBean.getPackage_parameter().substring(1, appBean.getPackage_parameter().length() - 1).split(","));
                    if (appIntent != null) {
                        for (int i = 0; i < parameterList.size(); i++) {
                            String pair = parameterList.get(i);
                            // An empty object ("{}") gives one empty piece, which holds no extra.
                            if (pair.isEmpty()) continue;
                            appIntent.putExtra(pair.substring(1, pair.indexOf(":") - 1), pair.substring(pair.indexOf(":") + 2, pair.length() - 1));
                        }

                        appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(appIntent);
                    } else {
                        SnackbarUtils.showShortSnackbar(listView, "请先下载应用:" + appBean.getName());
                    }
                    break;

                // Event 6 treats the app's URL as an endpoint that returns the page to open; only
                // the returned URL is shown.
                case 6:
                    // 先请求真实地址, 再用网页打开
                    HttpRequests.createRequestByUrl(getActivity(), appBean.getUrl()).build().execute(new BaseHttpCallback<BaseModel<HomeThreeModel>>() {
                        @Override
                        public void onSuccess(BaseModel<HomeThreeModel> data) {
                            openPageUrl(data);
                        }

                        @Override
                        public void onFail(ws_ret result) {
                            toast(result.getMsg());
                        }

                        public void openPageUrl(BaseModel<HomeThreeModel> data) {
                            // An empty returned URL shows a toast instead of opening a blank page.
                            if (TextUtils.isEmpty(data.getData().getUrl())) {
                                toast("url不能为空");
                            } else {
                                Intent pageIntent = new Intent(getActivity(), WebViewActivity.class);
                                pageIntent.putExtra("url", data.getData().getUrl());
                                launchIntent(pageIntent);
                            }
                        }

                        @Override
                        public void onNoData(ws_ret result) {
                            toast(result.getMsg());
                        }
                    });
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
