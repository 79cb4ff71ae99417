/*
 * Builds a parent's home screen from three server lists: a banner of adverts, a list of notice
 * modules with unread badges, and grouped app entries in an expandable list that is always fully
 * expanded. When the view is set up, the screen first shows the HomePageModel cached in
 * preferences for the current child. It then runs three requests in parallel on the IO scheduler,
 * zips them into one HomePageModel, writes that back to the cache and renders it again;
 * pull-to-refresh repeats the same fetch. Taps on banners, notices and apps dispatch by event code
 * and function id to screens, web pages, installed apps or a share call, and unread counts are
 * cleared locally and posted to the server. An EventBus HRefresh event marks the function-43 app
 * unread and redraws it while lastRefreshState is 0, a value onVisible resets.
 */
package com.elretra.manager.parentmodule.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.jiang.com.library.ws_ret;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hyphenate.chatuidemo.event.HRefresh;
import com.hyphenate.chatuidemo.ui.ChatActivity;
import com.elretra.manager.commonmodule.BaseLazyFragment;
import com.elretra.manager.commonmodule.adapter.AppGroupAdapter;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.OnItemClickListener;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.response.HomePageAdvertModel;
import com.elretra.manager.commonmodule.response.HomePageAppModel;
import com.elretra.manager.commonmodule.response.HomePageAppModel.GroupBean.AppBean;
import com.elretra.manager.commonmodule.response.HomePageMesModel;
import com.elretra.manager.commonmodule.response.HomePageModel;
import com.elretra.manager.commonmodule.response.PersonalModel;
import com.elretra.manager.commonmodule.response.RelationModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.utils.ProcessShareUtils;
import com.elretra.manager.commonmodule.utils.Logger;
import com.elretra.manager.commonmodule.utils.PrefsHelper;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.commonmodule.widget.RecyclerViewBannerBase;
import com.elretra.manager.commonmodule.widget.RecyclerViewBannerNormal;
import com.elretra.manager.loginmodule.LoginSwitchUsersFragment;
import com.elretra.manager.parentmodule.activity.ActiveListActivity;
import com.elretra.manager.parentmodule.activity.ChengzhangIndexActivity;
import com.elretra.manager.parentmodule.activity.DaoXueActivity;
import com.elretra.manager.parentmodule.activity.ElectronActivity;
import com.elretra.manager.parentmodule.activity.EvaluateListActivity;
import com.elretra.manager.parentmodule.activity.ExamIndexActivity;
import com.elretra.manager.parentmodule.activity.GrowthDetailActivity;
import com.elretra.manager.parentmodule.activity.KetangFenxiActivity;
import com.elretra.manager.parentmodule.activity.LianxiNewIndexActivity;
import com.elretra.manager.parentmodule.activity.ParentJiaoXiaoListActivity;
import com.elretra.manager.parentmodule.activity.QingjiaIndexActivity;
import com.elretra.manager.teachermodule.activity.SuZhiBaoGaoActivity;
import com.elretra.manager.parentmodule.activity.TemperatureActivity;
import com.elretra.manager.parentmodule.activity.WebViewActivity;
import com.elretra.manager.parentmodule.activity.WebViewAiCuotiActivity;
import com.elretra.manager.parentmodule.activity.WebViewNormalActivity;
import com.elretra.manager.parentmodule.activity.WrongCourseListActivity;
import com.elretra.manager.parentmodule.ParentResources;
import com.elretra.manager.parentmodule.response.HomeThreeModel;
import com.elretra.manager.parentmodule.utils.ParentUtils;
import com.alibaba.android.arouter.launcher.ARouter;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Listens to its own switch-user button through View.OnClickListener, and to taps on app entries
 * through AppGroupAdapter.AppClickListener, which the adapter calls as onAppClick.
 */
public class ParentHomePageFragment extends BaseLazyFragment implements View.OnClickListener, AppGroupAdapter.AppClickListener {

    public static final String TAG = "ParentHomePageFragment";
    private ImageView switchUserView;
    private TextView schoolNameView;
    private TextView teacherNameView;
    private ExpandableListView appListView;
    private RecyclerView noticeRecyclerView;
    private RecyclerViewBannerNormal bannerView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Latest combined home data, from the cache or the network, or null until one of them
     * succeeds. renderAll, onAdvertClick and markAppRead all read it, so a banner tap before any
     * data arrives fails inside onAdvertClick's try block.
     */
    private HomePageModel homePageData;
    /**
     * The notice list that the adapter reads at bind time. renderNotices swaps this field and
     * keeps the same adapter instance, so replacing the field plus a notify is enough to show new
     * data.
     */
    private HomePageMesModel noticeData;
    private AppGroupAdapter appAdapter;
    private BaseAdapter noticeAdapter;
    /**
     * Stays true until afterView has done its first load, so onVisible does not redraw notices
     * before anything has been rendered.
     */
    private boolean isFirstLoad = true;
    /**
     * event(HRefresh) acts only while this is 0. The code here only ever assigns 0, in onVisible.
     */
    public int lastRefreshState = 0;

    /**
     * Takes no arguments; everything the screen shows comes from SessionManager state and the
     * network.
     */
    public static ParentHomePageFragment newInstance() {
        ParentHomePageFragment fragment = new ParentHomePageFragment();
        return fragment;
    }

    @Override
    public int viewById() {
        return ParentResources.Layout.fragment_parent_home_page;
    }

    @Override
    public void bindView(View view) {
        switchUserView = $(view, ParentResources.Id.switch_user);
        bannerView = $(view, ParentResources.Id.image_group);
        schoolNameView = $(view, ParentResources.Id.school_name_tv);
        noticeRecyclerView = $(view, ParentResources.Id.home_notice_rv);
        teacherNameView = $(view, ParentResources.Id.teacher_name_tv);
        appListView = $(view, ParentResources.Id.list_view);
        refreshLayout = $(view, ParentResources.Id.refreshLayout);
        // Only the switch-user view gets a click listener here. The banner, notice list and app
        // list get their listeners when data is rendered.
        switchUserView.setOnClickListener(this);
    }

    @Override
    public void afterView() {
        // Registers so that event(HRefresh) receives events. onDestroy pairs this with unregister.
        EventBus.getDefault().register(this);
        schoolNameView.setText(SessionManager.getInstance().getPersonalInfo(getActivity()).getSchool_name());
        // The label is the student number, when student info exists, followed by the personal
        // name. For example, with no student info and the name "A", the label is just "A".
        String name = (SessionManager.getInstance().getStudentInfo(getActivity()) != null ? SessionManager.getInstance().getStudentInfo(getActivity()).getStudent_no() : "") + SessionManager.getInstance().getPersonalInfo(getActivity()).getDetails().getName();
        // The greeting joins a fixed prefix, the name above, a joining character and the identity
        // label that ParentUtils maps from the identity code.
        teacherNameView.setText("欢迎" + name.concat("的").concat(ParentUtils.getIdentityName(SessionManager.getInstance().getPersonalInfo(getActivity()).getDetails().getIdentity())));
        // The refresh listener is set before loading, and the cache is rendered before the network
        // call. The user sees stored data at once, and loadData's result then replaces it.
        setRefreshListener();
        loadCache();
        loadData();
        // Cleared only after the first load, so later onVisible calls may redraw the notice
        // adapter.
        isFirstLoad = false;
    }

    private void setRefreshListener() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh reruns all three requests. The spinner is stopped in the
                // zipped observer's onComplete or onError.
                loadData();
            }
        });
    }

    @Override
    public void onVisible() {
        // Each time the fragment becomes visible, HRefresh events are enabled again and the notice
        // list is redrawn. Unread counts that were zeroed by a notice tap then lose their badges.
        lastRefreshState = 0;
        if (!isFirstLoad && noticeAdapter != null) {
            noticeAdapter.notifyDataSetChanged();
        }
    }

    private void loadCache() {
        try {
            // The cache key is "MODULE_LIST" plus the current child's user_id, so every child has
            // its own cached home page. For example, user id 57 gives "MODULE_LIST57". loadData
            // and markAppRead write under the same key.
            homePageData = (HomePageModel) PrefsHelper.getObject(getActivity(), "MODULE_LIST" + SessionManager.getInstance().getCurrentRelation(getActivity()).getChild_list().getUser_id());
            if (homePageData != null) {
                renderAll();
            }
        } catch (Exception e) {
            // Any exception here, such as a missing current relation, is printed and swallowed.
            // homePageData keeps its previous value and loadData still runs.
            e.printStackTrace();
        }
    }

    private void loadData() {
        // Wraps the advert request in an Observable. Every callback path emits one value and then
        // completes: a failure or an empty reply emits a new empty model instead of an error, so
        // one failed request does not stop the zip below from firing.
        Observable<HomePageAdvertModel> observableAd = Observable.create(new ObservableOnSubscribe<HomePageAdvertModel>() {
            @Override
            public void subscribe(final ObservableEmitter<HomePageAdvertModel> emitter) throws Exception {
                HttpRequests
                        .createStudentRequest(getActivity(), "3in1/public/home_ad")
                        .addHeader("k12av", "1.1")
                        .build()
                        .execute(new BaseHttpCallback<BaseModel<HomePageAdvertModel>>() {
                            @Override
                            public void onSuccess(BaseModel<HomePageAdvertModel> response) {
                                // A success is routed through onData, which emits the response
                                // payload.
                                onData(response);
                            }

                            @Override
                            public void onFail(ws_ret error) {
                                emitter.onNext(new HomePageAdvertModel());
                                emitter.onComplete();
                            }

                            public void onData(BaseModel<HomePageAdvertModel> response) {
                                emitter.onNext(response.getData());
                                emitter.onComplete();
                            }

                            @Override
                            public void onNoData(ws_ret error) {
                                emitter.onNext(new HomePageAdvertModel());
                                emitter.onComplete();
                            }
                        });
            }
        })
                .compose(this.<HomePageAdvertModel>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io());

        // Same pattern for the app groups: failure or no data yields an empty HomePageAppModel,
        // which renderAll passes to renderApps.
        Observable<HomePageAppModel> observableApp = Observable.create(new ObservableOnSubscribe<HomePageAppModel>() {
            @Override
            public void subscribe(final ObservableEmitter<HomePageAppModel> emitter) throws Exception {
                HttpRequests
                        .createStudentRequest(getActivity(), "3in1/public/home_app_new")
                        .addHeader("k12av", "1.1")
                        .build()
                        .execute(new BaseHttpCallback<BaseModel<HomePageAppModel>>() {
                            @Override
                            public void onSuccess(BaseModel<HomePageAppModel> response) {
                                onData(response);
                            }

                            @Override
                            public void onFail(ws_ret error) {
                                emitter.onNext(new HomePageAppModel());
                                emitter.onComplete();
                            }

                            public void onData(BaseModel<HomePageAppModel> response) {
                                emitter.onNext(response.getData());
                                emitter.onComplete();
                            }

                            @Override
                            public void onNoData(ws_ret error) {
                                emitter.onNext(new HomePageAppModel());
                                emitter.onComplete();
                            }
                        });
            }
        })
                .compose(this.<HomePageAppModel>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io());

        // Same pattern for the notice modules; an empty HomePageMesModel on failure leads
        // renderNotices to clear the notice list.
        Observable<HomePageMesModel> observableMes = Observable.create(new ObservableOnSubscribe<HomePageMesModel>() {
            @Override
            public void subscribe(final ObservableEmitter<HomePageMesModel> emitter) throws Exception {
                HttpRequests
                        .createStudentRequest(getActivity(), "3in1/public/home_notice")
                        .addHeader("k12av", "1.1")
                        .build()
                        .execute(new BaseHttpCallback<BaseModel<HomePageMesModel>>() {
                            @Override
                            public void onSuccess(BaseModel<HomePageMesModel> response) {
                                onData(response);
                            }

                            @Override
                            public void onFail(ws_ret error) {
                                emitter.onNext(new HomePageMesModel());
                                emitter.onComplete();
                            }

                            public void onData(BaseModel<HomePageMesModel> response) {
                                emitter.onNext(response.getData());
                                emitter.onComplete();
                            }

                            @Override
                            public void onNoData(ws_ret error) {
                                emitter.onNext(new HomePageMesModel());
                                emitter.onComplete();
                            }
                        });
            }
        })
                .compose(this.<HomePageMesModel>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io());

        // zip waits for one value from each of the three sources and pairs them in order. Since
        // each source emits a single value, every loadData call produces one HomePageModel holding
        // the advert, app and notice parts.
        Observable.zip(observableAd, observableApp, observableMes, new Function3<HomePageAdvertModel, HomePageAppModel, HomePageMesModel, HomePageModel>() {
            @Override
            public HomePageModel apply(HomePageAdvertModel homePageAdvertModel, HomePageAppModel homePageAppModel, HomePageMesModel homePageMesModel) throws Exception {
                return new HomePageModel(homePageAdvertModel, homePageAppModel, homePageMesModel);
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<HomePageModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(HomePageModel value) {
                        onResult(value);
                    }

                    public void onResult(HomePageModel homePageModel) {
                        // The network result replaces whatever loadCache rendered. It is then
                        // saved under the same per-child key, so the next launch shows it first.
                        homePageData = homePageModel;
                        if (homePageData != null) {
                            PrefsHelper.putObject(getActivity(), "MODULE_LIST" + SessionManager.getInstance().getCurrentRelation(getActivity()).getChild_list().getUser_id(), homePageData);
                            renderAll();
                            // Logs the notice part as JSON through Gson.
                            Logger.logMessage("HomePageMesModel+首次" + new Gson().toJson(homePageData.getHomePageMesModel()));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Shows the error text and stops the spinner. homePageData and the
                        // rendered views stay as they were.
                        toast(e.getMessage());
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onComplete() {
                        // Runs after the zipped value has been rendered, so the spinner stops once
                        // the screen is updated.
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Each part is rendered only if it is non-null. A part whose request failed arrives as an
     * empty model rather than null, so its renderer decides what an empty list means: the banner
     * hides, the app list stays as it was, and the notices are cleared.
     */
    private void renderAll() {
        if (homePageData.getHomePageAdvertModel() != null) {
            renderAdverts(homePageData.getHomePageAdvertModel());
        }
        if (homePageData.getHomePageAppModel() != null) {
            renderApps(homePageData.getHomePageAppModel());
        }
        if (homePageData.getHomePageMesModel() != null) {
            renderNotices(homePageData.getHomePageMesModel());
        }
    }

    private void renderAdverts(HomePageAdvertModel model) {
        // The banner shows only when there is at least one advert. Picture URLs are collected in
        // list order, so a banner position is also the index into the advert list that
        // onAdvertClick reads.
        if (model.getList() != null && model.getList().size() > 0) {
            bannerView.setVisibility(View.VISIBLE);
            List<String> bannerData = new ArrayList<>();
            for (int i = 0; i < model.getList().size(); i++) {
                bannerData.add(model.getList().get(i).getPic_url());
            }
            bannerView.setBannerData(bannerData, new RecyclerViewBannerBase.ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    onAdvertClick(position);
                }
            });
        } else {
            bannerView.setVisibility(View.GONE);
        }
    }

    private void renderApps(HomePageAppModel model) {
        if (model.getGroup() != null && model.getGroup().size() > 0) {
            // Removes the group arrows. The group click listener returns true, which consumes the
            // click, so groups can't be collapsed after the loop below expands them all.
            appListView.setGroupIndicator(null);
            appListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    return true;
                }
            });
            // A new adapter is built on each render, with this fragment as its app listener, so
            // taps reach onAppClick.
            appAdapter = new AppGroupAdapter(getActivity(), model.getGroup());
            appAdapter.setAppClickListener(this);
            appListView.setAdapter(appAdapter);
            for (int i = 0; i < model.getGroup().size(); i++) {
                appListView.expandGroup(i);
            }
            // Runs after every group is expanded, so the height includes all child rows as well as
            // the group headers.
            adjustListHeight(appListView, appAdapter);
        }
    }

    private void renderNotices(HomePageMesModel model) {
        // The notice field is cleared first. An empty list then shows no notices instead of
        // keeping the old data.
        noticeData = null;
        if (model.getList() != null && model.getList().size() > 0) {
            noticeData = model;
            // The adapter and its RecyclerView setup are created only once. Later renders only
            // notify, because the adapter reads the noticeData field directly.
            if (noticeAdapter == null) {
                noticeAdapter = new BaseAdapter() {
                    @Override
                    protected void onBindItem(BaseViewHolder holder, int position) {
                        TextView nameView = (TextView) holder.getView(ParentResources.Id.tv_name);
                        TextView countView = (TextView) holder.getView(ParentResources.Id.message_count_tv);
                        // Reads noticeData at bind time, so the list always shows the model most
                        // recently assigned in renderNotices.
                        nameView.setText(noticeData.getList().get(position).getName());
                        setBadge(countView, noticeData.getList().get(position).getUnread());
                    }

                    @Override
                    protected int getLayoutId(int viewType) {
                        return ParentResources.Layout.item_home_notice;
                    }

                    @Override
                    public int getItemCount() {
                        // Returns 0 when noticeData was cleared, so an empty or failed notice
                        // reply shows an empty list.
                        return noticeData == null ? 0 : noticeData.getList().size();
                    }
                };
                noticeAdapter.setItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // The server is told only when there are unread items. The local count is
                        // then zeroed before the screen opens, and the badge disappears on the
                        // next notify, such as the one in onVisible.
                        if (noticeData.getList().get(position).getUnread() > 0) {
                            markModuleRead(noticeData.getList().get(position).getFunction_id());
                        }
                        noticeData.getList().get(position).setUnread(0);
                        openFunction(noticeData.getList().get(position).getFunction_id());
                    }
                });
                // Uses a vertical LinearLayoutManager. setHasFixedSize tells RecyclerView that
                // content changes do not alter its own size.
                noticeRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                noticeRecyclerView.setHasFixedSize(true);
                noticeRecyclerView.setAdapter(noticeAdapter);
            } else {
                noticeAdapter.notifyDataSetChanged();
            }
        } else if (noticeAdapter != null) {
            noticeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Maps notice function ids to screens; an id not listed here does nothing. Ids 21, 22, 62, 26
     * and 23 open the same screens as the matching event-4 app entries in onAppClick.
     */
    private void openFunction(int functionId) {
        switch (functionId) {
            case 1:
                openActivity(ParentJiaoXiaoListActivity.class);
                break;
            case 21:
                openActivity(GrowthDetailActivity.class);
                break;
            case 22:
                openActivity(ChengzhangIndexActivity.class);
                break;
            case 62:
                startActivity(new Intent(getContext(), KetangFenxiActivity.class));
                break;
            case 26:
                openActivity(SuZhiBaoGaoActivity.class);
                break;
            case 23:
                PersonalModel model = ParentUtils.getPersonalModel(getActivity());
                if (model == null) return;
                // Builds a relative record-card path and appends it to the base URL. For example,
                // student_id 8 gives the base URL followed by
                // "app/archives/app_archives/cards?student_id=8". A null personal model makes the
                // tap do nothing.
                String url = String.format("app/archives/app_archives/cards?student_id=%1$s", model.getDetails().getStudent_id());
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("title", model.getDetails().getName() + "的学籍卡");
                intent.putExtra("url", Utils.getBaseUrl() + url);
                startActivity(intent);
                break;
        }
    }

    /**
     * A count of 0 hides the badge and 1 to 99 shows the number. Any other value, including a
     * negative one, falls to the last branch and shows "99+"; for example, 150 shows "99+".
     */
    private void setBadge(TextView badgeView, int num) {
        if (num == 0) {
            badgeView.setVisibility(View.GONE);
        } else if (num > 0 && num <= 99) {
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setText(num + "");
        } else {
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setText("99+");
        }
    }

    // Sizes the list to the summed height of all groups and children so it does not scroll on its own
    public void adjustListHeight(ExpandableListView listView, AppGroupAdapter adapter) {
        // With no adapter, the list keeps its current height.
        if (adapter == null) {
            return;
        }
        int height = 0;
        // Group headers and child rows are summed in two passes. measure(0, 0) passes an
        // UNSPECIFIED spec, so each freshly inflated view reports its natural height. For example,
        // 2 headers of 40px and 3 rows of 100px give 380px.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            View child = adapter.getGroupView(i, false, null, listView);
            child.measure(0, 0);
            height += child.getMeasuredHeight();
        }
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            for (int j = 0; j < adapter.getChildrenCount(i); j++) {
                View child = adapter.getChildView(i, j, false, null, listView);
                child.measure(0, 0);
                height += child.getMeasuredHeight();
            }
        }
        // The total is written into the list's existing layout params and set back on the list,
        // which makes the layout pass use it.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height;
        listView.setLayoutParams(params);
    }

    @Override
    public void onClick(View view) {
        // Opens the account switcher with the stored relation list and mode 1. The list is
        // captured as final so the selection callback can index into it.
        if (view.getId() == ParentResources.Id.switch_user) {
            final List<RelationModel.ListEntity> relations = SessionManager.getInstance().getRelationList(getActivity());
            LoginSwitchUsersFragment fragment = LoginSwitchUsersFragment.newInstance(relations, 1);
            fragment.setOnUserSwitchListener(new LoginSwitchUsersFragment.OnUserSwitchListener() {
                @Override
                public void onUserSelected(int position) {
                    // On selection, the chosen relation is saved as current and the app goes to
                    // the splash route while this activity is closed. The app then starts over for
                    // the new child, whose user_id also changes the cache key.
                    SessionManager.getInstance().setNetworkReady(true);
                    SessionManager.getInstance().saveCurrentRelation(getActivity(), relations.get(position));
                    ARouter.getInstance().build("/splash/K12SplashActivity").navigation();
                    ParentUtils.closeActivity(getActivity());
                }

                @Override
                public void onCancel() {

                }
            });
            _showDialogFragment(fragment);
        }
    }

    /**
     * The position is the index into the advert list, matching the banner order built in
     * renderAdverts.
     */
    public void onAdvertClick(int position) {
        try {
            // Every branch reads the same advert entry at position. Any exception thrown while
            // parsing its fields or starting an activity is caught at the bottom and passed to
            // printStackTrace, so a bad entry does nothing visible.
            switch (homePageData.getHomePageAdvertModel().getList().get(position).getEvent()) {
                case 2:
                    // Event 2 launches an installed app by package name. package_parameter has its
                    // first and last characters stripped and is split on commas. Each piece must
                    // look like "key":"value" with no spaces. For example, {"a":"b","c":"d"} adds
                    // the extras a=b and c=d.
                    PackageManager manager = getActivity().getPackageManager();
                    Intent appIntent = manager.getLaunchIntentForPackage(homePageData.getHomePageAdvertModel().getList().get(position).getAndroid_package());
                    List<String> list = Arrays.asList(homePageData.getHomePageAdvertModel().getList().get(position).getPackage_parameter().substring(1, homePageData.getHomePageAdvertModel().getList().get(position).getPackage_parameter().length() - 1).split(","));
                    if (appIntent != null) {
                        for (int i = 0; i < list.size(); i++) {
                            String pair = list.get(i);
                            // An empty object ("{}") gives one empty piece, which holds no extra.
                            if (pair.isEmpty()) continue;
                            // The key runs from after the opening quote to before the quote that
                            // precedes the colon. The value runs from two characters after the
                            // colon to before the closing quote.
                            appIntent.putExtra(pair.substring(1, pair.indexOf(":") - 1), pair.substring(pair.indexOf(":") + 2, pair.length() - 1));
                        }
                        // NEW_TASK is set on the launch intent of the other app before it is
                        // started.
                        appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(appIntent);
                    } else {
                        // When no launch intent exists for the package, a snackbar names the
                        // advert and nothing starts.
                        SnackbarUtils.showShortSnackbar(appListView, "请先下载应用:" + homePageData.getHomePageAdvertModel().getList().get(position).getName());
                        return;
                    }
                    break;
                // Adverts with event 3 or 4 do nothing when tapped.
                case 3:
                    break;
                case 4:
                    break;
                case 5:
                    // Event 5 needs the package checked here to have a launch intent; otherwise a
                    // snackbar is shown and nothing else happens.
                    PackageManager packageManager = getActivity().getPackageManager();
                    Intent wx = packageManager.getLaunchIntentForPackage("com.tencent.mm");
                    if (wx == null) {
                        SnackbarUtils.showShortSnackbar(appListView, "请先安装微信");
                        return;
                    }
                    String parameter = homePageData.getHomePageAdvertModel().getList().get(position).getParameter();
                    if (TextUtils.isEmpty(parameter)) return;
                    // The parameter is split on "&" into at least three key=value pieces: the
                    // first two values become scene and target user. For example, "s=1&u=x&p="
                    // gives "1", "x" and "". Fewer pieces throw an exception, which is caught
                    // below.
                    String[] parameters = parameter.split("&");
                    String scene = parameters[0].split("=")[1];
                    String toUser = parameters[1].split("=")[1];
                    // "p=" splits into a single element, so an empty value becomes "" instead of
                    // an index error.
                    String parameters3 = parameters[2].split("=").length == 1 ? "" : parameters[2].split("=")[1];
                    ProcessShareUtils.shareToWeChat(getActivity(), scene, toUser, parameters3);
                    break;
                default:
                    // Any other event opens the advert URL as given, without the base URL prefix,
                    // in WebViewActivity. An empty URL does nothing.
                    if (TextUtils.isEmpty(homePageData.getHomePageAdvertModel().getList().get(position).getUrl()))
                        return;
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("url", homePageData.getHomePageAdvertModel().getList().get(position).getUrl());
                    openActivity(intent);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts function_id to mark that module read. The result is only logged: callers have already
     * zeroed their local counts, and a failure does not restore them.
     */
    private void markModuleRead(int functionId) {
        HttpRequests
                .createStudentPostRequest(getActivity(), "pm/set_all_model")
                .addHeader("k12av", "1.1")
                .addParams("function_id", functionId + "")
                .with(this)
                .build()
                .execute(new BaseHttpCallback<Object>() {
                    @Override
                    public void onFail(ws_ret error) {
                        Logger.logMessage("HomePage" + error.getMsg());
                    }

                    @Override
                    public void onSuccess(Object response) {
                        Logger.logMessage("HomePage" + response.toString());
                    }
                });
    }

    /**
     * Acts only when the app has unread items. It zeroes the tapped entry, posts to the server and
     * redraws, then zeroes every entry in homePageData with the same function id. The cache is
     * re-saved on each match, so a later loadCache shows the entry as read.
     */
    private void markAppRead(AppBean appBean) {
        if (appBean.getUnread() > 0) {
            appBean.setUnread(0);
            markModuleRead(appBean.getFunction_id());
            appAdapter.notifyDataSetChanged();
            for (int i = 0; i < homePageData.getHomePageAppModel().getGroup().size(); i++) {
                for (int j = 0; j < homePageData.getHomePageAppModel().getGroup().get(i).getApp().size(); j++) {
                    if (homePageData.getHomePageAppModel().getGroup().get(i).getApp().get(j).getFunction_id() == appBean.getFunction_id()) {
                        homePageData.getHomePageAppModel().getGroup().get(i).getApp().get(j).setUnread(0);
                        PrefsHelper.putObject(getActivity(), "MODULE_LIST" + SessionManager.getInstance().getCurrentRelation(getActivity()).getChild_list().getUser_id(), homePageData);
                    }
                }
            }
        }
    }

    @Override
    public void onAppClick(AppBean appBean) {
        try {
            markAppRead(appBean);
            switch (appBean.getEvent()) {
                case 2:
                    PackageManager manager = getActivity().getPackageManager();
                    Intent appIntent = manager.getLaunchIntentForPackage(appBean.getAndroid_package());
                    // Parses package_parameter into launch extras the same way as advert event 2.
                    List<String> list = Arrays.asList(appBean.getPackage_parameter().substring(1, appBean.getPackage_parameter().length() - 1).split(","));
                    if (appIntent != null) {
                        for (int i = 0; i < list.size(); i++) {
                            String pair = list.get(i);
                            // An empty object ("{}") gives one empty piece, which holds no extra.
                            if (pair.isEmpty()) continue;
                            appIntent.putExtra(pair.substring(1, pair.indexOf(":") - 1), pair.substring(pair.indexOf(":") + 2, pair.length() - 1));
                        }
                        appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(appIntent);
                    } else {
                        SnackbarUtils.showShortSnackbar(appListView, "请先下载应用:" + appBean.getName());
                        return;
                    }
                    break;
                case 3:
                    // Event 3 chooses the page by function id. Ids 30 and 11 use fixed paths and
                    // also pass function_id, ids 902 and 69 use the entry URL in their own
                    // activities, and every other id uses WebViewNormalActivity.
                    switch (appBean.getFunction_id()) {
                        case 30:
                            Intent intent1 = new Intent(getActivity(), WebViewActivity.class);
                            intent1.putExtra("function_id", appBean.getFunction_id());
                            intent1.putExtra("title", appBean.getName());
                            intent1.putExtra("url", Utils.getBaseUrl() + "app/test/test_app_primary/index");
                            startActivity(intent1);
                            break;
                        case 11:
                            Intent intent2 = new Intent(getActivity(), WebViewActivity.class);
                            intent2.putExtra("function_id", appBean.getFunction_id());
                            intent2.putExtra("title", appBean.getName());
                            intent2.putExtra("url", Utils.getBaseUrl() + "app/exam_primary/app_exam_list/index");
                            startActivity(intent2);
                            break;
                        case 902:
                            Intent intent902 = new Intent(getActivity(), WebViewActivity.class);
                            intent902.putExtra("title", appBean.getName());
                            intent902.putExtra("url", Utils.getBaseUrl() + appBean.getUrl());
                            startActivity(intent902);
                            break;
                        case 69:
                            //爱错题
                            Intent intentWebViewAiCuotiActivity = new Intent(getActivity(), WebViewAiCuotiActivity.class);
                            intentWebViewAiCuotiActivity.putExtra("title", appBean.getName());
                            intentWebViewAiCuotiActivity.putExtra("url", Utils.getBaseUrl() + appBean.getUrl());
                            startActivity(intentWebViewAiCuotiActivity);
                            break;
                        default:
                            Intent intent3 = new Intent(getActivity(), WebViewNormalActivity.class);
                            intent3.putExtra("title", appBean.getName());
                            intent3.putExtra("url", Utils.getBaseUrl() + appBean.getUrl());
                            startActivity(intent3);
                            break;
                    }
                    break;
                case 4:
                    // Event 4 opens native screens by function id. Ids 11 and 30 open the same
                    // exam screen with the entry's name and id.
                    switch (appBean.getFunction_id()) {
                        case 11:
                            Intent intent = new Intent(getContext(), ExamIndexActivity.class);
                            intent.putExtra("function_name", appBean.getName());
                            intent.putExtra("function_id", appBean.getFunction_id());
                            startActivity(intent);
                            break;
                        case 30:
                            Intent intent30 = new Intent(getContext(), ExamIndexActivity.class);
                            intent30.putExtra("function_name", appBean.getName());
                            intent30.putExtra("function_id", appBean.getFunction_id());
                            startActivity(intent30);
                            break;
                        case 6:
                            // Ids 6 and 7 share ActiveListActivity; Active_Type 1 or 2 picks the
                            // list it shows, and the entry URL is passed with the base URL prefix.
                            Intent homeWork = createIntent(ActiveListActivity.class);
                            homeWork.putExtra("Active_Type", 1);
                            homeWork.putExtra("url", Utils.getBaseUrl() + appBean.getUrl());
                            startActivity(homeWork);
                            break;
                        case 7:
                            Intent active = createIntent(ActiveListActivity.class);
                            active.putExtra("Active_Type", 2);
                            active.putExtra("url", Utils.getBaseUrl() + appBean.getUrl());
                            startActivity(active);
                            break;
                        case 10:
                            Intent intentWebViewActivity = new Intent(getActivity(), LianxiNewIndexActivity.class);
                            intentWebViewActivity.putExtra("function_name", appBean.getName());
                            openActivity(intentWebViewActivity);
                            break;
                        case 43:
                            // Id 43 depends on two facts. Without the student's own chat account,
                            // one dormitory entry opens a chat with that entry, several open
                            // ElectronActivity, and none show a toast. With its own account, any
                            // dormitory entries open ElectronActivity, and none open a chat with
                            // the student's account.
                            if (TextUtils.isEmpty(SessionManager.getInstance().getPersonalInfo(getActivity()).getDetails().getStudent_easemob_account())) {
                                if (SessionManager.getInstance().getPersonalInfo(mActivity).getDetails().getStudent_dormitory_easemob() != null && SessionManager.getInstance().getPersonalInfo(mActivity).getDetails().getStudent_dormitory_easemob().size() > 0) {
                                    if (SessionManager.getInstance().getPersonalInfo(mActivity).getDetails().getStudent_dormitory_easemob().size() == 1) {
                                        Intent intent_classCard = new Intent(getActivity(), ChatActivity.class);
                                        intent_classCard.putExtra("userId", SessionManager.getInstance().getPersonalInfo(mActivity).getDetails().getStudent_dormitory_easemob().get(0).getEasemob_account());
                                        intent_classCard.putExtra("name", "宿舍模式");
                                        openActivity(intent_classCard);
                                    } else {
                                        openActivity(ElectronActivity.class);
                                    }
                                } else {
                                    toast("暂无班牌信息");
                                }
                            } else {
                                if (SessionManager.getInstance().getPersonalInfo(mActivity).getDetails().getStudent_dormitory_easemob() != null && SessionManager.getInstance().getPersonalInfo(mActivity).getDetails().getStudent_dormitory_easemob().size() > 0) {
                                    openActivity(ElectronActivity.class);
                                } else {
                                    Intent intent_classCard = new Intent(getActivity(), ChatActivity.class);
                                    intent_classCard.putExtra("userId", SessionManager.getInstance().getPersonalInfo(getActivity()).getDetails().getStudent_easemob_account());
                                    openActivity(intent_classCard);
                                }
                            }
                            break;
                        case 34:
                            // Builds the schedule URL from the student id and name. For example,
                            // id 8 and name "A" give the base URL followed by
                            // "app/schedule/app_schedule/index?student_id=8&student_name=A".
                            PersonalModel.DetailsEntity details = ParentUtils.getPersonalModel(getActivity()).getDetails();
                            String url = String.format(Utils.getBaseUrl() + "app/schedule/app_schedule/index?student_id=%1$s&student_name=%2$s", details.getStudent_id(), details.getName());
                            Intent intent34 = new Intent(getActivity(), WebViewActivity.class);
                            intent34.putExtra("url", url);
                            intent34.putExtra("title", appBean.getName());
                            startActivity(intent34);
                            break;
                        case 21:
                            openActivity(GrowthDetailActivity.class);
                            break;
                        case 22:
                            openActivity(ChengzhangIndexActivity.class);
                            break;
                        case 62:
                            //课堂分析
                            startActivity(new Intent(getContext(), KetangFenxiActivity.class));
                            break;
                        case 19:
                            openActivity(QingjiaIndexActivity.class);
                            break;
                        case 48:
                            Intent intent4 = new Intent(getActivity(), WrongCourseListActivity.class);
                            intent4.putExtra("function_name", appBean.getName());
                            openActivity(intent4);
                            break;
                        case 13:
                            //导学单
                            Intent intent13 = new Intent(getActivity(), DaoXueActivity.class);
                            intent13.putExtra("function_name", appBean.getName());
                            openActivity(intent13);
                            break;
                        case 20:
                            openActivity(EvaluateListActivity.class);
                            break;
                        case 26:
                            openActivity(SuZhiBaoGaoActivity.class);
                            break;
                        case 23:
                            PersonalModel model = ParentUtils.getPersonalModel(getActivity());
                            if (model == null) return;
                            // Builds the same record-card URL as openFunction's id 23, and does
                            // nothing when there is no personal model.
                            String url23 = String.format("app/archives/app_archives/cards?student_id=%1$s", model.getDetails().getStudent_id());
                            Intent intent23 = new Intent(getActivity(), WebViewActivity.class);
                            intent23.putExtra("title", model.getDetails().getName() + "的学籍卡");
                            intent23.putExtra("url", Utils.getBaseUrl() + url23);
                            startActivity(intent23);
                            break;
                        case 71:
                            openActivity(TemperatureActivity.class);
                            break;
                        default:
                            // Unlisted event-4 ids fall back to WebViewActivity, with the base URL
                            // prefixed to the entry URL.
                            Intent intentDefault = new Intent(getActivity(), WebViewActivity.class);
                            intentDefault.putExtra("title", appBean.getName());
                            intentDefault.putExtra("url", Utils.getBaseUrl() + appBean.getUrl());
                            startActivity(intentDefault);
                            break;
                    }
                    break;
                case 6:
                    // Event 6 requests the entry URL as given, and the reply's url is opened in
                    // WebViewActivity. An empty url, a failure or an empty reply each show a
                    // toast. The callback runs after onAppClick returns, outside its try block.
                    HttpRequests
                            .createRawRequest(getActivity(), appBean.getUrl())
                            .build()
                            .execute(new BaseHttpCallback<BaseModel<HomeThreeModel>>() {
                                @Override
                                public void onSuccess(BaseModel<HomeThreeModel> response) {
                                    onData(response);
                                }

                                @Override
                                public void onFail(ws_ret error) {
                                    toast(error.getMsg());
                                }

                                public void onData(BaseModel<HomeThreeModel> response) {
                                    if (TextUtils.isEmpty(response.getData().getUrl())) {
                                        toast("url不能为空");
                                    } else {
                                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                                        intent.putExtra("url", response.getData().getUrl());
                                        openActivity(intent);
                                    }
                                }

                                @Override
                                public void onNoData(ws_ret error) {
                                    toast(error.getMsg());
                                }

                            });
                    break;
                default:
                    // Unknown events open the entry URL unprefixed in WebViewActivity, with the
                    // entry name as title.
                    if (TextUtils.isEmpty(Utils.getBaseUrl() + appBean.getUrl()))
                        return;
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("title", appBean.getName());
                    intent.putExtra("url", appBean.getUrl());
                    startActivity(intent);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters before the fragment is torn down, matching the register call in afterView.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * fragment. event(HRefresh) uses it to move the adapter redraw off whatever thread posted the
     * event.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            appAdapter.notifyDataSetChanged();
            super.handleMessage(msg);
        }
    };

    @Subscribe
    public void event(HRefresh hRefresh) {
        // Acts only while lastRefreshState is 0 and an app adapter exists. In each group, the
        // first app with function id 43 gets its unread count set to 1, and then one redraw is
        // queued. homePageData and the cache are not written here.
        if (lastRefreshState == 0 && appAdapter != null) {
            if (appAdapter.getGroups() != null && appAdapter.getGroups().size() > 0) {
                for (HomePageAppModel.GroupBean groupBean : appAdapter.getGroups()) {
                    for (HomePageAppModel.GroupBean.AppBean bean : groupBean.getApp()) {
                        if (bean.getFunction_id() == 43) {
                            bean.setUnread(1);
                            break;
                        }
                    }
                }
                refreshHandler.obtainMessage().sendToTarget();
            }
        }
    }
}
