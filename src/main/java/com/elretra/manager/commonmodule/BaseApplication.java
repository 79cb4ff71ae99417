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

import com.baidu.mobstat.w;
import com.elretra.manager.commonmodule.event.LoginEvent;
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
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.b;
import com.scwang.smartrefresh.layout.a.g;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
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
import javax.net.ssl.SSLSession;

import me.leolin.shortcutbadger.ShortcutBadger;

import okhttp3.TlsVersion;
import okhttp3.h;
import okhttp3.k;

public class BaseApplication extends Application implements BadgeCallback {
    private int startedActivityCount = 0;

    public static synchronized BaseApplication getInstance() {
        if (instance == null) {
            instance = new BaseApplication();
        }
        return instance;
    }

    private User user;

    public User getUser() {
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

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        initToast();
        initCrashReport();
        initArouter();
        initFresco();
        disableHiddenApiWarning();
        registerActivityCallbacks();
        initOkHttp();
        initX5Env();
        StorageDirs.getInstance().init(null, null, getApplicationContext());
        initPush();
        w.a(getApplicationContext());
    }

    private void initPush() {
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);// 初始化 JPush
        PushConfig.init("YOUR_PUSH_APP_ID", "YOUR_PUSH_APP_KEY");
        PushRegistry.register(this, false, new PushInterfaceImpl(this));
        BadgeCounter.INSTANCE.init(this);
        //在application中添加条目
        BaseApplication.getInstance().registerActivityLifecycleCallbacks(
                new ActivityLifecycleCallbacks() {
                    public void onActivityCreated(Activity activity,
                                                  Bundle savedInstanceState) {
                    }

                    public void onActivityStarted(Activity activity) {
                        if (startedActivityCount == 0) {
                            org.greenrobot.eventbus.c.a().c(new LoginEvent(1));
                        }
                        startedActivityCount++;
                    }

                    public void onActivityResumed(Activity activity) {
                    }

                    public void onActivityPaused(Activity activity) {
                    }

                    public void onActivityStopped(Activity activity) {
                        startedActivityCount--;
                        if (startedActivityCount == 0) {
                            Log.i("test4", "app回到后台");
                            org.greenrobot.eventbus.c.a().c(new LoginEvent(0));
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
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        strategy.setAppChannel(AppUtils.getChannelName(getApplicationContext()));
        strategy.setAppVersion(AppUtils.getVersionName(getApplicationContext()));

        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true, strategy);

        Logger.logMessage("channelName= " + AppUtils.getChannelName(getApplicationContext()));
    }

    private void initX5Env() {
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

        QbSdk.initX5Environment(instance, cb);
    }

    private void initOkHttp() {
        try {
            // 双向认证
            OkHttpTask.getInstance(createOkHttpClient());
            OkHttpTask.debug(false);
            OkHttpTask.exitLoginCode(403, 407);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    private okhttp3.w createOkHttpClient() throws IOException {

        InputStream[] sslCertFiles = new InputStream[]{getAssets().open("ca.crt")};

        okhttp3.w.a builder = new okhttp3.w.a()
                .a(5, TimeUnit.MINUTES)
                .b(5, TimeUnit.MINUTES)
                .c(5, TimeUnit.MINUTES)
                .a(new CookieJarImpl(new MemoryCookieStore()))//cookie get set
                .a(new HostnameVerifier() {//主机名验证
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return true;
                    }
                });
        SslUtils.SslSettings settings = createSslSettings(sslCertFiles, getAssets().open("client.bks"), "YOUR_KEYSTORE_PASSWORD");
        k versions = new k.a(k.a)
                .a(TlsVersion.TLS_1_1, TlsVersion.TLS_1_2)
                .a(
                        h.K,
                        h.aa,
                        h.G,
                        h.S,
                        h.bb,
                        h.aU,
                        h.aT)
                .a();

        k cleartextSpec = new k.a(k.c).a();
        List<k> connectionVersions = new ArrayList<>();
        connectionVersions.add(versions);
        connectionVersions.add(cleartextSpec);
        return builder
                .a(settings.socketFactory, settings.trustManager)// sslSocketFactory/ssl验证,
                .a(connectionVersions)
                .b();
    }

    public SslUtils.SslSettings createSslSettings(InputStream[] sslCertFiles, InputStream bksFile, String password) {
        return SslUtils.createSslConfig(sslCertFiles, bksFile, password);
    }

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
        MultiDex.install(base);
    }

    private void registerActivityCallbacks() {
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Logger.logMessage("Acccc==" + activity.getLocalClassName());
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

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
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new b() {
            @NonNull
            @Override
            public g a(@NonNull Context context, @NonNull j layout) {
                layout.b(AppResources.ColorIds.colorPrimary, android.R.color.white);//全局设置主题颜色
                return new MaterialHeader(context);
            }
        });
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new com.scwang.smartrefresh.layout.a.a() {
            @Override
            public com.scwang.smartrefresh.layout.a.f a(Context context, j layout) {
                //指定为经典Footer
                return new ClassicsFooter(context).a(com.scwang.smartrefresh.layout.constant.b.a);
            }
        });
    }

    private void initFresco() {
        com.facebook.drawee.a.a.b.a(this, FrescoUtils.getImagePipeline(this));
    }

    private void initArouter() {
        com.alibaba.android.arouter.a.a.a(this);
    }


    private void initToast() {
        ToastUtils.getInstance(getApplicationContext());
    }

    /**
     * 设置app图标数量
     */
    @Override
    public void setBadgeCount(int count) {
        if (count > 0) {
            ShortcutBadger.applyCount(getApplicationContext(), count);
        }
    }
}
