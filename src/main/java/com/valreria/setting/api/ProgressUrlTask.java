/*
 * Performs a GET with HttpURLConnection on a one-thread executor and posts the body or an error
 * back through a Handler bound to the constructing thread. Like the form task, it can show a
 * progress dialog at construction and then calls the three-argument callbacks with that dialog.
 * Success reports successTag and every error reports errorTag.
 */
package com.valreria.setting.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.valreria.setting.R;
import com.valreria.setting.coustom.LocaleHelper;
import com.valreria.setting.dialog.AsyncProgressDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ProgressUrlTask implements Runnable {

    public interface ProgressUrlCallback {
        void onSuccess(String result, int tag, AsyncProgressDialog progress);
        void onError(Exception e, int tag,AsyncProgressDialog progress);
        void onSuccess(String result, int tag);
        void onError(Exception e, int tag);
    }

    /**
     * With the defaults of -1 and 0, one callback can tell an error from a success by the tag
     * alone.
     */
    public int errorTag = -1;
    public int successTag = 0;

    ExecutorService executor;
    Context context;
    String url;
    Handler handler = new Handler();
    AsyncProgressDialog progressDialog;
    Boolean showProgress=false;

    public ProgressUrlCallback callback = new ProgressUrlCallback() {
        @Override
        public void onSuccess(String result, int tag, AsyncProgressDialog progress) {}

        @Override
        public void onError(Exception e, int tag, AsyncProgressDialog progress) {}

        @Override
        public void onSuccess(String result, int tag) {

        }

        @Override
        public void onError(Exception e, int tag) {

        }
    };

    public ProgressUrlTask(Context context, String myUrl,Boolean showProgress) {
        this.context = new LocaleHelper(context).createLocalizedContext();
        this.url = myUrl;
        this.showProgress=showProgress;
        if (this.showProgress){
            // The cast needs an Activity when showProgress is true, and the dialog is shown at
            // once, before start is called.
            progressDialog = new AsyncProgressDialog((Activity) context);
            progressDialog.setMessage(context.getResources().getString(R.string.wait_moment));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    /**
     * Each call creates a new executor that ends once its task finishes, so calling start twice
     * issues two requests.
     */
    public void start() {
        executor = Executors.newFixedThreadPool(1);
        executor.submit(this);
        executor.shutdown();
    }

    public void setCallback(ProgressUrlCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        Log.i("hami", "myUrl: " + url);

        Boolean fail=false;
        // A failed connectivity check does not stop the request; it only blocks the success post.
        // So with no network reported, a 200 reply produces no callback at all, while a non-200
        // reply or an exception still reports onError.
        if (!ConnectivityChecker.isNetworkAvailable(context)){
            fail=true;
        }

        StringBuffer c=new StringBuffer();

        try {
            URL url_ = new URL(url);
            HttpURLConnection conn=(HttpURLConnection)url_.openConnection();

            // Only status 200 counts as success; any other status reports onError with a null
            // exception, so callbacks must allow e to be null.
            if(conn.getResponseCode()==200)
            {
                BufferedReader bf=new BufferedReader(new InputStreamReader(conn.getInputStream()));

                int ch;
                // Reading char by char keeps line breaks, unlike the line-based read in
                // PostFormTask; bytes are decoded with the platform default charset.
                while ((ch=bf.read())!=-1){
                    c.append((char)ch);
                }
            }else{
                fail=true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(showProgress) {
                            callback.onError(null, errorTag, progressDialog);
                        }else{
                            callback.onError(null, errorTag);
                        }
                    }
                });
            }
            // Skipped when an exception is thrown, because control jumps to the catch.
            conn.disconnect();
        } catch (Exception e) {
            fail=true;
            final Exception ex = e;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.i("hami","Async Catch Error: "+ex);
                    if(showProgress) {
                        callback.onError(ex, errorTag, progressDialog);
                    }else{
                        callback.onError(ex, errorTag);
                    }
                }
            });
        }

        // fail is set on every error path, which stops a success post from also being sent.
        if(!fail) {
            final StringBuffer c1 = c;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(showProgress) {
                        callback.onSuccess(c1.toString(), successTag, progressDialog);
                    }else{
                        callback.onSuccess(c1.toString(), successTag);
                    }
                }
            });

        }
    }
}
