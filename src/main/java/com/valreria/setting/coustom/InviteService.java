/*
 * Sends three invite-related POST requests and parses two kinds of server JSON. Each submit method
 * builds a PostFormTask from RequestBuilder's URL and parameters, attaches an anonymous
 * PostCallback, and starts the task. Responses are JSON with a boolean "status" and a "msg".
 * Success is reported through the caller's InviteCallback, while refusals and parse failures are
 * shown as toasts. Where the task is built with false, only the two-argument callback methods have
 * bodies. Where it is built with true, only the variants taking an AsyncProgressDialog do. The
 * nested InviterSettings and ScoreInfo turn response JSON into plain fields with empty or false
 * defaults.
 */
package com.valreria.setting.coustom;

import static com.valreria.setting.coustom.ToastHelper.LENGTH_SHORT;
import static com.valreria.setting.coustom.ToastHelper.makeToast;

import android.content.Context;

import com.valreria.setting.R;
import com.valreria.setting.api.PostFormTask;
import com.valreria.setting.api.RequestBuilder;
import com.valreria.setting.dialog.AsyncProgressDialog;
import com.valreria.setting.pref.AppPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteService {
    /**
     * Caller's hooks. onSuccess runs only when the server answers with status true, and onError
     * receives the request's exception.
     */
    public static interface InviteCallback {
        public void onSuccess();
        public void onError(Exception e);
    }
    public Context context;
    /**
     * Built from the constructor's context. It stores the accepted inviter response and supplies
     * the saved login used by submitWithLogin.
     */
    AppPreferences prefs;
    public InviteCallback callback;

    public InviteService(Context context, InviteCallback callback) {
        this.context = context;
        this.callback = callback;
        this.prefs = new AppPreferences(context);
    }

    /**
     * Submits an inviter code and stores the server response when it is accepted.
     */
    public void submitInviter(String code) {
        PostFormTask task = new PostFormTask(context,
                RequestBuilder.getIcodeUrl(context),
                RequestBuilder.buildUidParams(code), false);
        task.callback = new PostFormTask.PostCallback() {
            @Override
            public void onSuccess(String result, int id) {
                try {
                    JSONObject object = new JSONObject(result);
                    // On status true, the raw response is saved under "pref_info_inviter" before
                    // callback.onSuccess runs, so the stored string is already present when the
                    // caller is told.
                    if (object.getBoolean("status")) {
                        prefs.putString2("pref_info_inviter", result);
                        callback.onSuccess();
                    } else {
                        // A refused code only shows the server's msg; the caller's callback is not
                        // notified.
                        makeToast(context,object.getString("msg"), LENGTH_SHORT).show2();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    makeToast(context,context.getResources().getString(R.string.error_parsjson), LENGTH_SHORT).show2();
                }
            }

            @Override
            public void onError(Exception e, int id) {
                // Request failures go straight to the caller with no toast, unlike the other two
                // submit methods.
                callback.onError(e);
            }

            @Override
            public void onSuccess(String result, int id, AsyncProgressDialog dialog) {

            }

            @Override
            public void onError(Exception e, int id, AsyncProgressDialog dialog) {

            }
        };
        task.start();
    }

    /**
     * Submits a code and notifies the callback when the server accepts it.
     */
    public void submitInviteCode(String code) {

        PostFormTask task = new PostFormTask(context,
                RequestBuilder.getMakeIcodeUrl(context),
                RequestBuilder.buildUidRequestParams(code), false);

        task.callback = new PostFormTask.PostCallback() {
            @Override
            public void onSuccess(String result, int id) {
                try {
                    JSONObject object = new JSONObject(result);
                    // The return after onSuccess keeps the msg toast for refusals only.
                    if (object.getBoolean("status")) {
                        callback.onSuccess();
                        return;
                    }
                    makeToast(context,object.getString("msg"), LENGTH_SHORT).show2();
                } catch (Exception e) {
                    e.printStackTrace();
                    makeToast(context,context.getResources().getString(R.string.error_parsjson), LENGTH_SHORT).show2();
                }
            }

            @Override
            public void onError(Exception e, int id) {
                // The caller is notified first, then a generic server-error toast is shown.
                callback.onError(e);
                makeToast(context,context.getResources().getString(R.string.server_error), LENGTH_SHORT).show2();
            }

            @Override
            public void onSuccess(String result, int id, AsyncProgressDialog dialog) {

            }

            @Override
            public void onError(Exception e, int id, AsyncProgressDialog dialog) {

            }
        };
        task.start();
    }

    public void submitWithLogin(String code) {

        // Sends the saved login and password with the code, with "" for any that were never
        // stored. The true argument matches the dialog-taking callbacks filled in below.
        PostFormTask task = new PostFormTask(context,
                RequestBuilder.getApplyIcodeUrl(context),
                RequestBuilder.buildInvitedLoginParams(
                        prefs.getString3("pref_userlogin", ""),
                        prefs.getString3("pref_passlogin", ""),
                        code), true);

        task.callback = new PostFormTask.PostCallback() {
            @Override
            public void onSuccess(String result, int id, AsyncProgressDialog dialog) {
                // The dialog is dismissed before parsing, so it closes even when the JSON is bad.
                dialog.dismiss();
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("status")) {
                        // There is no return here, so on success the server msg is toasted after
                        // the callback as well as on refusal.
                        callback.onSuccess();
                    }
                    makeToast(context,object.getString("msg"), LENGTH_SHORT).show2();
                } catch (Exception e) {
                    e.printStackTrace();
                    makeToast(context,context.getResources().getString(R.string.error_parsjson), LENGTH_SHORT).show2();
                }
            }

            @Override
            public void onError(Exception e, int id, AsyncProgressDialog dialog) {
                dialog.dismiss();
                callback.onError(e);
                makeToast(context,context.getResources().getString(R.string.server_error), LENGTH_SHORT).show2();

            }

            @Override
            public void onSuccess(String result, int id) {

            }

            @Override
            public void onError(Exception e, int id) {

            }
        };
        task.start();
    }


    /**
     * Holds the "inviter" section of a settings response; every field keeps its default unless
     * parse finds a non-null value.
     */
    public static class InviterSettings {
        public Boolean enableAfterRegister = false;
        public String inviterTitle = "";
        public String inviterDescription = "";
        public Boolean displayScoreInMenu = false;
        public String scoreUserTitle = "";
        public Boolean displayMarketerCode = false;
        public String marketerTitle = "";

        public static InviterSettings parse(String json) {
            InviterSettings settings = new InviterSettings();
            try {
                // Bad JSON or a missing "inviter" object throws here. The exception is caught
                // below and all defaults are returned. A wrong type on a later key stops parsing
                // there, keeping the fields already read.
                JSONObject object = new JSONObject(json).getJSONObject("inviter");
                // isNull is true both for an absent key and for JSON null, so either case leaves
                // the default.
                if (!object.isNull("enable_after_register")) {
                    settings.enableAfterRegister = object.getBoolean("enable_after_register");
                }
                if (!object.isNull("inviter_title")) {
                    settings.inviterTitle = object.getString("inviter_title");
                }
                if (!object.isNull("inviter_description")) {
                    settings.inviterDescription = object.getString("inviter_description");
                }

                if (!object.isNull("display_score_in_menu")) {
                    settings.displayScoreInMenu = object.getBoolean("display_score_in_menu");
                }
                if (!object.isNull("score_user_title")) {
                    settings.scoreUserTitle = object.getString("score_user_title");
                }

                if (!object.isNull("display_marketer_code")) {
                    settings.displayMarketerCode = object.getBoolean("display_marketer_code");
                }
                if (!object.isNull("marketer_title")) {
                    settings.marketerTitle = object.getString("marketer_title");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return settings;
        }
    }

    /**
     * Reads "my_score" and "my_invitecode" from the top level of a response. Both are kept as
     * text, so a numeric score comes back as its string form.
     */
    public static class ScoreInfo {
        public String score = "";
        public String inviteCode = "";

        public static ScoreInfo parse(String result) {
            ScoreInfo info = new ScoreInfo();
            try {
                JSONObject object = new JSONObject(result);
                if (!object.isNull("my_score")) {
                    info.score = object.getString("my_score");
                }
                if (!object.isNull("my_invitecode")) {
                    info.inviteCode = object.getString("my_invitecode");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return info;
        }
    }
}
