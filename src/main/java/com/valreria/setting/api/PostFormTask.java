/*
 * Sends a form-encoded POST on a one-thread executor and passes the reply body or the exception
 * back through a Handler to the thread that built the task. The constructor can show a blocking
 * progress dialog. showProgress then decides whether the three-argument callbacks, which receive
 * that dialog, or the two-argument ones are called. Dismissing the dialog is left to the callback.
 */
package com.valreria.setting.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.valreria.setting.R;
import com.valreria.setting.dialog.AsyncProgressDialog;
import com.valreria.setting.coustom.LocaleHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class PostFormTask implements Runnable {

    public interface PostCallback {
        void onSuccess(String result, int tag, AsyncProgressDialog progress);
        void onError(Exception e, int tag,AsyncProgressDialog progress);
        void onSuccess(String result, int tag);
        void onError(Exception e, int tag);
    }

    /**
     * Passed as the tag to both the success and the error callbacks; it stays -1 unless a caller
     * changes it.
     */
    public int errorTag = -1;
    ArrayList<NameValuePair> params=new ArrayList<>();
    ExecutorService executor;
    Context context;
    String url;
    /**
     * Created on the constructing thread, so the callbacks run on that thread's Looper; building
     * the task on a thread without a Looper fails here.
     */
    Handler handler = new Handler();
   public Boolean showProgress=false;
    AsyncProgressDialog progressDialog;

    /**
     * A no-op default, so a task started without setCallback still runs without a null check.
     */
    public PostCallback callback = new PostCallback() {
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

    public PostFormTask(Context context, String myUrl, ArrayList<NameValuePair> params, Boolean showProgress) {
        this.context = new LocaleHelper(context).createLocalizedContext();
        this.url = myUrl;
        this.params=params;
        this.showProgress=showProgress;
        if (this.showProgress){
            // With showProgress set, the context must be an Activity for this cast, and the
            // message comes from the passed context rather than the localized one.
            progressDialog = new AsyncProgressDialog((Activity) context);
            progressDialog.setMessage(context.getResources().getString(R.string.wait_moment));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    public void start() {
        executor = Executors.newFixedThreadPool(1);
        executor.submit(this);
        // shutdown lets the single thread finish the submitted request and then end, so each start
        // call uses and releases its own thread.
        executor.shutdown();
    }

    public void setCallback(PostCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        Boolean fail=false;
        StringBuffer c=new StringBuffer();
        try {
            DefaultHttpClient client=(DefaultHttpClient) HttpClientFactory.createClient();
            HttpPost nameValuePairsPost = new HttpPost(url);
            UrlEncodedFormEntity entityPost = new UrlEncodedFormEntity(params,"UTF-8");

            nameValuePairsPost.setEntity(entityPost);
            // The HTTP status is not checked, so the body of any response that arrives is
            // delivered through onSuccess.
            HttpResponse response=client.execute(nameValuePairsPost);

            InputStream instream=response.getEntity().getContent();
                InputStreamReader inputStreamReader=new InputStreamReader(instream);
                BufferedReader bufferedReader=new BufferedReader(inputStreamReader);
                String inputStreamString= bufferedReader.readLine();
            // readLine drops line terminators, so a body of "a\nb" is delivered as "ab".
            while (inputStreamString !=null)
            {
                c.append(inputStreamString);
                inputStreamString=bufferedReader.readLine();
            }
        } catch (Exception e) {
            fail=true;
            final Exception ex = e;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(showProgress) {
                        callback.onError(ex, errorTag, progressDialog);
                    }else{
                        callback.onError(ex, errorTag);
                    }
                }
            });
        }

        // fail stops a success post from following an error post, so each request posts exactly
        // one callback.
        if(!fail) {
            final StringBuffer c1 = c;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(showProgress) {
                        callback.onSuccess(c1.toString(), errorTag, progressDialog);
                    }else{
                        callback.onSuccess(c1.toString(), errorTag);
                    }
                }
            });

        }
    }
}
