/*
 * Sets up process-wide services once at application start. onCreate publishes the instance, then
 * initializes toasts, crash reporting, routing, image loading, activity callbacks, the shared
 * OkHttp client, the X5 web environment, storage directories, push and statistics, in that order.
 * instance is assigned first because initX5Env and initPush reach the application through it. Two
 * lifecycle callback sets are registered: one logs each created activity and keeps the screen on
 * while it is resumed; the other counts started activities and posts a LoginEvent on EventBus, 1
 * on entering the foreground and 0 on entering the background. The static block sets
 * SmartRefreshLayout defaults at class load, and the BadgeCallback methods push counts to the
 * launcher icon through ShortcutBadger.
 */
package com.elretra.manager.commonmodule;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.jiang.com.library.OkHttpTask;
import android.jiang.com.library.cookie.CookieJarImpl;
import android.jiang.com.library.cookie.store.MemoryCookieStore;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDex;
import android.util.Log;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mobstat.StatService;
import com.alibaba.android.arouter.launcher.ARouter;
import com.elretra.manager.commonmodule.bundle.LoginEvent;
import com.elretra.manager.commonmodule.push.BadgeCallback;
import com.elretra.manager.commonmodule.push.BadgeCounter;
import com.elretra.manager.commonmodule.push.PushConfig;
import com.elretra.manager.commonmodule.push.PushRegistry;
import com.elretra.manager.commonmodule.receiver.PushInterfaceImpl;
import com.elretra.manager.commonmodule.response.User;
import com.elretra.manager.commonmodule.utils.AppUtils;
import com.elretra.manager.commonmodule.utils.FrescoUtils;
import com.elretra.manager.commonmodule.utils.Logger;
import com.elretra.manager.commonmodule.utils.ProcessShareUtils;
import com.elretra.manager.commonmodule.utils.SslUtils;
import com.elretra.manager.commonmodule.utils.StorageDirs;
import com.elretra.manager.commonmodule.utils.ToastUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshFooterCreator;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshHeaderCreator;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import me.leolin.shortcutbadger.ShortcutBadger;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

import org.greenrobot.eventbus.EventBus;

public class BaseApplication extends Application implements BadgeCallback {
    /**
     * Counts the activities that are between onActivityStarted and onActivityStopped. Only the
     * callback registered in initPush changes it, and lifecycle callbacks run on the main thread.
     */
    private int startedActivityCount = 0;

    /**
     * Once onCreate has run, this returns the instance assigned there.
     */
    public static synchronized BaseApplication getInstance() {
        if (instance == null) {
            instance = new BaseApplication();
        }
        return instance;
    }

    /**
     * user, token and clientId are plain in-memory fields; nothing here saves them, so they are
     * empty again after the process restarts.
     */
    private User user;

    public User getLoginUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    private String token;

    public static BaseApplication instance;

    private String clientId;

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before initX5Env and initPush, which read instance and getInstance().
        instance = this;
        initToast();
        initCrashReport();
        initArouter();
        initFresco();
        disableHiddenApiWarning();
        registerActivityCallbacks();
        initOkHttp();
        initX5Env();
        // StorageDirs receives the application context here, after the network and web setup and
        // before push.
        StorageDirs.getInstance().init(null, null, getApplicationContext());
        initPush();
        StatService.start(getApplicationContext());
    }

    private void initPush() {
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);// 初始化 JPush
        PushConfig.init("YOUR_PUSH_APP_ID", "YOUR_PUSH_APP_KEY");
        PushRegistry.register(this, false, new PushInterfaceImpl(this));
        // BadgeCounter is initialized before the foreground and background callbacks are
        // registered.
        BadgeCounter.INSTANCE.init(this);
        //在application中添加条目
        BaseApplication.getInstance().registerActivityLifecycleCallbacks(
                new ActivityLifecycleCallbacks() {
                    public void onActivityCreated(Activity activity,
                                                  Bundle savedInstanceState) {
                    }

                    public void onActivityStarted(Activity activity) {
                        // A move from 0 to 1 is the first visible activity. Example: launching A
                        // takes the count from 0 to 1 and posts LoginEvent(1). Going from A to B
                        // starts B (2) before A stops (1), so no event is posted.
                        if (startedActivityCount == 0) {
                            EventBus.getDefault().post(new LoginEvent(1));
                        }
                        startedActivityCount++;
                    }

                    public void onActivityResumed(Activity activity) {
                    }

                    public void onActivityPaused(Activity activity) {
                    }

                    public void onActivityStopped(Activity activity) {
                        // The count reaches 0 only when the last started activity stops, and
                        // LoginEvent(0) is posted then. Recreating the only visible activity, as
                        // on a configuration change, stops it before the new one starts, so it
                        // produces a 0 followed by a 1.
                        startedActivityCount--;
                        if (startedActivityCount == 0) {
                            Log.i("test4", "app回到后台");
                            EventBus.getDefault().post(new LoginEvent(0));
                        }
                    }

                    public void onActivitySaveInstanceState(Activity activity,
                                                            Bundle outState) {
                    }

                    public void onActivityDestroyed(Activity activity) {
                    }
                });
    }

    private void initCrashReport() {
        Context context = getApplicationContext();
        // 获取当前包名
        String packageName = context.getPackageName();
        // 获取当前进程名
        String processName = ProcessShareUtils.getProcessName(android.os.Process.myPid());
        // 设置是否为上报进程
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // Example: in the main process the name equals the package name, so this process uploads;
        // a process named package:suffix does not. If the name can't be read (null), the process
        // still uploads.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        strategy.setAppChannel(AppUtils.getChannelName(getApplicationContext()));
        strategy.setAppVersion(AppUtils.getVersionName(getApplicationContext()));

        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true, strategy);

        Logger.logMessage("channelName= " + AppUtils.getChannelName(getApplicationContext()));
    }

    private void initX5Env() {
        // Lets the X5 core download over mobile data, not only over Wi-Fi.
        QbSdk.setDownloadWithoutWifi(true);
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            @Override
            public void onCoreInitFinished() {

            }

            @Override
            public void onViewInitFinished(boolean b) {

                Log.i("aaa", "onViewInitFinished: x5 finish");

            }
        };

        // Uses the instance assigned in onCreate. The callback only logs, and nothing waits on it.
        QbSdk.initX5Environment(instance, cb);
    }

    private void initOkHttp() {
        try {
            // 双向认证
            OkHttpTask.getInstance(createOkHttpClient());
            OkHttpTask.debug(false);
            // The codes 403 and 407 are handed to OkHttpTask.exitLoginCode as they are.
            OkHttpTask.exitLoginCode(403, 407);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    private OkHttpClient createOkHttpClient() throws IOException {

        // ca.crt from assets is passed as the certificate input; client.bks is passed below as the
        // key store for two-way authentication.
        InputStream[] sslCertFiles = new InputStream[]{getAssets().open("ca.crt")};

        // All three timeouts are five minutes. Cookies live in a memory store, so they are lost
        // when the process ends.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.MINUTES)
                .readTimeout(5, TimeUnit.MINUTES)
                .writeTimeout(5, TimeUnit.MINUTES)
                .cookieJar(new CookieJarImpl(new MemoryCookieStore()))//cookie get set
                .hostnameVerifier(new HostnameVerifier() {//主机名验证
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        // Delegates each check to the platform's default HttpsURLConnection
                        // hostname verifier.
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                    }
                });
        SslUtils.SslSettings settings = createSslSettings(sslCertFiles, getAssets().open("client.bks"), "YOUR_KEYSTORE_PASSWORD");
        // Limits TLS connections to versions 1.1 and 1.2 and the seven suites listed; a server
        // that supports none of them fails the handshake.
        ConnectionSpec versions = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                .tlsVersions(TlsVersion.TLS_1_1, TlsVersion.TLS_1_2)
                .cipherSuites(
                        CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                        CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                        CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA,
                        CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA,
                        CipherSuite.TLS_RSA_WITH_AES_128_GCM_SHA256,
                        CipherSuite.TLS_RSA_WITH_AES_128_CBC_SHA,
                        CipherSuite.TLS_RSA_WITH_AES_256_CBC_SHA)
                .build();

        ConnectionSpec cleartextSpec = new ConnectionSpec.Builder(ConnectionSpec.CLEARTEXT).build();
        List<ConnectionSpec> connectionVersions = new ArrayList<>();
        connectionVersions.add(versions);
        // Adding the cleartext spec alongside the TLS spec lets the client also make plain http
        // requests.
        connectionVersions.add(cleartextSpec);
        // The socket factory and trust manager both come from the same SslUtils settings, so they
        // match the certificate and key store loaded above.
        return builder
                .sslSocketFactory(settings.socketFactory, settings.trustManager)// sslSocketFactory/ssl验证,
                .connectionSpecs(connectionVersions)
                .build();
    }

    public SslUtils.SslSettings createSslSettings(InputStream[] sslCertFiles, InputStream bksFile, String password) {
        // Public and non-final, so a subclass can replace how the SSL settings are built.
        return SslUtils.createSslConfig(sslCertFiles, bksFile, password);
    }

    /**
     * Works through reflection on platform internals. Each step sits in its own try, so if the
     * first class or constructor is missing on the running Android version, the second step still
     * runs. The second step sets mHiddenApiWarningShown to true on the current ActivityThread, so
     * the platform treats its hidden-API warning as already shown.
     */
    private void disableHiddenApiWarning() {
        try {
            Class<?> clazz = Class.forName("android.content.pm.PackageParser$Package");
            Constructor<?> constructor = clazz.getDeclaredConstructor(String.class);
            constructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class<?> clazz = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = clazz.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            Object activityThread = currentActivityThread.invoke(null);
            Field mHiddenApiWarningShown = clazz.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs in attachBaseContext, before onCreate and before any class from a
        // secondary dex file is loaded.
        MultiDex.install(base);
    }

    private void registerActivityCallbacks() {
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Logs the class name of every created activity, library activities included.
                Logger.logMessage("Acccc==" + activity.getLocalClassName());
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            // The flag is added on every resume, so every activity keeps the screen on while it is
            // visible.
            @Override
            public void onActivityResumed(Activity activity) {
                // 保持屏幕常亮
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    static {
        // 全局设置主题颜色
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @NonNull
            @Override
            public RefreshHeader createRefreshHeader(@NonNull Context context, @NonNull RefreshLayout layout) {
                // The static block runs at class load, before any refresh layout is inflated, so
                // these creators apply app-wide. The primary and accent colours are set on each
                // layout when its header is created.
                layout.setPrimaryColorsId(AppResources.ColorIds.colorPrimary, android.R.color.white);//全局设置主题颜色
                return new MaterialHeader(context);
            }
        });
        // Each layout gets a ClassicsFooter whose spinner moves by translation.
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                //指定为经典Footer
                return new ClassicsFooter(context).setSpinnerStyle(SpinnerStyle.Translate);
            }
        });
    }

    private void initFresco() {
        // Fresco must be initialized before any Drawee view is inflated; the pipeline config comes
        // from FrescoUtils.
        Fresco.initialize(this, FrescoUtils.getImagePipelineConfig(this));
    }

    private void initArouter() {
        ARouter.init(this);
    }


    private void initToast() {
        // Creates the ToastUtils instance with the application context before any showToast call.
        ToastUtils.getInstance(getApplicationContext());
    }

    /**
     * 设置app图标数量
     */
    @Override
    public void setBadgeCount(int count) {
        // Only positive counts reach ShortcutBadger; for 0 or a negative count no call is made.
        if (count > 0) {
            ShortcutBadger.applyCount(getApplicationContext(), count);
        }
    }

    public void updateBadgeCount() {
        // Reads the current count from BadgeCounter and passes it through setBadgeCount's
        // positive-only rule.
        setBadgeCount(BadgeCounter.INSTANCE.getBadgeCount());
    }
}
