/*
 * Keeps one login id in a text file in the StorageDirs cache directory, written as the Base64 text
 * of its GBK bytes. saveLoginId writes in the background without reporting the outcome.
 * loadLoginId returns a Single that reads on the io scheduler and delivers on the main thread.
 * Both use the one File held by the lazily created instance.
 */
package com.elretra.manager.commonmodule.utils;

import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.commons.codec.binary.Base64;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class LoginIdStore {


    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile LoginIdStore instance;
    private String fileName = "login_id.txt";
    private File file;


    private LoginIdStore() {
        // The cache directory is read once here, so StorageDirs.init must run before the first
        // getInstance; with a null directory java.io.File resolves the bare file name instead.
        this.file = new File(StorageDirs.getInstance().getCacheDir(), fileName);
    }

    public static LoginIdStore getInstance() {
        if (instance == null) {
            synchronized (LoginIdStore.class) {
                if (instance == null) {
                    instance = new LoginIdStore();
                }
            }
        }
        return instance;
    }


    /**
     * 保存登录id
     *
     * @param loginId 登录id
     */
    public void saveLoginId(final String loginId) {
        // Nothing observes the result: subscribe() with no callbacks starts the write on the io
        // scheduler and returns at once. An IOException is only printed, and true is still emitted
        // after it.
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> e) throws Exception {
                try {
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    // FileOutputStream truncates the file, so each save replaces the previous id.
                    FileOutputStream outputStream = new FileOutputStream(file);
                    BufferedOutputStream out = new BufferedOutputStream(outputStream);
                    // GBK bytes are Base64-encoded, so the file holds only ASCII; for "ab" the
                    // file text is "YWI=", which loadLoginId reads back to "ab".
                    byte[] encodeBase64 = Base64.encodeBase64(loginId.getBytes("gbk"));
                    out.write(new String(encodeBase64).getBytes());
                    out.close();
                    outputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                e.onSuccess(true);
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }


    public Single<String> loadLoginId() {
        return Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> e) throws Exception {
                try {
                    String result = "";
                    // A missing file gives "" rather than an error.
                    if (file.isFile() && file.exists()) {
                        InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(file), "gbk");
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                        String lineTxt;
                        // Lines are joined without separators; the saved text is a single line, so
                        // decoding sees exactly what was written.
                        while ((lineTxt = bufferedReader.readLine()) != null) {
                            result += lineTxt;
                        }

                        inputStreamReader.close();
                        if (!TextUtils.isEmpty(result)) {
                            byte[] decodeBase64 = Base64.decodeBase64(result.getBytes());
                            result = new String(decodeBase64, "gbk");
                        }
                    }
                    e.onSuccess(result);
                } catch (Exception e1) {
                    // Any failure, including a read error or bad encoding, is turned into an empty
                    // id, so the Single emits "" instead of an error.
                    e1.printStackTrace();
                    e.onSuccess("");
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

}
