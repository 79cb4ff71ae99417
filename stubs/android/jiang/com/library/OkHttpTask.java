// Stand-in for the maker's unserved HTTP library (android.jiang.com.library): holds the OkHttpClient, Gson and settings.
package android.jiang.com.library;

import android.util.Log;

import com.google.gson.Gson;

import java.util.HashSet;
import java.util.Set;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkHttpTask {
    private static OkHttpTask instance;
    private static boolean debug;
    private static final Set<Integer> exitCodes = new HashSet<>();

    private final OkHttpClient client;
    private final Gson gson = new Gson();

    private OkHttpTask(OkHttpClient client) {
        this.client = client;
    }

    public static synchronized OkHttpTask getInstance() {
        if (instance == null) {
            instance = new OkHttpTask(new OkHttpClient());
        }
        return instance;
    }

    /** Keeps the given client for all later requests. */
    public static synchronized OkHttpTask getInstance(OkHttpClient client) {
        instance = new OkHttpTask(client);
        return instance;
    }

    /** Logs each request and reply. */
    public static void debug(boolean on) {
        debug = on;
    }

    /** Statuses that mean the login is no longer valid. */
    public static synchronized void exitLoginCode(int... codes) {
        exitCodes.clear();
        for (int code : codes) {
            exitCodes.add(code);
        }
    }

    static synchronized boolean isExitLoginCode(int code) {
        return exitCodes.contains(code);
    }

    static void log(String text) {
        if (debug) {
            Log.d("OkHttpTask", text);
        }
    }

    OkHttpClient client() {
        return client;
    }

    public Gson getmGson() {
        return gson;
    }

    /** Cancels the queued and running requests with this tag; their callbacks are not called. */
    public void cancelTask(Object tag) {
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
