/*
 * Builds the teacher home screen from three parts of a combined HomePageModel: a banner of
 * adverts, grouped app tiles and a notice list. afterView first shows the copy cached in
 * preferences under the current relation's user id. loadHomeData then fetches the three parts in
 * parallel, zips them, caches the result under the same key and redraws, and pull-to-refresh
 * repeats that fetch. Taps on banners, apps and notices dispatch on numeric event and function
 * codes to native screens, web views, other installed apps or a share call, and taps that clear an
 * unread count also post a read mark. The switch-user icon lets the teacher pick another relation
 * and then opens the splash route.
 */
package com.elretra.manager.teachermodule.fragment;

import android.content.Intent;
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
import com.elretra.manager.commonmodule.adapter.AppGroupAdapter;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.ItemClickListener;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.response.HomePageAdvertModel;
import com.elretra.manager.commonmodule.response.HomePageAppModel;
import com.elretra.manager.commonmodule.response.HomePageMesModel;
import com.elretra.manager.commonmodule.response.HomePageModel;
import com.elretra.manager.commonmodule.response.RelationModel;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.Logger;
import com.elretra.manager.commonmodule.utils.PrefsHelper;
import com.elretra.manager.commonmodule.utils.ProcessShareUtils;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.commonmodule.widget.RecyclerViewBannerNormal;
import com.elretra.manager.loginmodule.LoginSwitchUsersFragment;
import com.elretra.manager.teachermodule.R;
import com.elretra.manager.teachermodule.activity.BaoxiuIndexActivity;
import com.elretra.manager.teachermodule.activity.CeYanActivity;
import com.elretra.manager.teachermodule.activity.ChengZhangJiLuActivity;
import com.elretra.manager.teachermodule.activity.DaoXueCenterActivity;
import com.elretra.manager.teachermodule.activity.ElectronBoardActivity;
import com.elretra.manager.teachermodule.activity.HuodongIndexActivity;
import com.elretra.manager.teachermodule.activity.JiaXiaoNeiIndexActivity;
import com.elretra.manager.teachermodule.activity.ManagementActivity;
import com.elretra.manager.teachermodule.activity.KaoShiActivity;
import com.elretra.manager.teachermodule.activity.KeChengBiaoActivity;
import com.elretra.manager.teachermodule.activity.KetangFenxiActivity;
import com.elretra.manager.teachermodule.activity.LianXiEnterActivity;
import com.elretra.manager.teachermodule.activity.PingJiaIndexActivity;
import com.elretra.manager.teachermodule.activity.QingJiaTongJiActivity;
import com.elretra.manager.teachermodule.activity.StuQingJiaIndexActivity;
import com.elretra.manager.parentmodule.activity.WebViewActivity;
import com.elretra.manager.teachermodule.activity.WebViewAiCuotiActivity;
import com.elretra.manager.teachermodule.activity.YueJuanXiTongActivity;
import com.elretra.manager.teachermodule.activity.YuejuanIndexActivity;
import com.elretra.manager.teachermodule.response.HomeThreeModel;
import com.elretra.manager.teachermodule.utils.TeacherUtils;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Home--Fragment
 */
public class HomePageFragment extends BaseLazyFragment implements View.OnClickListener, AppGroupAdapter.AppClickListener {

    private ImageView switchUserIcon;
    private RecyclerViewBannerNormal bannerGroup;
    private TextView schoolNameView;
    private TextView teacherNameView;
    private RecyclerView noticeRecyclerView;
    private ExpandableListView listView;
    /**
     * The user's pull starts its spinner, and only loadHomeData's onComplete or onError turns it
     * off.
     */
    private SwipeRefreshLayout refreshLayout;

    // data area
    private HomePageModel homePageModel;
    /**
     * Rebuilt by each showApps call that gets at least one group; markAppRead calls
     * notifyDataSetChanged on it, so it must be the adapter currently set on listView.
     */
    private AppGroupAdapter groupAdapter;
    /**
     * Created once, on the first non-empty notice list, then reused; its bind, count and click
     * code read messageModel rather than a list of its own, so replacing messageModel and
     * notifying is enough to refresh it.
     */
    private BaseAdapter messageAdapter;
    /**
     * True until afterView has finished, so refreshAdapter does nothing while the first load is
     * being set up.
     */
    private boolean firstLoad = true;
    /**
     * Null whenever the latest notice part was missing or empty; the adapter then reports zero
     * items, which empties the list on the next notify.
     */
    private HomePageMesModel messageModel;

    public static HomePageFragment newInstance() {
        HomePageFragment newFragment = new HomePageFragment();
        return newFragment;
    }

    @Override
    public int viewById() {
        return R.layout.fragment_home_page;
    }

    @Override
    public void bindView(View view) {
        switchUserIcon = $(view, R.id.switch_user);

        bannerGroup = $(view, R.id.image_group);

        schoolNameView = $(view, R.id.school_name_tv);
        teacherNameView = $(view, R.id.teacher_name_tv);

        noticeRecyclerView = $(view, R.id.home_notice_rv);
        listView = $(view, R.id.list_view);
        refreshLayout = $(view, R.id.refreshLayout);
        // Only the switch icon uses this fragment as its click listener, so onClick checks just
        // that id.
        switchUserIcon.setOnClickListener(this);
    }

    @Override
    public void afterView() {
        // Both names come from the session's stored profile and current relation, so they follow
        // whichever relation was last saved there.
        schoolNameView.setText(SessionManager.getInstance().getPersonalInfo(getActivity()).getSchool_name());
        teacherNameView.setText("欢迎" + SessionManager.getInstance().getCurrentRelation(getActivity()).getName() + "老师");
        setRefreshListener();
        // The cached model is drawn first, so the screen is filled before the network answers;
        // loadHomeData later replaces it.
        loadCachedModel();
        loadHomeData();
        // Cleared only after both loads have started, so refreshAdapter skips any call made during
        // this setup.
        firstLoad = false;
    }

    private void setRefreshListener() {
        // Pull-to-refresh reruns the whole three-part fetch; its onComplete or onError stops the
        // spinner.
        refreshLayout.setOnRefreshListener(() -> {
            loadHomeData();
        });
    }

    @Override
    public void refreshAdapter() {
        // Only the notice list is refreshed here; the banner and app groups are redrawn only when
        // showSections runs.
        if (!firstLoad) {
            if (messageAdapter != null) {
                messageAdapter.notifyDataSetChanged();
            }
        }
    }

    private void loadCachedModel() {
        try {
            // The key joins a fixed prefix with the current relation's user id, so each relation
            // keeps a separate cache; loadHomeData and markAppRead write under the same key.
            homePageModel = (HomePageModel) PrefsHelper.getObject(getActivity(), "MODULE_LIST" + SessionManager.getInstance().getCurrentRelation(getActivity()).getUser_id());
            if (homePageModel != null) {
                showSections();
            }
        } catch (Exception e) {
            // A failure reading or casting the cached object is printed and ignored, leaving
            // homePageModel unchanged and the screen waiting for the network.
            e.printStackTrace();
        }
    }

    /**
     * Each source wraps one callback-based request in Observable.create, runs on the io scheduler
     * and is bound to end at the fragment's DESTROY event. zip waits until all three have emitted
     * once, then builds one HomePageModel from them. The three callbacks shown emit an empty model
     * on no data and on failure, so one failed part leaves that section empty instead of failing
     * the whole zip.
     */
    private void loadHomeData() {

        // 同时请求广告、应用、通知三部分，合并后缓存并展示
        Observable.zip(
                Observable.create((ObservableOnSubscribe<HomePageAdvertModel>) e -> {
                    // All three requests use the same request helper and the same extra header,
                    // and differ only in the endpoint path.
                    HttpRequests.createStudentRequest(getActivity(), "3in1/public/home_ad")
                            .addHeader("k12av", "1.1")
                            .build()
                            .execute(new BaseHttpCallback<BaseModel<HomePageAdvertModel>>() {
                                @Override
                                public void onSuccess(BaseModel<HomePageAdvertModel> data) {
                                    e.onNext(data.getData());
                                    e.onComplete();
                                }

                                @Override
                                public void onNoData(ws_ret response) {
                                    // An empty advert model makes showAdverts hide the banner,
                                    // since it checks for a null or empty list.
                                    e.onNext(new HomePageAdvertModel());
                                    e.onComplete();
                                }

                                @Override
                                public void onFail(ws_ret response) {
                                    //告诉调用者：我这部分的获取发生错误，但是咱就当做是没数据吧
                                    e.onNext(new HomePageAdvertModel());
                                    e.onComplete();
                                }
                            });
                }).compose(this.bindUntilEvent(FragmentEvent.DESTROY)).subscribeOn(io.reactivex.schedulers.Schedulers.io()),
                Observable.create((ObservableOnSubscribe<HomePageAppModel>) e -> {
                    HttpRequests.createStudentRequest(getActivity(), "3in1/public/home_app_new")
                            .addHeader("k12av", "1.1")
                            .build()
                            .execute(new BaseHttpCallback<BaseModel<HomePageAppModel>>() {
                                @Override
                                public void onSuccess(BaseModel<HomePageAppModel> data) {
                                    e.onNext(data.getData());
                                    e.onComplete();
                                }

                                @Override
                                public void onNoData(ws_ret response) {
                                    // An empty app model makes showApps leave the current groups
                                    // in place, because it acts only on a non-empty group list.
                                    e.onNext(new HomePageAppModel());
                                    e.onComplete();
                                }

                                @Override
                                public void onFail(ws_ret response) {
                                    e.onNext(new HomePageAppModel());
                                    e.onComplete();
                                }
                            });
                }).compose(this.bindUntilEvent(FragmentEvent.DESTROY)).subscribeOn(io.reactivex.schedulers.Schedulers.io()),
                Observable.create((ObservableOnSubscribe<HomePageMesModel>) e -> {
                    HttpRequests.createStudentRequest(getActivity(), "3in1/public/home_notice")
                            .addHeader("k12av", "1.1")
                            .build()
                            .execute(new BaseHttpCallback<BaseModel<HomePageMesModel>>() {
                                @Override
                                public void onSuccess(BaseModel<HomePageMesModel> data) {
                                    e.onNext(data.getData());
                                    e.onComplete();
                                }

                                @Override
                                public void onNoData(ws_ret response) {
                                    // With an empty notice model, showMessages nulls messageModel,
                                    // so the list shows no rows.
                                    e.onNext(new HomePageMesModel());
                                    e.onComplete();
                                }

                                @Override
                                public void onFail(ws_ret response) {
                                    e.onNext(new HomePageMesModel());
                                    e.onComplete();
                                }
                            });
                }).compose(this.bindUntilEvent(FragmentEvent.DESTROY)).subscribeOn(io.reactivex.schedulers.Schedulers.io()),
                (homePageAdvertModel, homePageAppModel, homePageMesModel) ->
                        new HomePageModel(homePageAdvertModel, homePageAppModel, homePageMesModel)
        ).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<HomePageModel>() {
            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {

            }

            @Override
            public void onNext(HomePageModel homePageModel) {
                // Replaces the shared model that the banner and app click handlers index into by
                // position, so those positions must come from this same model.
                HomePageFragment.this.homePageModel = homePageModel;
                if (HomePageFragment.this.homePageModel != null) {
                    // Written before drawing, so the next loadCachedModel finds the newest copy.
                    PrefsHelper.putObject(getActivity(), "MODULE_LIST" + SessionManager.getInstance().getCurrentRelation(getActivity()).getUser_id(), HomePageFragment.this.homePageModel);
                    showSections();
                }
            }

            @Override
            public void onError(Throwable t) {
                // Shows the throwable's message and stops the spinner, so a failed refresh does
                // not leave it spinning.
                toast(t.getMessage());
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onComplete() {
                // Each source completes after one item, so zip completes after its single combined
                // value, and that also ends the spinner.
                refreshLayout.setRefreshing(false);
            }
        });

    }

    /**
     * Each part is drawn on its own, so a null part leaves its view as it was.
     */
    private void showSections() {
        if (homePageModel.getHomePageAdvertModel() != null) {
            showAdverts(homePageModel.getHomePageAdvertModel());
        }
        if (homePageModel.getHomePageAppModel() != null) {
            showApps(homePageModel.getHomePageAppModel());
        }
        if (homePageModel.getHomePageMesModel() != null) {
            showMessages(homePageModel.getHomePageMesModel());
        }
    }

    private void showAdverts(HomePageAdvertModel model) {
        // The banner hides when there are no ads; otherwise it shows one picture per ad in list
        // order, and the clicked position maps back to the same index in onAdvertClick.
        if (model.getList() != null && model.getList().size() > 0) {
            bannerGroup.setVisibility(View.VISIBLE);
            List<String> urlList = new ArrayList<>();
            for (int i = 0; i < model.getList().size(); i++) {
                urlList.add(model.getList().get(i).getPic_url());
            }
            bannerGroup.setBanners(urlList, position -> onAdvertClick(position));
        } else {
            bannerGroup.setVisibility(View.GONE);
        }
    }

    private void showApps(HomePageAppModel model) {
        if (model.getGroup() != null && model.getGroup().size() > 0) {
            // Removing the indicator and consuming every group click keeps groups from collapsing;
            // all of them are expanded below, so every app tile stays visible.
            listView.setGroupIndicator(null);
            listView.setOnGroupClickListener((parent, v, groupPosition, id) -> true);
            groupAdapter = new AppGroupAdapter(getActivity(), model.getGroup());
            groupAdapter.setAppClickListener(this);
            listView.setAdapter(groupAdapter);
            for (int i = 0; i < model.getGroup().size(); i++) {
                listView.expandGroup(i);
            }
            // Must run after the adapter is set and groups are expanded, because setListViewHeight
            // measures every group and child row the adapter reports.
            setListViewHeight(listView, groupAdapter);
        }
    }

    private void showMessages(HomePageMesModel model) {
        // Cleared first, so a missing or empty list leaves getItemCount at zero.
        messageModel = null;
        if (model.getList() != null && model.getList().size() > 0) {
            messageModel = model;
            if (messageAdapter == null) {
                messageAdapter = new BaseAdapter() {

                    @Override
                    protected void onBindItem(BaseViewHolder holder, int position) {
                        TextView nameTv = (TextView) holder.getView(R.id.tv_name);
                        TextView msgTv = (TextView) holder.getView(R.id.message_count_tv);
                        // Reads the shared field at bind time, so rows show the model last passed
                        // to showMessages.
                        nameTv.setText(messageModel.getList().get(position).getName());
                        setUnreadBadge(msgTv, messageModel.getList().get(position).getUnread());
                    }

                    @Override
                    protected int getLayoutId(int viewType) {
                        return R.layout.item_home_notice;
                    }

                    @Override
                    public int getItemCount() {
                        return messageModel == null ? 0 : messageModel.getList().size();
                    }

                };
                // The item is read from messageModel at the clicked position. A read mark is
                // posted only when it had unread entries; the local count is zeroed either way and
                // the matching screen opens through openFunction.
                messageAdapter.setItemClickListener((ItemClickListener) position -> {
                    if (messageModel.getList().get(position).getUnread() > 0) {
                        markFunctionRead(messageModel.getList().get(position).getFunction_id());
                    }
                    messageModel.getList().get(position).setUnread(0);
                    openFunction(messageModel.getList().get(position).getFunction_id());
                });
                noticeRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                noticeRecyclerView.setHasFixedSize(true);
                noticeRecyclerView.setAdapter(messageAdapter);
            } else {
                // The adapter is already attached and reads the new messageModel through the
                // field, so notifying is enough.
                messageAdapter.notifyDataSetChanged();
            }
        } else if (messageAdapter != null) {
            // messageModel is now null, so this notify empties the list.
            messageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Maps a notice's function id to a screen, and unlisted ids do nothing. Many ids match
     * onAppClick's event-4 branch but not all: 18 opens YueJuanXiTongActivity here and
     * YuejuanIndexActivity there, and ids 11, 16 and 30 appear only there.
     */
    private void openFunction(int funcId) {
        switch (funcId) {
            case 10:
                openActivity(LianXiEnterActivity.class);
                break;
            case 6: {
                Intent intent = buildIntent(HuodongIndexActivity.class);
                // Ids 6 and 7 open the same screen, told apart by the type extra, 1 or 2.
                intent.putExtra("type", 1);
                openIntent(intent);
                break;
            }
            case 7: {
                Intent intent = buildIntent(HuodongIndexActivity.class);
                intent.putExtra("type", 2);
                openIntent(intent);
                break;
            }
            case 1://家校圈_发订阅
                openIntent(new Intent(getActivity(), JiaXiaoNeiIndexActivity.class).putExtra("function", 1));//1=发布，2=进入
                break;
            case 2://家校圈_进入
                openIntent(new Intent(getActivity(), JiaXiaoNeiIndexActivity.class).putExtra("function", 2));
                break;
            case 13:
                openActivity(DaoXueCenterActivity.class);
                break;
            case 18://阅卷系统
                openActivity(YueJuanXiTongActivity.class);
                break;
            case 19://学生请假
                openActivity(StuQingJiaIndexActivity.class);
                break;
            case 20:
                openActivity(PingJiaIndexActivity.class);
                break;
            case 28:
                openActivity(QingJiaTongJiActivity.class);
                break;
            case 43:
                openActivity(ElectronBoardActivity.class);
                break;
            case 73://我的（审批）
                // Opened by route path through ARouter instead of by class reference.
                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/parent/My_ApprovalActivity").navigation(mContext);
                break;
            case 74:
                openActivity(ManagementActivity.class);
                break;
            case 22: {//成长记录
                Intent intent = buildIntent(ChengZhangJiLuActivity.class);
                // from_type is passed as the String "1", not an int.
                intent.putExtra("from_type", "1");
                openIntent(intent);
                break;
            }
            case 62://课堂分析
                openActivity(KetangFenxiActivity.class);
                break;
        }
    }

    /**
     * Hides the badge at zero, shows the number for 1 to 99, and shows 99+ for any other value, so
     * 150 shows 99+.
     */
    private void setUnreadBadge(TextView unreadCount, int count) {
        if (count == 0) {
            unreadCount.setVisibility(View.GONE);
        } else if (count > 0 && count <= 99) {
            unreadCount.setVisibility(View.VISIBLE);
            unreadCount.setText(count + "");
        } else {
            unreadCount.setVisibility(View.VISIBLE);
            unreadCount.setText("99+");
        }
    }

    /**
     * 按全部分组和子项的测量高度重新设置 ExpandableListView 的高度，用来实现自适应
     */
    public void setListViewHeight(ExpandableListView listView, AppGroupAdapter adapter) {
        // With no adapter, the height stays as laid out.
        if (adapter == null) {
            return;
        }

        int totalHeight = 0;

        int groupCount = adapter.getGroupCount();

        for (int i = 0; i < groupCount; i++) {
            // Passing null as convertView makes the adapter build a new row just for measuring.
            View listItem = adapter.getGroupView(i, false, null, listView);

            // A spec of 0 is MeasureSpec.UNSPECIFIED with size 0, so each row reports its natural
            // height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        // Children are counted for every group, which matches showApps expanding all of them.
        for (int i = 0; i < groupCount; i++) {
            int childrenCount = adapter.getChildrenCount(i);
            for (int j = 0; j < childrenCount; j++) {
                View listItem = adapter.getChildView(i, j, false, null, listView);

                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // For example, two group rows of 40 px and five child rows of 100 px set the height to 580
        // px, so the list shows every row without scrolling itself.
        params.height = totalHeight;
        listView.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.switch_user) {
            // Kept final so the callback picks from the same list the dialog was built with.
            final List<RelationModel.ListEntity> relations = SessionManager.getInstance().getRelationList(getActivity());
            LoginSwitchUsersFragment switchFragment = LoginSwitchUsersFragment.newInstance(relations,1);
            switchFragment.setOnUserSwitchListener(new LoginSwitchUsersFragment.OnUserSwitchListener() {
                @Override
                public void onUserSelected(int position) {
                    // The chosen relation is saved to the session before the splash route is
                    // opened, and TeacherUtils.onUserSwitched runs after the navigation call.
                    SessionManager.getInstance().setNetworkReady(true);
                    SessionManager.getInstance().saveCurrentRelation(getActivity(), relations.get(position));
                    com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/splash/K12SplashActivity").navigation();
                    TeacherUtils.onUserSwitched();
                }

                @Override
                public void onCancel() {
                }
            });
            _showDialogFragment(switchFragment);
        }
    }

    public void onAdvertClick(int position) {
        try {
            // Reads the ad at the banner position from homePageModel; any exception in this
            // method, such as an index or parse error, is printed and the tap is ignored.
            int event = homePageModel.getHomePageAdvertModel().getList().get(position).getEvent();
            switch (event) {
                case 2:
                    // Event 2 launches another installed app by package name;
                    // getLaunchIntentForPackage returns null when no such app is installed, and
                    // that shows the download snackbar.
                    Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(homePageModel.getHomePageAdvertModel().getList().get(position).getAndroid_package());
                    String params = homePageModel.getHomePageAdvertModel().getList().get(position).getPackage_parameter();
                    // The outer braces are cut and the rest is split on commas. For
                    // {"a":"b","c":"d"} the pieces are "a":"b" and "c":"d"; each gives the key a
                    // (index 1 up to two before the colon) and the value b (two after the colon up
                    // to one before the end).
                    List<String> paramsArray = Arrays.asList(params.substring(1, params.length() - 1).split(","));

                    if (intent != null) {
                        for (int i = 0; i < paramsArray.size(); i++) {
                            String param = paramsArray.get(i);
                            // An empty object ("{}") gives one empty piece, which holds no extra.
                            if (param.isEmpty()) continue;
                            intent.putExtra(param.substring(1, param.indexOf(":") - 1), param.substring(param.indexOf(":") + 2, param.length() - 1));
                        }
                        // NEW_TASK starts the other app in its own task; setFlags replaces any
                        // flags the launch intent already had.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        SnackbarUtils.showShortSnackbar(listView, "请先下载应用:" + homePageModel.getHomePageAdvertModel().getList().get(position).getName());
                    }
                    break;
                // Events 3 and 4 do nothing for banners.
                case 3:
                case 4:
                    break;
                case 5:
                    // Event 5 shares to a messaging app; it first checks that the app's package
                    // can be launched, and otherwise stops with a snackbar.
                    if (getActivity().getPackageManager().getLaunchIntentForPackage("com.tencent.mm") == null) {
                        SnackbarUtils.showShortSnackbar(listView, "请先安装微信");
                        return;
                    }
                    String parameter = homePageModel.getHomePageAdvertModel().getList().get(position).getParameter();
                    if (TextUtils.isEmpty(parameter)) {
                        return;
                    }
                    String[] arr = parameter.split("&");
                    String title = arr[0].split("=")[1];
                    String image = arr[1].split("=")[1];
                    String url = arr[2].split("=").length == 1 ? "" : arr[2].split("=")[1];
                    ProcessShareUtils.shareToWeChat(getActivity(), title, image, url);
                    break;
                default://内嵌 webview
                    // Any other event opens the ad's url in WebViewActivity; an empty url does
                    // nothing.
                    if (TextUtils.isEmpty(homePageModel.getHomePageAdvertModel().getList().get(position).getUrl())) {
                        return;
                    }
                    // Reuses the intent variable declared in case 2, which is in scope for the
                    // whole switch block.
                    intent = new Intent(getActivity(), WebViewActivity.class);
                    String adUrl = homePageModel.getHomePageAdvertModel().getList().get(position).getUrl();
                    // A url not starting with http gets the base url prefixed, so "app/x" becomes
                    // Utils.getBaseUrl() + "app/x".
                    intent.putExtra("url", adUrl.startsWith("http") ? adUrl : Utils.getBaseUrl() + adUrl);
                    openIntent(intent);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void markFunctionRead(int funcId) {
        // Posts the function id to mark it read; both outcomes are only logged, so the local
        // unread count is not restored if the request fails.
        HttpRequests.createStudentPostRequest(getActivity(), "pm/set_all_model")
                .addHeader("k12av", "1.1")
                .addParams("function_id", funcId + "")
                .with(this).build().execute(new BaseHttpCallback<Object>() {
            @Override
            public void onSuccess(Object response) {
                Logger.logMessage("HomePage" +response.toString());
            }
            @Override
            public void onFail(ws_ret response) {
                Logger.logMessage("HomePage" +response.getMsg());
            }
        });

    }

    private void markAppRead(HomePageAppModel.GroupBean.AppBean appBean) {
        // Only an app with unread items triggers work. Its count is zeroed, the read mark is
        // posted and the tiles are redrawn. Every app in homePageModel with the same function id
        // is then zeroed and the cache re-saved, so the cleared badge survives a reload from
        // cache.
        if (appBean.getUnread() > 0) {
            appBean.setUnread(0);
            markFunctionRead(appBean.getFunction_id());
            groupAdapter.notifyDataSetChanged();
            for (int i = 0; i < homePageModel.getHomePageAppModel().getGroup().size(); i++) {
                for (int j = 0; j < homePageModel.getHomePageAppModel().getGroup().get(i).getApp().size(); j++) {
                    if (homePageModel.getHomePageAppModel().getGroup().get(i).getApp().get(j).getFunction_id() == appBean.getFunction_id()) {
                        homePageModel.getHomePageAppModel().getGroup().get(i).getApp().get(j).setUnread(0);
                        // Saved on each match, so a function id that appears in several groups
                        // writes the whole model once per match.
                        PrefsHelper.putObject(getActivity(), "MODULE_LIST" + SessionManager.getInstance().getCurrentRelation(getActivity()).getUser_id(), homePageModel);//存储数据
                    }
                }
            }

        }
    }

    @Override
    public void onAppClick(HomePageAppModel.GroupBean.AppBean appBean) {
        Intent intent;
        int event = 0;
        try {
            // Unread is cleared before dispatch, so the badge and the server mark change even if
            // opening the app later fails.
            markAppRead(appBean);
            event = appBean.getEvent();
            switch (event) {
                case 2:
                    intent = getActivity().getPackageManager().getLaunchIntentForPackage(appBean.getAndroid_package());
                    String params = appBean.getPackage_parameter();
                    // Same parse as in onAdvertClick: braces cut, pieces split on commas, and each
                    // "key":"value" piece becomes one String extra.
                    List<String> paramsArray = Arrays.asList(params.substring(1, params.length() - 1).split(","));

                    if (intent != null) {
                        for (int i = 0; i < paramsArray.size(); i++) {
                            String param = paramsArray.get(i);
                            // An empty object ("{}") gives one empty piece, which holds no extra.
                            if (param.isEmpty()) continue;
                            intent.putExtra(param.substring(1, param.indexOf(":") - 1), param.substring(param.indexOf(":") + 2, param.length() - 1));
                        }
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        SnackbarUtils.showShortSnackbar(listView, "请先下载应用:" + appBean.getName());
                    }
                    break;
                // Event 3 opens web content, with special handling for some function ids.
                case 3:
                    switch (appBean.getFunction_id()) {
                        case 27:
                            // Relative urls get the base url prefix; absolute http urls are used
                            // as they are.
                            String urlAli = appBean.getUrl().startsWith("http") ? appBean.getUrl() : Utils.getBaseUrl() + appBean.getUrl();
                            intent = new Intent(getActivity(), WebViewActivity.class);
                            intent.putExtra("url", urlAli);
                            intent.putExtra("title", appBean.getName());
                            openIntent(intent);
                            break;
                        case 69:
                            intent = new Intent(getActivity(), WebViewAiCuotiActivity.class);
                            // Unlike the other web branches, id 69 always prefixes the base url
                            // and opens WebViewAiCuotiActivity.
                            intent.putExtra("url", Utils.getBaseUrl() + appBean.getUrl());
                            intent.putExtra("title", appBean.getName());
                            openIntent(intent);
                            break;
                        case 34:
                            intent = buildIntent(KeChengBiaoActivity.class);
                            // Id 34 ignores the bean's url and passes a fixed path.
                            intent.putExtra("url", "app/schedule/app_schedule/index");
                            openIntent(intent);
                            break;
                        default:
                            intent = new Intent(getActivity(), WebViewActivity.class);
                            intent.putExtra("url", appBean.getUrl().startsWith("http") ? appBean.getUrl() : Utils.getBaseUrl() + appBean.getUrl());
                            intent.putExtra("title", appBean.getName());
                            openIntent(intent);
                            break;
                    }
                    break;
                // Event 4 opens native screens by function id; ids not listed do nothing beyond
                // the read mark already sent.
                case 4:
                    switch (appBean.getFunction_id()) {
                        case 13:
                            openActivity(DaoXueCenterActivity.class);
                            break;
                        case 18://阅卷系统
                            openActivity(YuejuanIndexActivity.class);
                            break;
                        case 19://学生请假
                            openActivity(StuQingJiaIndexActivity.class);
                            break;
                        case 28:
                            openActivity(QingJiaTongJiActivity.class);
                            break;
                        case 62://课堂分析
                            openActivity(KetangFenxiActivity.class);
                            break;
                        case 43://电子班牌
                            openActivity(ElectronBoardActivity.class);
                            break;
                        case 1://家校圈_发订阅
                            openIntent(new Intent(getActivity(), JiaXiaoNeiIndexActivity.class).putExtra("function", 1));//1=发布，2=进入
                            break;
                        case 2://家校圈_进入
                            openIntent(new Intent(getActivity(), JiaXiaoNeiIndexActivity.class).putExtra("function", 2));
                            break;
                        case 11://考试
                            intent = buildIntent(KaoShiActivity.class);
                            // Ids 11 and 30 pass the bean's url under the upper-case key URL, not
                            // the url key used for web views.
                            intent.putExtra("URL", appBean.getUrl());
                            openIntent(intent);
                            break;
                        case 30://测验
                            intent = buildIntent(CeYanActivity.class);
                            intent.putExtra("URL", appBean.getUrl());
                            openIntent(intent);
                            break;
                        case 6:
                            intent = buildIntent(HuodongIndexActivity.class);
                            intent.putExtra("type", 1);
                            openIntent(intent);
                            break;
                        case 7:
                            intent = buildIntent(HuodongIndexActivity.class);
                            intent.putExtra("type", 2);
                            openIntent(intent);
                            break;
                        case 10:
                            openActivity(LianXiEnterActivity.class);
                            break;
                        case 20:
                            openActivity(PingJiaIndexActivity.class);
                            break;
                        case 73://我的（审批）
                            com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/parent/My_ApprovalActivity").navigation(mContext);
                            break;
                        case 22://成长记录
                            intent = buildIntent(ChengZhangJiLuActivity.class);
                            intent.putExtra("from_type", "1");
                            openIntent(intent);
                            break;
                        case 74:
                            openActivity(ManagementActivity.class);
                            break;
                        case 16:
                            openIntent(buildIntent(BaoxiuIndexActivity.class));
                            break;
                    }
                    break;
                case 6:
                    // Event 6 sends a raw request to the bean's url and opens the url found in its
                    // data; an empty url shows a toast, and failure or no data shows the server's
                    // message.
                    HttpRequests.createRawRequest(getActivity(), appBean.getUrl())
                            .build().execute(new BaseHttpCallback<BaseModel<HomeThreeModel>>() {
                        @Override
                        public void onSuccess(BaseModel<HomeThreeModel> result) {
                            if (TextUtils.isEmpty(result.getData().getUrl())) {
                                toast("url不能为空");
                            } else {
                                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                                intent.putExtra("url", result.getData().getUrl());
                                openIntent(intent);
                            }
                        }

                        @Override
                        public void onFail(ws_ret response) {
                            toast(response.getMsg());
                        }

                        @Override
                        public void onNoData(ws_ret response) {
                            toast(response.getMsg());
                        }
                    });
                    break;
                default:
                    // Any other event opens the bean's url in WebViewActivity, prefixed when not
                    // absolute, and does nothing when the url is empty.
                    if (TextUtils.isEmpty(appBean.getUrl())) {
                        return;
                    }
                    intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("url", appBean.getUrl().startsWith("http") ? appBean.getUrl() : Utils.getBaseUrl() + appBean.getUrl());
                    intent.putExtra("title", appBean.getName());
                    openIntent(intent);
                    break;
            }
        } catch (Exception e) {
            // Exceptions from parsing or lookups are printed and the tap is ignored.
            e.printStackTrace();
        }
    }
}
