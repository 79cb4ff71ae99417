package com.elretra.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import android.jiang.com.library.OkHttpTask;
import com.elretra.manager.commonmodule.utils.PrefsHelper;
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.loginmodule.LoginActivity;
import com.elretra.manager.loginmodule.LoginSwitchUsersFragment;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URI;
import java.time.Duration;
import java.util.Properties;
import java.util.function.Supplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.RuntimeEnvironment;

import schoolserver.SchoolServer;

/** What the tests share: the school server stand-in, the app's start and waiting for its network calls. */
final class Harness {
    private static SchoolServer school;

    /** The stand-in, started once in this JVM on the port the app's settings name, with its seed data; and the app newly installed. */
    static synchronized SchoolServer school() {
        if (school == null) {
            Properties hosts = new Properties();
            try (InputStream in = new FileInputStream("src/main/assets/hosts.properties")) {
                hosts.load(in);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            school = SchoolServer.start(URI.create(hosts.getProperty("primaryKey")).getPort());
        }
        // Earlier tests' calls finish before the data is reset and the received calls are cleared,
        // so last() and received() hold only this test's calls.
        dropRepliesOfEarlierTests();
        school.reset();
        school.clearReceived();
        // A newly installed app: nobody signed in, nothing stored.
        PrefsHelper.clearAll(RuntimeEnvironment.getApplication());
        // Each test has a new Application in this JVM; ARouter keeps the one it was first started with.
        try {
            Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
            context.setAccessible(true);
            context.set(null, RuntimeEnvironment.getApplication());
            // The snackbar queue is one for the JVM: an earlier test's snackbar, whose timeout went with the dropped
            // messages, would stay current and hold back every snackbar of this test.
            Field snackbars = Class.forName("android.support.design.widget.SnackbarManager").getDeclaredField("sSnackbarManager");
            snackbars.setAccessible(true);
            snackbars.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // The session is one for the JVM and outlives each test's Application.
        SessionManager.getInstance().clearSession();
        SessionManager.getInstance().setNetworkReady(false);
        SessionManager.getInstance().setCodeLogin(false);
        return school;
    }

    /**
     * The screens of the test before may still await replies: they arrive on the app's HTTP threads and are posted to
     * the main looper, which this test shares. Waits (a few seconds at most) until no call is running, and drops what
     * was posted, so that no earlier screen's callback runs in this test.
     */
    private static void dropRepliesOfEarlierTests() {
        waitForReplies();
        try {
            // What Robolectric itself does to the main looper between tests.
            Method reset = ShadowPausedLooper.class.getDeclaredMethod("resetLooperToInitialState");
            reset.setAccessible(true);
            reset.invoke(shadowOf(Looper.getMainLooper()));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits (a few seconds at most) until the app's HTTP client has no call running or queued, twice in a row. */
    private static void waitForReplies() {
        try {
            Method client = OkHttpTask.class.getDeclaredMethod("client");
            client.setAccessible(true);
            Dispatcher calls = ((OkHttpClient) client.invoke(OkHttpTask.getInstance())).dispatcher();
            // Quiet twice in a row: a reply's callback may start the next call.
            for (int i = 0, quiet = 0; i < 200 && quiet < 2; i++) {
                quiet = calls.runningCallsCount() + calls.queuedCallsCount() == 0 ? quiet + 1 : 0;
                Thread.sleep(25);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper, its clock keeping up, until the condition yields a value (network replies arrive on other threads). */
    static <T> T await(Supplier<T> condition) {
        // At most 400 rounds, each advancing the looper clock 25 ms and sleeping 25 ms, about ten
        // seconds of each. Null and FALSE both mean not yet; any other value is returned.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                // The replies of the calls in flight reach the screen before the test goes on.
                waitForReplies();
                shadowOf(Looper.getMainLooper()).idle();
                return value;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The calls the server did get help tell which reply never came.
        throw new AssertionError("timed out; server received " + (school == null ? null : school.received()));
    }

    /** Once the screen opened for a result has finished, its result reaches the screen that opened it. */
    static void returnResult(Activity from, Activity opened) {
        await(opened::isFinishing);
        // The opened screen's starting intent lets the opener's shadow match the result to the
        // request it was started for.
        shadowOf(from).receiveResult(opened.getIntent(), shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
    }

    /** The next screen the app starts, from an activity or with the application context. */
    static Intent nextStarted(Activity from) {
        return await(() -> {
            Intent next = shadowOf(from).getNextStartedActivity();
            // Some screens are started with the application context, not from the activity.
            return next != null ? next : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        });
    }

    @SuppressWarnings("unchecked")
    static <A extends Activity> A start(Intent intent) {
        try {
            // setup() creates, starts and resumes the screen with its intent.
            return (A) Robolectric.buildActivity((Class<A>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the app from its launcher and returns the login screen it opens. */
    static LoginActivity launchToLogin() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher screen starts the login screen next.
        Intent next = nextStarted(start(launcher));
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        return start(next);
    }

    /** Types the account into the login screen and taps the login button. */
    static void typeAndLogin(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.login_username_edit)).setText(user);
        ((EditText) login.findViewById(R.id.login_password_edit)).setText(password);
        tap(login, "登录");
    }

    /** Signs the seeded user in from the launcher (password 123456) and returns the index screen the app opens. */
    static <A extends Activity> A signInToIndex(String user) {
        LoginActivity login = launchToLogin();
        typeAndLogin(login, user, "123456");
        // Login starts one screen, and that screen starts the index: two starts.
        return start(nextStarted(start(nextStarted(login))));
    }

    /** Picks the row showing this text in the account chooser that the screen shows. */
    static void choose(FragmentActivity screen, String account) {
        LoginSwitchUsersFragment chooser = await(() -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                if (f instanceof LoginSwitchUsersFragment && f.getView() != null) {
                    return (LoginSwitchUsersFragment) f;
                }
            }
            return null;
        });
        RecyclerView users = chooser.getView().findViewById(R.id.rlvUsers);
        View row = await(() -> {
            // The host draws no frames, so the list has no rows until it is measured (unspecified
            // size) and laid out by hand. 1000×2000 pixels leaves room for the rows.
            users.measure(0, 0);
            users.layout(0, 0, 1000, 2000);
            for (int i = 0; i < users.getChildCount(); i++) {
                // Each laid-out row matches only on the exact text of its user name.
                if (account.contentEquals(((TextView) users.getChildAt(i).findViewById(R.id.tvUserName)).getText())) {
                    return users.getChildAt(i);
                }
            }
            return null;
        });
        assertTrue(row.performClick());
    }

    /** Signs parent02 in from the launcher as the relation chosen at login, and returns its index. */
    static <A extends Activity> A signInAs(String account) {
        LoginActivity login = launchToLogin();
        typeAndLogin(login, "parent02", "123456");
        choose(login, account);
        return start(nextStarted(start(nextStarted(login))));
    }

    /** Waits until the screen shows a visible view with exactly this text, and returns it. */
    static TextView find(Activity activity, String text) {
        return await(() -> findIn(activity.getWindow().getDecorView(), text));
    }

    /** The visible view under this one that shows exactly this text, or null. */
    static TextView findIn(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findIn(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps 筛 and waits for the end drawer to open: the host draws no frames, so the drawer slides open as the frames go by. */
    static void openFilterDrawer(Activity screen) {
        tap(screen, "筛");
        DrawerLayout drawer = screen.findViewById(R.id.drawerLayout);
        await(() -> {
            // computeScroll advances the drawer's slide a step each round.
            drawer.computeScroll();
            return drawer.isDrawerOpen(Gravity.END);
        });
    }

    /** Taps the view that shows this text as a user would: its nearest clickable view, or its row in a list. */
    static void tap(Activity activity, String text) {
        View view = reachable(find(activity, text), text);
        // Climbs to the nearest clickable ancestor but stops at a list row, because a row of an
        // AdapterView takes a tap as an item click, not through performClick.
        while (!view.isClickable() && !(view.getParent() instanceof AdapterView) && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        // A clickable row has its own listener and is clicked directly.
        if (view.getParent() instanceof AdapterView && !view.isClickable()) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            assertTrue("nothing to tap at " + text, view.performClick());
        }
    }

    /** Taps the view showing this text under root (a row, a popup's or a dialog's window) as a user would: its nearest view that takes a tap. */
    static void tapIn(View root, String text) {
        View view = reachable(await(() -> findIn(root, text)), text);
        // Unlike tap, this climbs to a view with a click listener. performClick on a clickable
        // view without one does nothing and returns false.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        assertTrue("nothing to tap at " + text, view.performClick());
    }

    /** The window of the popup shown last. */
    static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Taps the picture under root whose description (what it tells a user) is this word. */
    static void tapDescribed(View root, String word) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        await(() -> {
            found.clear();
            root.findViewsWithText(found, word, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            return !found.isEmpty();
        });
        // Only the first match is tapped.
        assertTrue(reachable(found.get(0), word).performClick());
    }

    /** The view, once laid out with a width and a height on its screen: a finger can't reach a view of no size. */
    static View reachable(View view, String what) {
        // At most 40 rounds of 25 ms of looper time for layout to give the view a size.
        for (int i = 0; i < 40 && (view.getWidth() == 0 || view.getHeight() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        assertTrue("no size to tap at " + what, view.getWidth() > 0 && view.getHeight() > 0);
        return view;
    }

    /** Taps the text and starts the screen that the tap opens. */
    static <A extends Activity> A open(Activity activity, String text) {
        tap(activity, text);
        return start(nextStarted(activity));
    }

    /** Selects a tab of the teacher's index by its title. */
    static void selectTab(Activity index, String title) {
        TabLayout tabs = index.findViewById(R.id.teach_index_tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (title.contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
                return;
            }
        }
        throw new AssertionError("no tab " + title);
    }

    private Harness() {
    }

    /** Screens of earlier tests in this JVM stay subscribed to the app's event bus; a test of what the bus brings forgets them first. */
    static void forgetEarlierSubscribers() {
        try {
            Field field = org.greenrobot.eventbus.EventBus.class.getDeclaredField("typesBySubscriber");
            field.setAccessible(true);
            // Unregistering removes entries from this map, so its keys are copied before the loop.
            for (Object subscriber : new java.util.ArrayList<>(((java.util.Map<?, ?>) field.get(org.greenrobot.eventbus.EventBus.getDefault())).keySet())) {
                org.greenrobot.eventbus.EventBus.getDefault().unregister(subscriber);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
