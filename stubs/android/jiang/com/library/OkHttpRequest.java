// Stand-in for the maker's unserved HTTP library (android.jiang.com.library): one request (GET/POST/upload/download) run on OkHttp.
package android.jiang.com.library;

import android.jiang.com.library.callback.HttpCallBack;
import android.os.Handler;
import android.os.Looper;

import com.elretra.manager.commonmodule.bundle.EventMessage2;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

@SuppressWarnings({"unchecked", "rawtypes"})
public class OkHttpRequest {
    /** setType values: 30 sends the params in the query string, 60 sends them form-encoded. */
    public static final int GET = 30;
    public static final int POST = 60;

    private final Builder b;

    private OkHttpRequest(Builder b) {
        this.b = b;
    }

    public void execute(HttpCallBack callBack) {
        RequestBody body = null;
        if (b.type == POST) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : b.params.entrySet()) {
                form.add(e.getKey(), e.getValue());
            }
            body = form.build();
        }
        send(body, callBack, false);
    }

    /** Sends the file (and the params) as a multipart POST; the file goes in the part "file". */
    public void upload(HttpCallBack callBack) {
        File file = new File(b.file);
        String mime = URLConnection.guessContentTypeFromName(file.getName());
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> e : b.params.entrySet()) {
            form.addFormDataPart(e.getKey(), e.getValue());
        }
        form.addFormDataPart("file", file.getName(),
                RequestBody.create(MediaType.parse(mime != null ? mime : "application/octet-stream"), file));
        send(form.build(), callBack, false);
    }

    /** Saves the reply to path/fileName, reporting progress in percent; onSuccess gets the file's path. */
    public void downLoad(HttpCallBack callBack) {
        new File(b.path).mkdirs();
        send(null, callBack, true);
    }

    private void send(RequestBody body, final HttpCallBack cb, final boolean download) {
        final Request request;
        try {
            HttpUrl.Builder url = HttpUrl.get(b.url).newBuilder();
            if (body == null) {
                for (Map.Entry<String, String> e : b.params.entrySet()) {
                    url.addQueryParameter(e.getKey(), e.getValue());
                }
            }
            Request.Builder rb = new Request.Builder().url(url.build()).tag(b.tag != null ? b.tag : b.with);
            for (Map.Entry<String, String> e : b.headers.entrySet()) {
                rb.header(e.getKey(), e.getValue());
            }
            request = (body == null ? rb.get() : rb.post(body)).build();
        } catch (IllegalArgumentException e) {
            cb.onBefore();
            fail(cb, -1, e.getMessage());
            return;
        }
        OkHttpTask.log(request.method() + " " + request.url() + " " + b.params);
        cb.onBefore();
        OkHttpTask.getInstance().client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!call.isCanceled()) {
                    fail(cb, -1, e.getMessage() != null ? e.getMessage() : e.toString());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (download && response.code() == 200) {
                    save(call, response, cb);
                } else {
                    reply(response, cb);
                }
            }
        });
    }

    private void reply(Response response, final HttpCallBack cb) throws IOException {
        ResponseBody raw = response.body();
        String text = raw != null ? raw.string() : "";
        final int code = response.code();
        OkHttpTask.log(code + " " + response.request().url() + " " + text);
        cb.onFinishResponse(response.newBuilder()
                .body(ResponseBody.create(raw != null ? raw.contentType() : null, text)).build());
        if (code == 200) {
            final Object result;
            try {
                result = convert(text, cb);
            } catch (RuntimeException e) {
                fail(cb, code, "数据解析失败");
                return;
            }
            onMain(() -> {
                cb.onSuccess(result);
                cb.onAfter();
            });
        } else if (code == 204) {
            final ws_ret ret = new ws_ret(code, messageOf(text, response.message()));
            onMain(() -> {
                cb.onNoData(ret);
                cb.onAfter();
            });
        } else {
            if (OkHttpTask.isExitLoginCode(code)) {
                // the app's index screen logs out on this event
                onMain(() -> EventBus.getDefault().post(new EventMessage2(code)));
            }
            fail(cb, code, messageOf(text, response.message()));
        }
    }

    private void save(Call call, Response response, final HttpCallBack cb) {
        final File out = new File(b.path, b.fileName);
        ResponseBody body = response.body();
        long total = body.contentLength();
        long done = 0;
        int last = -1;
        try (InputStream in = body.byteStream(); OutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                os.write(buf, 0, n);
                done += n;
                final int percent = total > 0 ? (int) (done * 100 / total) : -1;
                if (percent != last && percent >= 0) {
                    last = percent;
                    onMain(() -> cb.onProgress(percent));
                }
            }
        } catch (IOException e) {
            if (!call.isCanceled()) {
                fail(cb, -1, e.getMessage() != null ? e.getMessage() : e.toString());
            }
            return;
        }
        onMain(() -> {
            cb.onSuccess(out.getAbsolutePath());
            cb.onAfter();
        });
    }

    private static void fail(final HttpCallBack cb, int code, String msg) {
        final ws_ret ret = new ws_ret(code, msg);
        onMain(() -> {
            cb.onFail(ret);
            cb.onAfter();
        });
    }

    private static void onMain(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /** The reply's "msg" when it has one, else the given text. */
    private static String messageOf(String text, String fallback) {
        try {
            JsonElement json = new JsonParser().parse(text);
            if (json.isJsonObject()) {
                JsonObject object = json.getAsJsonObject();
                if (object.has("msg") && !object.get("msg").isJsonNull()) {
                    return object.get("msg").getAsString();
                }
            }
        } catch (RuntimeException ignored) {
        }
        return fallback;
    }

    private Object convert(String text, HttpCallBack cb) {
        Type type = typeOf(cb.getClass());
        if (b.notConvert || type == null || type == Object.class || type == String.class || type instanceof TypeVariable) {
            return text;
        }
        return OkHttpTask.getInstance().getmGson().fromJson(text, type);
    }

    /** The T that the callback's class (through its superclasses) gives HttpCallBack<T>. */
    private static Type typeOf(Class<?> k) {
        Map<Type, Type> bound = new HashMap<>();
        for (; k != null && k != HttpCallBack.class; k = k.getSuperclass()) {
            Type sup = k.getGenericSuperclass();
            if (sup instanceof ParameterizedType) {
                Type[] args = ((ParameterizedType) sup).getActualTypeArguments();
                TypeVariable[] vars = ((Class<?>) ((ParameterizedType) sup).getRawType()).getTypeParameters();
                for (int i = 0; i < vars.length; i++) {
                    bound.put(vars[i], bound.containsKey(args[i]) ? bound.get(args[i]) : args[i]);
                }
            }
        }
        return bound.get(HttpCallBack.class.getTypeParameters()[0]);
    }

    public static class Builder {
        private String url;
        private int type = GET;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private final Map<String, String> params = new LinkedHashMap<>();
        private Object tag;
        private Object with;
        private boolean notConvert;
        private String file;
        private String path;
        private String fileName;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        /** A header set again replaces the earlier value. */
        public Builder addHeader(String name, String value) {
            headers.put(name, value == null ? "" : value);
            return this;
        }

        public Builder addParams(String name, String value) {
            params.put(name, value == null ? "" : value);
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        /** The screen the request belongs to; it also tags the request when no tag is given. */
        public Builder with(Object owner) {
            this.with = owner;
            return this;
        }

        public Builder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        /** true: onSuccess gets the reply text as it came. */
        public Builder notConvert(boolean notConvert) {
            this.notConvert = notConvert;
            return this;
        }

        public Builder file(String file) {
            this.file = file;
            return this;
        }

        public Builder path(String path) {
            this.path = path;
            return this;
        }

        public Builder fileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public OkHttpRequest build() {
            return new OkHttpRequest(this);
        }

        public void execute(HttpCallBack callBack) {
            build().execute(callBack);
        }

        public void upload(HttpCallBack callBack) {
            build().upload(callBack);
        }

        public void downLoad(HttpCallBack callBack) {
            build().downLoad(callBack);
        }
    }
}
