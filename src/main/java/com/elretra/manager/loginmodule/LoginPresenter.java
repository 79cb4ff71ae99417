/*
 * Runs login as a chain of named states pushed through an RxJava PublishProcessor: each state's
 * handler does one step, usually one HTTP request, and on success emits the next state name.
 * Failures go to processor.onError, reach onLoginFailed and end the chain. A full path runs
 * password or code login, relation loading, an optional identity dialog, school-token requests,
 * app login, profile loading, push registration and finish. Steps pass data through shared fields
 * and the SessionManager singleton, where the chosen relation and its tokens are stored.
 * setLoginCallBack must be called before login or startLogin.
 */
package com.elretra.manager.loginmodule;

import android.content.Context;
import android.jiang.com.library.ws_ret;
import android.os.Handler;
import android.text.TextUtils;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.BaseApplication;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.push.PushManager;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.response.PersonalModel;
import com.elretra.manager.commonmodule.response.RelationGetModel;
import com.elretra.manager.commonmodule.response.RelationModel;
import com.elretra.manager.commonmodule.response.User;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.Logger;
import com.elretra.manager.commonmodule.utils.PrefsHelper;
import com.elretra.manager.commonmodule.utils.RouterServiceProvider;
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.commonmodule.utils.Utils;

import io.reactivex.processors.PublishProcessor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * 登陆presenter, 结合rxjava状态机设计登陆流程
 */
public class LoginPresenter {
    /**
     * Host for the identity dialog and the Context passed to every request and preference write.
     */
    private BaseActivity activity;
    private String username;
    private String password;
    /**
     * Account id taken from the login response; loginByCode also persists it under the "kid"
     * preference.
     */
    private String kid;
    /**
     * Relations offered in the switch dialog; the dialog's selected index is looked up here, so
     * this list must match the one handed to the fragment.
     */
    private ArrayList<RelationModel.ListEntity> relationChoices = new ArrayList<>();
    /**
     * Flattened relations from the relation response; collectRelations appends to it and the
     * multi-relation branch removes entries from it in place.
     */
    private List<RelationModel.ListEntity> allRelations = new ArrayList<>();
    /**
     * Current state chain; each start method replaces it with a fresh processor, and every handler
     * emits its next state or its error into it, so handlers called before a start method have no
     * processor to use.
     */
    private PublishProcessor<String> processor;
    private LoginCallback callback;
    /**
     * True selects the relation-loading path in startLogin, lets encryptedPassword send passwords
     * of 22 or more characters unchanged, and allows the last-used relation to be reused without
     * the dialog.
     */
    private boolean passwordEncrypted;

    /**
     * Only stores the inputs; no request is sent until login or startLogin runs.
     */
    public LoginPresenter(BaseActivity activity, String username, String password, boolean passwordEncrypted){
        this.username = username;
        this.password = password;
        this.activity = activity;
        this.passwordEncrypted = passwordEncrypted;
    }

    public void setLoginCallBack(LoginCallback callBack){
        this.callback = callBack;
    }

    /**
     * 校验用户名和密码后开始登录流程
     */
    public void login(){
        if (callback == null){
            new NullPointerException("you need call setLoginCallBack method firstly");
        }
        // An empty username or password fails at once through the callback, before any processor
        // is created.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)){
            callback.onLoginFailed("用户名或密码不能为空");
            return;
        }

        // With the network flag off the chain starts at password login; otherwise it goes straight
        // to fetching a school token for the relation already stored in SessionManager, skipping
        // account login and relation loading.
        if (!SessionManager.getInstance().getNetworkReady()){
            startPasswordLogin();
            return;
        }
        startRelationIdentity();
    }

    /**
     * 按passwordEncrypted选择获取关系列表或验证码登录
     */
    public void startLogin(){
        if (callback == null){
            new NullPointerException("you need call setLoginCallBack method firstly");
        }
        // An already-encrypted password resumes at relation loading, which uses the user and token
        // stored in the session; otherwise the password field is sent as a verification code.
        if (passwordEncrypted) {
            startNoticeFlow();
        } else {
            startCodeLogin();
        }
    }

    private void startNoticeFlow(){
        // Subscribing before onNext matters, because a PublishProcessor drops items emitted while
        // it has no subscriber.
        processor = PublishProcessor.create();
        processor.subscribe(createStateSubscriber());
        processor.onNext("notice");
    }

    private void startCodeLogin(){
        processor = PublishProcessor.create();
        processor.subscribe(createStateSubscriber());
        processor.onNext("login_code");
    }

    private void startPasswordLogin(){
        processor = PublishProcessor.create();
        processor.subscribe(createStateSubscriber());
        processor.onNext("login");
    }

    private void startRelationIdentity(){
        processor = PublishProcessor.create();
        processor.subscribe(createStateSubscriber());
        processor.onNext("relation_identity");
    }

    /**
     * Builds the subscriber that turns each state string into a handler call. It requests one item
     * on subscribe and one more before each handler runs. A PublishProcessor signals
     * MissingBackpressureException to a subscriber that gets onNext without outstanding demand, so
     * demand is renewed first to keep the next state valid even if a handler emits it
     * synchronously. State names not listed in the switch are ignored.
     */
    private Subscriber<String> createStateSubscriber(){
        Subscriber<String> subscriber = new Subscriber<String>() {
            Subscription subscription;

            @Override
            public void onNext(String s) {
                handleState(s);
            }

            @Override
            public void onSubscribe(Subscription subscription) {
                this.subscription = subscription;
                this.subscription.request(1);
            }

            public void handleState(String state){
                subscription.request(1);
                switch (state){
                    case "login":
                        loginByPassword();
                        break;
                    case "login_code":
                        loginByCode();
                        break;
                    case "notice":
                        loadRelations();
                        break;
                    case "relation_login": //切换身份弹窗
                        showSwitchUsers();
                        break;
                    case "relation_identity"://获取token
                        loginSchoolIdentity();
                        break;
                    case "student_identity":
                        loginStudentIdentity();
                        break;
                    case "login_app":
                        loginApp();
                        break;
                    case "person_info":
                        loadPersonalInfo();
                        break;
                    case "jpush":
                        registerJPush();
                        break;
                    case "finish":
                        finishLogin();
                        break;
                }
            }

            // Every emitError or processor.onError ends here and is reported through
            // onLoginFailed. The processor is then terminated, so later onNext calls on it are
            // ignored and a start method must run again to retry.
            @Override
            public void onError(Throwable throwable) {
                showMessage(throwable.getMessage());
            }

            @Override
            public void onComplete() {

            }
        };
        return subscriber;
    }

    /**
     * Last network step: registers the device's push id with the school service, then moves to
     * finish.
     */
    private void registerJPush(){
        String pushId =  PushManager.getInstance(activity).getPushId();
        Logger.logMessage("push id =:" + pushId);
        // Without a push id, registration is skipped and finish fires after 500 ms; new Handler()
        // binds to the Looper of the calling thread, so this thread needs one.
        if (TextUtils.isEmpty(pushId)){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    processor.onNext("finish");
                }
            }, 500);

        } else {
            HttpRequests.createSchoolRequest(activity, "school_public/reg_jpush")
                    .addHeader("k12av", "2.0")
                    .addParams("registration_id", pushId)
                    .addParams("platform", "1")
                    .addParams("type", Utils.stringOf(PushManager.getInstance(activity).getType()))
                    .build().execute(new BaseHttpCallback<BaseModel<Object>>() {
                @Override
                public void onSuccess(BaseModel<Object> model) {
                    processor.onNext("finish");
                }

                @Override
                public void onFail(ws_ret error) {
                    // A failed registration ends the chain with a fixed message rather than the
                    // server's, even though the account steps already succeeded.
                    emitError("登录失败，请重试");
                }
            });
        }
    }

    /**
     * Shows the identity picker built from relationChoices with index 0 preselected. Picking an
     * entry saves it as the current relation with the multi-user flag on and restarts token
     * retrieval.
     */
    public void showSwitchUsers(){
        LoginSwitchUsersFragment fragment = LoginSwitchUsersFragment.newInstance(relationChoices, 0);
        fragment.setOnUserSwitchListener(new LoginSwitchUsersFragment.OnUserSwitchListener() {
            @Override
            public void onUserSelected(int selectedIndex) {
                RelationModel.ListEntity selectedRelation = relationChoices.get(selectedIndex);
                saveRelation(selectedRelation, true);
                processor.onNext("relation_identity");
            }

            @Override
            public void onCancel() {
                if (callback != null){
                    callback.onLoginCancelled();
                }
            }
        });
        activity.showDialogFragment(fragment);
    }

    /**
     * Fetches the profile with the school token and stores it in the session before push
     * registration.
     */
    public void loadPersonalInfo(){
        HttpRequests.createSchoolTokenRequest(activity, "school_public/my_info")
                .addHeader("k12av", "1.1")
                .build().execute(new BaseHttpCallback<BaseModel<PersonalModel>>() {
            @Override
            public void onSuccess(BaseModel<PersonalModel> model) {
                savePersonalInfo(model.getData());
                processor.onNext("jpush");
            }

            @Override
            public void onFail(ws_ret error) {
                emitError(error.getMsg());
            }
        });
    }

    private void savePersonalInfo(PersonalModel personalModel){
        SessionManager.getInstance().savePersonalInfo(activity, personalModel);
    }

    /**
     * Reads the school token and school code stored by the identity steps, so it must run after
     * them; a no-data response is treated as a failure as well.
     */
    private void loginApp(){
        HttpRequests.createSchoolTokenRequest(activity, "school_public/login_app")
                .tag(this)
                .addHeader("k12av", "1.1")
                .addHeader("k12token", HttpRequests.getSchoolToken(activity))
                .addHeader("k12code", SessionManager.getInstance().getCurrentRelation(activity).getSchool_code())
                .build().execute(new BaseHttpCallback<BaseModel<Object>>() {

            @Override
            public void onSuccess(BaseModel<Object> model) {
                processor.onNext("person_info");
            }

            @Override
            public void onAfter() {
                super.onAfter();
            }

            @Override
            public void onFail(ws_ret error) {
                emitError(error.getMsg());
            }

            @Override
            public void onNoData(ws_ret error) {
                super.onNoData(error);
                emitError(error.getMsg());
            }
        });
    }

    /**
     * Account login with an RSA-encrypted password; on success the user is stored and the chain
     * moves to relation loading.
     */
    public void loginByPassword(){
        HttpRequests.createNoCodeRequest(activity,"cloud/member/login_rsa")
                .addParams("username", username)
                .addParams("password", encryptedPassword())
                .addHeader("k12code", "cloud")
                .addHeader("k12av", "2.0")
                .build().execute(new BaseHttpCallback<BaseModel<User>>() {
            @Override
            public void onSuccess(BaseModel<User> model) {
                if (model != null){
                    kid = model.getData().getKid();
                    // encryptedPassword already overwrote the password field while the request was
                    // built, so the "PassWord" preference receives the encrypted text, which a
                    // later run with passwordEncrypted set can send unchanged.
                    saveUser(model.getData());
                    processor.onNext("notice");
                } else {
                    processor.onError(new Throwable("登录失败 response为空"));
                }
            }

            @Override
            public void onFail(ws_ret error) {
                emitError(error.getMsg());
            }

            @Override
            public void onNoData(ws_ret error) {
                emitError(error.getMsg());
            }
        });
    }

    /**
     * Verification-code login: the password field carries the code and is sent as is. The user and
     * kid are stored, but no username or password preference is written.
     */
    public void loginByCode(){
        HttpRequests.createNoCodeRequest(activity,"cloud/member/login_code")
                .addParams("username", username)
                .addParams("code", password)
                .addHeader("k12code", "cloud")
                .addHeader("k12av", "2.0")
                .build().execute(new BaseHttpCallback<BaseModel<User>>() {
            @Override
            public void onSuccess(BaseModel<User> model) {
                if (model != null){
                    kid = model.getData().getKid();
                    saveUserWithKid(model.getData(), kid);
                    processor.onNext("notice");
                } else {
                    processor.onError(new Throwable("登录失败 response为空"));
                }
            }

            @Override
            public void onFail(ws_ret error) {
                emitError(error.getMsg());
            }

            @Override
            public void onNoData(ws_ret error) {
                emitError(error.getMsg());
            }
        });
    }

    /**
     * Returns the password in encrypted form and also stores that result back into the field.
     * Encryption is skipped only when passwordEncrypted is true and the text has at least 22
     * characters; for example a 6-character password with the flag set is still encrypted.
     */
    private String encryptedPassword(){
        if (!passwordEncrypted || password.length() < 22){//未加密或长度不足时用RSA公钥加密
            RsaEncryptor encryptor = new RsaEncryptor();
            encryptor.initPublicKey();
            password = encryptor.encrypt(password);
        }
        // Base64.DEFAULT output is broken into lines, so all whitespace is stripped before
        // sending.
        return password.replaceAll("\\s*", "");
    }

    private void saveUser(User user){
        PrefsHelper.putString(activity, "UserName", username);
        PrefsHelper.putString(activity, "PassWord", password);
        SessionManager.getInstance().saveUser(activity, user);
        BaseApplication.getInstance().setUser(user);
    }

    private void saveUserWithKid(User user, String kid){
        PrefsHelper.putString(activity, "kid", kid);
        SessionManager.getInstance().saveUser(activity, user);
        BaseApplication.getInstance().setUser(user);
    }

    /**
     * Loads every relation of the logged-in user with the stored user token, then chooses how to
     * continue by how many were found.
     */
    public void loadRelations(){
        HttpRequests.createApiRequest(activity,"3in1/login/index_relation")
                .addParams("kid", String.valueOf(SessionManager.getInstance().getUser(activity).getKid()))
                .addParams("user_type", "")
                .addHeader("k12token", HttpRequests.getUserToken(activity))
                .addHeader("k12code","cloud")
                .addHeader("k12av", "1.1")
                .build().execute(new BaseHttpCallback<BaseModel<RelationGetModel>>() {
            @Override
            public void onSuccess(BaseModel<RelationGetModel> model) {
                collectRelations(model.getData().getList());
                // The count is taken before the status filter. A single relation is used directly
                // and saved with the multi-user flag off, while two or more go through the filter
                // below.
                switch (allRelations.size()){
                    case 0:
                        emitError("没有关系列表可用");
                        break;
                    case 1:
                        saveRelation(allRelations.get(0), false);
                        SessionManager.getInstance().saveRelationList(activity, allRelations);
                        processor.onNext("relation_identity");
                        break;
                    default:
                        // Removes entries whose status is 1; decrementing i re-checks the element
                        // that shifted into the freed slot. Example: statuses [1, 0, 1] leave [0],
                        // because index 0 is checked again after the first removal.
                        for (int i = 0; i < allRelations.size(); i++) {//移除status为1的关系
                            if (allRelations.get(i).getStatus() == 1){
                                allRelations.remove(i);
                                i--;
                            }
                        }
                        if (allRelations.size() == 0){
                            emitError("没有找到该用户");
                            return;
                        }
                        // Clears choices from an earlier run so the dialog lists only the current
                        // relations.
                        if (relationChoices != null && relationChoices.size() > 0){
                            relationChoices.clear();
                        }
                        RelationModel.ListEntity lastLoginRelation =
                                SessionManager.getInstance().getCurrentRelation(activity);
                        // With passwordEncrypted, a stored current relation whose school code and
                        // user id both match a remaining entry is reused without the dialog. Only
                        // its user type is reapplied; the stored relation itself is left as it
                        // was.
                        if (lastLoginRelation != null && passwordEncrypted){
                            for (int i = 0; i < allRelations.size(); i++) {
                                if (allRelations.get(i).getSchool_code().equals(lastLoginRelation.getSchool_code())
                                        && allRelations.get(i).getUser_id() == lastLoginRelation.getUser_id()){
                                    SessionManager.getInstance().setUserType(lastLoginRelation.getUser_type());
                                    processor.onNext("relation_identity");
                                    return;
                                }
                            }
                        }
                        assert relationChoices != null;
                        // Otherwise the user must choose: the filtered list becomes the dialog's
                        // choices and is saved to the session.
                        relationChoices.addAll(allRelations);
                        SessionManager.getInstance().saveRelationList(activity, allRelations);
                        processor.onNext("relation_login");
                        break;
                }
            }

            @Override
            public void onFail(ws_ret error) {
                // Whatever the server message, a failure here is reported as an expired token and
                // an empty result as a missing account.
                emitError("token已失效，请重新登录");
            }

            @Override
            public void onNoData(ws_ret error) {
                emitError("账号不存在");
            }
        });
    }

    /**
     * Flattens the response's groups into one RelationModel entry per user and passes each group's
     * type along. Users with expand data take their status and child details from it and get the
     * numeric flag 1. Users without it use their own status, an all-empty child entry and the flag
     * 0.
     */
    private void collectRelations(List<RelationGetModel.ListEntity> list){
        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j < list.get(i).getUser().size(); j++) {
                if (list.get(i).getUser().get(j).getExpand() != null){
                    allRelations.add(new RelationModel.ListEntity(list.get(i).getUser().get(j).getSchool_name(),
                            list.get(i).getUser().get(j).getExpand().getStatus(),
                            list.get(i).getType(), list.get(i).getUser().get(j).getName(),
                            list.get(i).getUser().get(j).getId(),
                            new RelationModel.ListEntity.ChildListEntity(list.get(i).getUser().get(j).getExpand().getStatus(),
                                    list.get(i).getUser().get(j).getExpand().getAliases(),
                                    list.get(i).getUser().get(j).getExpand().getChild_user_id(),
                                    list.get(i).getUser().get(j).getExpand().getKid(),
                                    list.get(i).getUser().get(j).getExpand().getChild_name(),
                                    list.get(i).getUser().get(j).getExpand().getSex(),
                                    list.get(i).getUser().get(j).getExpand().getAvatar(),
                                    list.get(i).getUser().get(j).getExpand().getClass_name()),
                            list.get(i).getUser().get(j).getSchool_code(), "", 1,
                            list.get(i).getUser().get(j).getAvatar(), ""));
                } else {
                    allRelations.add(new RelationModel.ListEntity(list.get(i).getUser().get(j).getSchool_name(),
                            list.get(i).getUser().get(j).getStatus(),
                            list.get(i).getType(), list.get(i).getUser().get(j).getName(),
                            list.get(i).getUser().get(j).getId(),
                            new RelationModel.ListEntity.ChildListEntity(0, "", 0, "", "", "", "", ""),
                            list.get(i).getUser().get(j).getSchool_code(), "", 0,
                            list.get(i).getUser().get(j).getAvatar(), ""));
                }
            }
        }
    }

    /**
     * 获取当前关系的school_token
     */
    private void loginSchoolIdentity(){
        // Requests the school token for the current relation. The type parameter inverts the user
        // type, so user type 0 sends 1 and any other user type sends 0.
        int type = SessionManager.getInstance().getUserType() == 0? 1 : 0;
        HttpRequests.createNoCodeRequest(activity, "school/identity/login")
                .tag(this)
                .addHeader("k12av", "1.1")
                .addHeader("k12token", HttpRequests.getUserToken(activity))
                .addHeader("k12code", "cloud")
                .addParams("type", "" + type)
                .addParams("user_id", "" + SessionManager.getInstance().getCurrentRelation(activity).getUser_id())//用户编号
                .addParams("school_code", SessionManager.getInstance().getCurrentRelation(activity).getSchool_code())//学校code
                .addParams("child_user_id", String.valueOf(SessionManager.getInstance().getCurrentRelation(activity).getChild_list().getUser_id()))//孩子编号
                .build().execute(new BaseHttpCallback<BaseModel<Object>>() {
            @Override
            public void onSuccess(BaseModel<Object> model) {
                try {
                    // The data object's string form is parsed as JSON; a missing school_token key
                    // throws JSONException and ends the chain with a parse error.
                    JSONObject jsonObject = new JSONObject(model.getData().toString());
                    String schoolToken = jsonObject.getString("school_token");
                    RelationModel.ListEntity entity = SessionManager.getInstance().getCurrentRelation(activity);
                    // The token becomes both the school token and the student token. User type 0
                    // then also runs loginStudentIdentity, whose token replaces only the student
                    // token. So a type-0 user ends with the school token from the type-1 call and
                    // the student token from the type-0 call.
                    entity.setSchool_token(schoolToken);
                    entity.setStudentToken(schoolToken);
                    SessionManager.getInstance().saveCurrentRelation(activity, entity);
                    if (SessionManager.getInstance().getUserType() == 0){
                        processor.onNext("student_identity");
                    } else {
                       processor.onNext("login_app");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    emitError("解析SchoolToken失败,请重试");
                }

            }

            @Override
            public void onFail(ws_ret error) {
                emitError(error.getMsg());
            }
        });
    }

    /**
     * 以type为0获取school_token并保存为studentToken
     */
    private void loginStudentIdentity(){
        // Same endpoint as loginSchoolIdentity but always with type 0 and without child_user_id;
        // the chain runs it only for user type 0.
        HttpRequests.createNoCodeRequest(activity, "school/identity/login")
                .tag(this)
                .addHeader("k12av", "1.1")
                .addHeader("k12token", HttpRequests.getUserToken(activity))
                .addHeader("k12code", "cloud")
                .addParams("type", "0")
                .addParams("user_id", "" + SessionManager.getInstance().getCurrentRelation(activity).getUser_id())//用户编号
                .addParams("school_code", SessionManager.getInstance().getCurrentRelation(activity).getSchool_code())//学校code
                .build().execute(new BaseHttpCallback<BaseModel<Object>>() {
            @Override
            public void onSuccess(BaseModel<Object> model) {
                try {
                    JSONObject jsonObject = new JSONObject(model.getData().toString());
                    String schoolToken = jsonObject.getString("school_token");
                    RelationModel.ListEntity entity = SessionManager.getInstance().getCurrentRelation(activity);
                    entity.setStudentToken(schoolToken);
                    SessionManager.getInstance().saveCurrentRelation(activity, entity);
                    processor.onNext("login_app");
                } catch (JSONException e) {
                    e.printStackTrace();

                    emitError("解析SchoolToken失败,请重试");
                }

            }

            @Override
            public void onFail(ws_ret error) {
                emitError(error.getMsg());
            }
        });
    }

    /**
     * Persists the chosen relation in preferences and in the session and applies its user type,
     * which decides the token steps and the host set up in finishLogin.
     */
    private void saveRelation(RelationModel.ListEntity selectedRelation, boolean isMultiUser){
        PrefsHelper.putObject(activity, "Relation", selectedRelation);
        PrefsHelper.putBoolean(activity, "IsMultiUser", isMultiUser);
        SessionManager.getInstance().saveCurrentRelation(activity, selectedRelation);
        SessionManager.getInstance().setUserType(selectedRelation.getUser_type());
    }

    private void finishLogin(){
        // Runs the shared post-login work, then looks up an optional host-initialisation service
        // through ARouter. A null result skips the host setup before the callback is told that
        // login finished.
        Utils.afterLogin((Context) activity);
        RouterServiceProvider.InitFlavorsHost host = (RouterServiceProvider.InitFlavorsHost) com.alibaba.android.arouter.launcher.ARouter.getInstance()
                .build("/splash/IFlavorsHostService").navigation();
        if (host != null){
            host.initHost(SessionManager.getInstance().getUserType());
        }
        callback.onLoginFinished();
    }

    /**
     * Terminates the current processor with the message, which the subscriber forwards to
     * onLoginFailed.
     */
    private void emitError(String message){
        processor.onError(new Throwable(message));
    }

    private void showMessage(String message){
        callback.onLoginFailed(message);
    }

    /**
     * onLoginFailed receives validation and chain errors, onLoginFinished follows the finish
     * state, and onLoginCancelled follows a dismissed identity dialog.
     */
    public interface LoginCallback{
        void onLoginFailed(String message);

        void onLoginFinished();

        void onLoginCancelled();
    }
}
