/*
 * Performs one HTTP GET or form POST off the UI thread and reports the outcome through
 * ResponseListener on the thread that built the object. execute() creates the progress dialog and
 * submits this Runnable to a single-thread executor. run() then picks a path from the method
 * string, and each path posts its callback through the shared Handler with the caller's tag, so
 * one listener can tell requests apart. Some result codes are synthetic: 1000 for offline or POST
 * I/O errors, 404 for GET exceptions, and 200 for any POST that returned a body.
 */
package com.mivanix.blog.network;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.mivanix.aftab8.R;
import com.mivanix.blog.adapter.CompactPostAdapter;
import com.valreria.setting.api.ConnectivityChecker;
import com.valreria.setting.dialog.AsyncProgressDialog;
import com.rey.material.widget.ProgressView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ApiRequest implements  Runnable{

    private String method;
    private String url;
    private ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
    /**
     * Opaque value echoed back as the first argument of every callback.
     */
    private Object tag;
    ExecutorService executor;
    Context context;
    AsyncProgressDialog progressDialog;
    private boolean showProgress = false;
    /**
     * Holder that groups a progress view, a list and its adapter into one object.
     */
    public static class RequestViews {
        public ProgressView progressView;
        public RecyclerView recyclerView;
        public CompactPostAdapter adapter;

        public RequestViews(ProgressView progress,RecyclerView list, CompactPostAdapter adapter) {
            this.progressView=progress;
            this.recyclerView = list;
            this.adapter = adapter;
        }
    }
    public ApiRequest(Context c, String url, String method) {
        this.method = method;
        this.url = url;
        this.context = c;

    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
    @Override
    public void run(){
        // Only the exact string "GET" selects executeGet; any other value, including lowercase
        // "get", is sent as a POST.
        if (method.equals("GET")) {
            executeGet();
        } else {
            executePost();
        }
    }

    /**
     * Created during construction, so it binds to that thread's Looper, and construction on a
     * thread without a Looper throws. Building the request on the main thread is what makes the
     * callbacks run there.
     */
    Handler handler = new Handler();

    public interface ResponseListener {
        public void onResponse(Object tag, String result, int responseCode);

        public void onFailure(Object tag, Exception e, int responseCode);

    }

    private int responseCode = 0;

    /**
     * No-op default, so a caller that never replaces this public field gets no callbacks.
     */
    public ResponseListener responseListener = new ResponseListener() {
        @Override
        public void onResponse(Object tag, String result, int responseCode) {

        }

        @Override
        public void onFailure(Object tag, Exception e, int responseCode) {

        }
    };

    /**
     * execute() must create progressDialog first, because both branches dismiss it from the worker
     * thread. Exactly one callback is posted per call. Going offline gives onFailure with a null
     * exception and 1000, and a non-200 status gives onFailure with that status. A thrown
     * exception gives onFailure with 404, and only a 200 response read without error reaches
     * onResponse.
     */
    private void executeGet() {
        if (!(ConnectivityChecker.isNetworkAvailable(context))) {
            progressDialog.dismiss();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    responseListener.onFailure(tag, null, 1000);
                    Log.i("Place", "Check onError no access net");
                }
            });
        } else {
            Boolean compelted = false;
            final StringBuffer buffer = new StringBuffer();
            try {
                URL u = new URL(url);
                HttpURLConnection urlConnection = (HttpURLConnection) u.openConnection();
                responseCode = urlConnection.getResponseCode();
                if (responseCode == 200) {
                    // Reads one char at a time in the platform default charset until read()
                    // returns -1.
                    BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    int data = in.read();
                    while (data != -1) {
                        char current = (char) data;
                        buffer.append(current);
                        data = in.read();
                    }
                    Log.i("Place", "Result=" + buffer.toString());
                } else {
                    // Setting the flag here stops the success post below from also firing.
                    compelted = true;

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            responseListener.onFailure(tag, null, responseCode);

                        }
                    });
                }
                urlConnection.disconnect();
            } catch (final Exception ex) {
                compelted = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("Place", "Async Catch Error: " + ex);
                        responseListener.onFailure(tag, ex, 404);
                    }
                });
            }

            //check compelted
            if (!compelted) {
                // Copied into a final local so the posted Runnable sees this call's status.
                final int h = responseCode;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        responseListener.onResponse(tag, buffer.toString(), h);
                    }
                });
            }
            progressDialog.dismiss();
        }
    }

    /**
     * Sends params URL-encoded and decodes the body as UTF-8. The HTTP status is not checked, so
     * an error page still arrives through onResponse with 200. Protocol and I/O exceptions both
     * map to onFailure with 1000, and the dialog is dismissed only when showProgress is true.
     */
    private void executePost() {

        Boolean success = false;
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(url);
        String content = "";
        try {
            post.setEntity(new UrlEncodedFormEntity(params));
            HttpResponse response = client.execute(post);
            HttpEntity entity = response.getEntity();
            content = EntityUtils.toString(entity, "UTF-8");
            success = true;
        } catch (final ClientProtocolException ex) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    responseListener.onFailure(tag, ex, 1000);
                }
            });
        } catch (final IOException e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    responseListener.onFailure(tag, e, 1000);
                }
            });
        }
        if (success) {
            final String res = content;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    responseListener.onResponse(tag, res, 200);
                }
            });


        }
        if(showProgress)
            progressDialog.dismiss();
    }

    /**
     * Each call gets a fresh single-thread executor, and calling shutdown() right after submit
     * lets the queued run finish before the thread is released. The dialog is always built, which
     * requires the context to be an Activity, but it is shown only when showProgress is true.
     */
    public void execute() {
        progressDialog = new AsyncProgressDialog((Activity) context);
        progressDialog.setMessage(context.getResources().getString(R.string.wait_moment));
        progressDialog.setCanceledOnTouchOutside(false);
        if(showProgress)
            progressDialog.show();
        executor = Executors.newFixedThreadPool(1);
        executor.submit(this);
        executor.shutdown();
    }
}
