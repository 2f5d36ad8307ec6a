/*
 * Fetches a URL with a GET on a one-thread executor and delivers the body or an error back through
 * a Handler on the constructing thread. Unlike the other two request tasks, it checks connectivity
 * first and skips the request entirely when none is reported, and it has no progress dialog.
 */
package com.valreria.setting.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UrlFetchTask implements Runnable {

    public interface UrlFetchCallback {
        void onSuccess(String result, int tag);
        void onError(Exception e, int tag);
    }

    public int errorTag = -1;
    public int successTag = 0;

    ExecutorService executor;
    Context context;
    String url;
    /**
     * Bound to the Looper of the thread that builds the task; every callback below runs there.
     */
    Handler handler = new Handler();

    /**
     * A no-op default, so start can be used before setCallback.
     */
    public UrlFetchCallback callback = new UrlFetchCallback() {
        @Override
        public void onSuccess(String result, int tag) {}

        @Override
        public void onError(Exception e, int tag) {}
    };

    public UrlFetchTask(Context activity, String url) {
        // The context is used as given, without the locale wrapping the other tasks apply, and
        // only for the connectivity check.
        this.context = activity;
        this.url = url;
    }

    /**
     * Each call starts a fresh executor that shuts down after its request, and every call sends another
     * request.
     */
    public void start() {
        executor = Executors.newFixedThreadPool(1);
        executor.submit(this);
        executor.shutdown();
    }

    public void setCallback(UrlFetchCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {

            Log.i("hami", "myUrl: " + url);
            // Without network the connection is never opened, and onError gets a null exception
            // with errorTag.
            if (ConnectivityChecker.isNetworkAvailable(context)) {

                Boolean fail = false;
                StringBuffer c = new StringBuffer();

                try {
                    URL url_ = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) url_.openConnection();
                    int responseCode = conn.getResponseCode();
                    // Any status other than 200 is an error: its response message is logged and
                    // onError receives null.
                    if (responseCode == 200) {
                        Log.i("hami", "res<>" + responseCode + "<>myUrl:" + url);
                        BufferedReader bf = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                        int ch;
                        // Reads one char at a time, so line breaks in the body are kept; decoding
                        // uses the platform default charset.
                        while ((ch = bf.read()) != -1) {
                            c.append((char) ch);
                        }
                    } else {
                        Log.i("hami", "res<>" + conn.getResponseMessage() + "<>myUrl:" + url);
                        fail = true;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(null, errorTag);
                            }
                        });
                    }
                    // Not reached if reading throws; the catch posts the exception instead.
                    conn.disconnect();
                } catch (Exception e) {
                    fail = true;
                    final Exception ex = e;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("hami", "Async Catch Error: " + ex.toString());
                            callback.onError(ex, errorTag);
                        }
                    });
                }

                // Each request ends in exactly one posted callback: onSuccess with successTag, or
                // onError with errorTag.
                if (!fail) {
                    final StringBuffer c1 = c;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(c1.toString(), successTag);
                        }
                    });

                }
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(null, errorTag);
                        Log.i("hami", "Check onError no access net");
                    }
                });
            }
        }

}
