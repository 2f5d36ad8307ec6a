/*
 * Downloads the body of one URL on a background thread and delivers it on the thread that built
 * the task. It passes along the ProductAdapter2, RecyclerView and ProgressView given to the
 * constructor, so a callback can fill a list without holding those views itself. start() submits
 * the task to a fresh one-thread executor. run() checks connectivity, requests the URL and posts
 * exactly one of onError or onSuccess through mainHandler.
 */
package com.mivanix.Api;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.mivanix.adapter.ProductAdapter2;
import com.valreria.setting.api.ConnectivityChecker;
import com.rey.material.widget.ProgressView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Httpconnection task for simple issue requests
 */

public class ModelFetchTask implements Runnable {
    /**
     * Passed to onError; stays -1 unless the caller sets it.
     */
    public int requestId = -1;
    /**
     * Passed to onSuccess in the slot the interface calls requestId, so success reports this value
     * while errors report requestId.
     */
    public int resultType = 0;
    Context context;
    /**
     * Handler() binds to the Looper of the thread that constructs the task, and every callback
     * runs there; constructing the task on a thread without a Looper throws RuntimeException.
     */
    Handler mainHandler = new Handler();
    /**
     * A no-op default, so a task whose caller never assigns callback completes without
     * NullPointerException.
     */
    public ModelCallback callback = new ModelCallback() {
        @Override
        public void onSuccess(String result, int requestId, ProductAdapter2 dataModel, RecyclerView recyclerView, ProgressView progressView) {

        }

        @Override
        public void onError(Exception error, int requestId) {

        }
    };
    ExecutorService executor;
    String url;
    ProgressView progressView;
    RecyclerView recyclerView;
    ProductAdapter2 dataModel;
    /**
     * @param context
     * @param url     , url of service for fetch
     */
    public ModelFetchTask(Context context, String url, ProductAdapter2 dataModel, RecyclerView recyclerView, ProgressView progressView) {
        this.context = context;
        this.url = url;
        this.dataModel=dataModel;
        this.recyclerView=recyclerView;
        this.progressView=progressView;
    }

    /**
     * call this to start task
     */
    public void start() {
        // Each call creates a new single-thread pool. shutdown right after submit still lets the
        // submitted run finish, and then the thread ends. Calling start twice fetches twice.
        executor = Executors.newFixedThreadPool(1);
        executor.submit(this);
        executor.shutdown();
    }



    /**
     * make connection and read()
     */
    @Override
    public void run() {
        Log.i("hami","myUrl: "+url);
        // Without a network, onError receives a null exception and no connection is attempted.
        if(!ConnectivityChecker.isNetworkAvailable(context)){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(null,requestId);
                    Log.i("hami","Check onError no access net");
                }
            });
        }else {
            Boolean error = false;
            StringBuffer buffer = new StringBuffer();
            try {

                URL myUrl = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) myUrl.openConnection();
                int responseCode = conn.getResponseCode();
                // Any status other than 200, including other 2xx codes, is reported as an error
                // with a null exception, and the body is not read.
                if (responseCode != 200) {
                    error = true;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(null, requestId);
                        }
                    });
                } else {
                    // The body is read one character at a time in the platform default charset.
                    InputStreamReader reader = new InputStreamReader(conn.getInputStream());
                    BufferedReader in = new BufferedReader(reader);
                    int input;
                    while (-1 != (input = in.read())) {
                        buffer.append((char) input);
                    }
                }
                // Skipped when an exception is thrown above.
                conn.disconnect();
            } catch (final Exception ex) {
                error = true;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("hami", "Async Catch Error: " + ex);
                        callback.onError(ex, requestId);
                    }
                });
            }

            // error is set on every failure branch, so each run posts either one error or one
            // success.
            if (!error) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(buffer.toString(), resultType,dataModel,recyclerView,progressView);
                    }
                });
            }
        }
    }



    public interface ModelCallback {

        void onSuccess(String result, int requestId,ProductAdapter2 dataModel,RecyclerView recyclerView,ProgressView progressView);

        void onError(Exception error, int requestId);

    }
}
