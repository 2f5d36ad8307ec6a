/*
 * Builds an order form at run time from a field list fetched from the server, keeps every field's
 * current value in one shared key-value store, and on submit validates that store and saves it as
 * JSON in preferences. onCreateView reads the stored login JSON, binds the views, colours them and
 * starts the form request. The success callback parses the "order_form" array and hands each item,
 * by key or type, to a builder that seeds its value from login data or the item default and adds a
 * row to mainLayout. Input listeners, choice dialogs and map results then overwrite entries in
 * formData. Map fields go through a location-permission request and a map activity whose result
 * returns through onActivityResult, and a result code of 3 rebuilds every row from the
 * already-loaded items.
 */
package com.valreria.module_submitorder;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.valreria.module_submitorder.model.FormField;
import com.valreria.module_submitorder.model.OrderData;
import com.valreria.module_submitorder.model.OrderItem;
import com.valreria.module_submitorder.util.SubmitOrderApi;
import com.valreria.setting.api.ProgressUrlTask;
import com.valreria.setting.listener.ItemActionListener;
import com.valreria.setting.config.Address2;
import com.valreria.setting.coustom.LocaleHelper;
import com.valreria.setting.coustom.ToastHelper;
import com.valreria.setting.database.StateItem;
import com.valreria.setting.database.StatesStore;
import com.valreria.setting.dialog.AsyncProgressDialog;
import com.valreria.setting.pref.AppPreferences;
import com.rey.material.widget.ProgressView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Android lint's ValidFragment check is suppressed because the class declares a constructor with
 * arguments beside the no-argument one.
 */
@SuppressLint("ValidFragment")
public class SubmitOrderFragment extends Fragment {
    View rootView;
    LocaleHelper layoutHelper;
    Context context;
    AppPreferences prefs;
    OrderData loginInfo;
    ProgressView progressView;
    LinearLayout mainLayout;
    Button submitButton;
    ScrollView scrollView;
    TextView accountText;
    /**
     * Fully qualified class name that the account text resolves with Class.forName when tapped.
     */
    String targetActivity;
    /**
     * Told with onItemAction(1, null, null) once every field has passed validation on submit.
     */
    public ItemActionListener pageNavigator;
    /**
     * Starts empty and is replaced only when the form response parses, so the submit loop and the
     * rebuild loop see no items until then.
     */
    List<OrderItem> orderItems = new ArrayList<>();
    /**
     * Shared map from field key to current value: builders seed it, listeners and dialogs
     * overwrite it, and submit reads and serializes it.
     */
    Address2 formData = new Address2();
    /**
     * Overwritten with the full state table each time the state dialog opens.
     */
    List<StateItem> stateList = new ArrayList<>();
    /**
     * Map field key to its address EditText, so a map result can write the chosen street into the
     * right row.
     */
    HashMap<String, EditText> locationEditTexts = new
            HashMap<String, EditText>();
    /**
     * Last known coordinates per map field key; null when the starting value could not be parsed,
     * which makes openMap send 0.0 and 0.0.
     */
    HashMap<String, LatLng> locationCoords = new HashMap<String, LatLng>();
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult to know a location
     * request came back.
     */
    private final int locationRequestCode = 124;
    /**
     * Map item whose button was tapped last, kept because the permission callback does not say
     * which field asked.
     */
    OrderItem pendingItem;
    Typeface typeface;

    @SuppressLint("ValidFragment")
    public SubmitOrderFragment(ItemActionListener pageNavigator, String targetActivity) {
        // Only this constructor sets the two fields; when the system uses the no-argument one both
        // stay null.
        this.targetActivity = targetActivity;
        this.pageNavigator = pageNavigator;
    }

    /**
     * Used by the system when it recreates the fragment.
     */
    public SubmitOrderFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // prefs and layoutHelper are created before the views are bound because bindViews and
        // applyColors read from them.
        rootView = inflater.inflate(R.layout.frg_submitorder, container, false);
        context = getActivity();
        prefs=new AppPreferences(context);
        layoutHelper = new LocaleHelper(context);
        try {
            // An empty or malformed stored string makes the JSONObject constructor throw, and an
            // empty OrderData is used so later getValue calls still work.
            loginInfo = new OrderData(new JSONObject(prefs.getString3("pref_infologin2","")));
        } catch (JSONException e) {
            e.printStackTrace();
            loginInfo = new OrderData();
        }

        // bindViews must run first, since setListeners and applyColors use the views it finds.
        bindViews();
        setListeners();

        applyColors();

        // Started last, because its callback stops progressView and adds rows to mainLayout, which
        // must already be bound.
        loadForm();
        rootView.setLayoutDirection(layoutHelper.getLayoutDirection());
        return rootView;

    }

    private void loadForm() {
        // The request runs asynchronously; only the two-argument onSuccess and onError overloads
        // below do any work.
        ProgressUrlTask progressUrlTask = new ProgressUrlTask(context,
                SubmitOrderApi.getOrderFormUrl(context), false);
        progressUrlTask.setCallback(new ProgressUrlTask.ProgressUrlCallback() {

            @Override
            public void onSuccess(String response, int statusCode,
                                  AsyncProgressDialog pdialog) {

            }

            @Override
            public void onError(Exception e, int statusCode,
                                AsyncProgressDialog pdialog) {

            }

            @Override
            public void onSuccess(String response, int statusCode) {
                // Stops the spinner that bindViews started, whether or not the body parses.
                progressView.stop();

                try {
                    JSONObject root = new JSONObject(response);
                    // If parsing fails, orderItems keeps its earlier value, which on first load is
                    // the empty list, so the loop below builds nothing.
                    orderItems = OrderItem.parseList(root.getJSONArray("order_form"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastHelper.makeToast(context,
                            getResources().getString(R.string.internet_error) + "\n"
                            + getResources().getString(R.string.server_error),
                            ToastHelper.LENGTH_SHORT).show2();
                }

                // Keys are checked before types, so "country" never gets a row and "state" always
                // gets a selector whatever its type; types not named here are skipped.
                for (final OrderItem item : orderItems) {
                    try {
                        // Keys are trimmed before comparison but types are compared as received.
                        if (item.getKey().trim().equals("country")) {
                            // Country

                            if (!item.getDefaultValue().trim().equals("")) {
                                // The country value is stored without any view; a blank default
                                // falls back to the literal "IR".
                                formData.put(item.getKey(), item.getDefaultValue());
                            } else {
                                formData.put(item.getKey(), "IR");
                            }

                        } else if (item.getKey().trim().equals("state")) {
                            // State

                            addSelectorItem(item);

                        } else if (item.getType().equals("text")) {
                            addTextItem(item);
                        } else if (item.getType().equals("paragraph")) {
                            addParagraphItem(item);
                        } else if (item.getType().equals("radio_button")) {
                            addSelectorItem(item);
                        } else if (item.getType().equals("list")) {
                            addSelectorItem(item);
                        } else if (item.getType().equals("map")) {
                            addMapItem(item);
                        }
                    } catch (Exception e) {
                        // Each item is wrapped on its own, so one bad item does not stop the rows
                        // after it from being built.
                        e.printStackTrace();
                    }
                }

                // The scroll is delayed by 100 ms so it runs after the new rows have been laid
                // out, leaving the form at its top.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_UP);
                    }
                }, 100);

                // Submit becomes usable only here; after a failed request it stays disabled.
                submitButton.setEnabled(true);

            }

            @Override
            public void onError(Exception e, int statusCode) {
                // On a network error no rows are built and submit stays disabled.
                progressView.stop();
                ToastHelper.makeToast(context,
                        getResources().getString(R.string.internet_error) + "\n"
                        + getResources().getString(R.string.no_plugin_installed),
                        ToastHelper.LENGTH_SHORT).show2();
            }
        });
        progressUrlTask.start();
    }

    private void bindViews() {
          typeface=AppPreferences.getAppTypeface(getActivity());

        progressView = (ProgressView) rootView.findViewById(R.id.frg_submit_pview);
        // The spinner runs and submit is disabled until the form request finishes.
        progressView.start();
        submitButton = (Button) rootView.findViewById(R.id.frg_submitorder_btn);
        submitButton.setTypeface(typeface);
        submitButton.setEnabled(false);
        mainLayout = (LinearLayout) rootView.findViewById(R.id.frg_submitorder_LnMain);
        scrollView = (ScrollView) rootView.findViewById(R.id.frg_submitorder_scroll);
        accountText = (TextView) rootView.findViewById(R.id.frg_submitorder_isaccount);
        accountText.setTypeface(typeface);
    }

    private void setListeners() {
        accountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View viewxx) {

                try {
                    // The class is looked up by name at tap time; if lookup fails no activity
                    // starts, but the slide transition below is still applied.
                    Class c;
                    c = Class.forName(targetActivity);
                    Intent intent = new Intent(getActivity(), c);
                    // The started activity's result comes back through onActivityResult, where a
                    // result code of 3 reloads login data and rebuilds the form.
                    startActivityForResult(intent, 3);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                getActivity().overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The keyboard is hidden first so the toast that may follow is not covered.
                InputMethodManager imm_abtnhome = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm_abtnhome.hideSoftInputFromWindow(rootView.getWindowToken(),
                        0);

                // Items are checked in form order and the first failure shows a toast and returns,
                // so nothing is saved until every item passes; hidden items are checked too.
                for (OrderItem item : orderItems) {

                    String value = getFieldValue(item.getKey());
                    // The required flag is trimmed before comparing, but the value is not, so a
                    // value of only spaces counts as filled.
                    if (value.equals("") && item.getRequired().trim().equals("1")) {
                        ToastHelper.makeToast(context,
                                String.format("%s%s", item.getLabel(), " "
                              + getResources().getString(R.string.fiald_value_frm)),
                                ToastHelper.LENGTH_SHORT).show2();
                        return;
                    } else {

                        // The message holds a "#" that is replaced with the failing field's label.
                        String str_complete = getResources().getString(
                                R.string.alarm_register_customer_invalid_meta);

                        // Format checks run only when the required check did not fail, and only
                        // the email and phone validate types are checked.
                        if (item.getValidate().trim().equals(FormField.TYPE_EMAIL)
                                && !FormField.isValidEmail(value)) {
                            String s = str_complete.replace("#", item.getLabel());
                            ToastHelper.makeToast(context, s,
                                    ToastHelper.LENGTH_SHORT).show2();
                            return;
                        } else if (item.getValidate().trim()
                                .equals(FormField.TYPE_PHONE)
                                && !FormField.isValidPhone(value)) {
                            String s = str_complete.replace("#", item.getLabel());
                            ToastHelper.makeToast(context, s,
                                    ToastHelper.LENGTH_SHORT).show2();
                            return;
                        }
                    }
                }

                Log.i("Place", "Obj_Shiping<>" + formData.getJson().toString());
                // Every formData entry, including country and fields with no visible row, is saved
                // as one JSON string before the navigator is told.
                prefs.putString2("pref_shipingmeta",formData.getJson().toString());
                pageNavigator.onItemAction(1, null, null);

            }
        });

    }

    private void applyColors() {
        // Colours are stored as hex without the "#"; a stored value that is not valid hex makes
        // Color.parseColor throw.
        submitButton.setBackgroundColor(Color.parseColor("#"
                + prefs.getString3("COLOR_SUBTMIORDER_BG", "1aac1a")));
        accountText.setTextColor(Color.parseColor("#"
                + prefs.getString3("COLOR_SUBMITORDER_ACCONT_TEXT", "f5363e")));
    }

    private void refreshAccountVisibility() {
        // The link is only ever hidden, never shown again, once the login flag is true.
        if (prefs.getBoolean2("pref_islogin2", false)) {
            accountText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume so a login finished in another activity hides the link on
        // return.
        refreshAccountVisibility();
    }

    // =========================================================================
    // Builders

    public void addTextItem(final OrderItem item) {

        // Value priority is the login data under the item's meta key, then the item default; an
        // empty login value counts as missing.
        String value = loginInfo.getValue(item.getMetaKey());
        if (value.equals("")) {
            value = item.getDefaultValue();
        }
        // Stored before the display check, so a field with no visible row is still validated and
        // submitted with this value.
        formData.put(item.getKey(), value);

        // Only items flagged "1" get a row; others live only in formData.
        if (item.getDisplayRegister().trim().equals("1")) {

            final View itemView = getActivity().getLayoutInflater().inflate(
                    R.layout.lay_edittext_singleline, null);
            itemView.setLayoutDirection(layoutHelper.getLayoutDirection());
            itemView.setTextDirection(layoutHelper.getTextDirection());
            TextInputLayout inp = (TextInputLayout) itemView
                    .findViewById(R.id.inp);
            inp.setTypeface(typeface);
            inp.setHint(item.getLabel());
            EditText edt = (EditText) itemView.findViewById(R.id.edt);
            edt.setTypeface(typeface);
            TextView req = (TextView) itemView.findViewById(R.id.txtreq);
            if (item.getRequired().equals("1")) {
                req.setVisibility(View.VISIBLE);
            } else {
                req.setVisibility(View.GONE);
            }
            edt.setText(value);
            // The keyboard type comes from the item's validate string.
            edt.setInputType(FormField.typeCode(item.getValidate()));
            edt.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence currentText, int start,
                                          int before, int count) {
                    // formData is updated on every keystroke, so submit always reads what the
                    // field currently shows.
                    formData.remove(item.getKey());
                    formData.put(item.getKey(), currentText.toString());

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // A disabled field cannot be edited, so its seeded value is what gets submitted.
            if (item.getEnabled().trim().equals("1")) {
                edt.setEnabled(true);
            } else {
                edt.setEnabled(false);
            }
            inp.setTextDirection(layoutHelper.getTextDirection());
            inp.setLayoutDirection(layoutHelper.getLayoutDirection());
            edt.setTextDirection(layoutHelper.getTextDirection());
            edt.setLayoutDirection(layoutHelper.getLayoutDirection());

            mainLayout.addView(itemView);
        }
    }

    /**
     * Works the same as addTextItem, value priority and keystroke tracking included, but inflates
     * a multi-line layout.
     */
    public void addParagraphItem(final OrderItem item) {

        String value = loginInfo.getValue(item.getMetaKey());
        if (value.equals("")) {
            value = item.getDefaultValue();
        }
        formData.put(item.getKey(), value);

        if (item.getDisplayRegister().trim().equals("1")) {

            final View itemView = getActivity().getLayoutInflater().inflate(
                    R.layout.lay_edittext_multiline, null);
            itemView.setLayoutDirection(layoutHelper.getLayoutDirection());
            itemView.setTextDirection(layoutHelper.getTextDirection());
            TextInputLayout inp = (TextInputLayout) itemView
                    .findViewById(R.id.inp);
            inp.setTypeface(typeface);
            inp.setHint(item.getLabel());
            EditText edt = (EditText) itemView.findViewById(R.id.edt);
            edt.setTypeface(typeface);
            TextView req = (TextView) itemView.findViewById(R.id.txtreq);
            if (item.getRequired().equals("1")) {
                req.setVisibility(View.VISIBLE);
            } else {
                req.setVisibility(View.GONE);
            }
            edt.setText(value);
            edt.setInputType(FormField.typeCode(item.getValidate()));
            edt.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence currentText, int start,
                                          int before, int count) {
                    formData.remove(item.getKey());
                    formData.put(item.getKey(), currentText.toString());

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            if (item.getEnabled().trim().equals("1")) {
                edt.setEnabled(true);
            } else {
                edt.setEnabled(false);
            }
            inp.setTextDirection(layoutHelper.getTextDirection());
            inp.setLayoutDirection(layoutHelper.getLayoutDirection());
            edt.setTextDirection(layoutHelper.getTextDirection());
            edt.setLayoutDirection(layoutHelper.getLayoutDirection());
            mainLayout.addView(itemView);

        }
    }

    // Single choice from the item's values
    public void showListDialog(final OrderItem item, final View anchor) {
        // Options come from splitting the item's values string, and the anchor's current text is
        // passed as the last argument.
        new StringDropdownFragment(getActivity(),
                item.getLabel(), context.getResources().getString(R.string.select),
                context.getResources().getString(R.string.laghv), OrderItem.splitValues(item.getValues()),
                new StringDropdownFragment.StringDropdownListener() {

                    @Override
                    public void onConfirm(String value) {

                        // An empty choice puts the label back as a placeholder, yet "" is still
                        // stored below, which fails a required check on submit.
                        if (value.equals("")) {
                            ((TextView) anchor).setText(item.getLabel());
                        } else {
                            ((TextView) anchor).setText(value);
                        }

                        formData.remove(item.getKey());
                        formData.put(item.getKey(), value);

                    }

                    @Override
                    public void onCancel() {
                        // passive
                    }
                }, ((TextView) anchor).getText().toString()).show(getFragmentManager(), null);
    }

    // pick states, metaKey "state"

    public void showStateDialog(final OrderItem item, final View anchor) {

        // The state table is read afresh with an empty filter each time the dialog opens, and the
        // store is closed right after.
        StatesStore store = new StatesStore(context);
        store.open();
        stateList = store.getStates("");
        store.close();

        new ObjectDropdownFragment(getActivity(),
                item.getLabel(), context.getResources().getString(R.string.select),
                context.getResources().getString(R.string.laghv), stateList,
                new ObjectDropdownFragment.ObjectDropdownListener() {

                    @Override
                    public void onConfirm(StateItem st) {
                        ((TextView) anchor).setText(st.getName());

                        formData.remove(item.getKey());
                        // The anchor shows the state name while formData holds its id, matching
                        // what addSelectorItem stores after its name lookup.
                        formData.put(item.getKey(), st.getId());

                    }

                    @Override
                    public void onCancel() {
                        // passive
                    }
                }, ((TextView) anchor).getText().toString()).show(getFragmentManager(), null);

    }

    // Multiple choice; the selection is stored as a JSON array
    public void showMultiChoiceDialog(final OrderItem item, final View anchor) {
        new DropdownDialog(getActivity(),
                item.getLabel(), context.getResources().getString(R.string.select),
                context.getResources().getString(R.string.laghv), OrderItem.splitValues(item.getValues()),
                new DropdownDialog.DropdownListener() {

                    @Override
                    public void onSelect(List<String> selection) {
                        // Builds the display text and a JSONArray together; for a selection of A
                        // and B the anchor shows "A,B" and formData gets ["A","B"].
                        JSONArray json = new JSONArray();
                        String output = "";
                        // Inside the loop item is the String; after it, item refers again to the
                        // OrderItem parameter.
                        for (String item : selection) {
                            output += (item + ",");
                            json.put(item);
                        }

                        formData.remove(item.getKey());

                        // The trailing comma is cut off; an empty selection shows the select text
                        // and stores an empty array.
                        if (output.length() > 0) {
                            output = output.substring(0, output.length() - 1);
                            ((TextView) anchor).setText(output);
                        } else {
                            ((TextView) anchor).setText(context.getResources().getString(R.string.select));
                        }

                        formData.put(item.getKey(), json);
                    }

                    @Override
                    public void onCancel() {
                        // passive
                    }
                }, ((TextView) anchor).getText().toString()).show(getFragmentManager(), null);
    }

    /**
     * Builds a tappable text row that opens a choice dialog; the row is added only for displayed
     * items, but the value is always stored.
     */
    public void addSelectorItem(OrderItem item) {

        final View itemView = getActivity().getLayoutInflater().inflate(
                R.layout.lay_textview, null);
        TextView btn = (TextView) itemView.findViewById(R.id.txt_value);
        // The drop-down arrow goes on the left for right-to-left layouts and on the right
        // otherwise, so it sits at the text's end.
        if (layoutHelper.getLayoutDirection() == LocaleHelper.LAYOUT_DIRECTION_RTL) {

            btn.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_arrow_drop_down_black_24dp, 0, 0, 0);
        } else {
            btn.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.ic_arrow_drop_down_black_24dp, 0);
        }
        btn.setTypeface(typeface);
        btn.setTextColor(Color.BLACK);
        // The item rides on the view's tag so the shared click listener can read it back.
        btn.setTag(item);

        btn.setTextDirection(layoutHelper.getTextDirection());

        String value = loginInfo.getValue(item.getMetaKey());
        if (value.equals("")) {
            value = item.getDefaultValue();
        }

        // A blank value shows the label as a placeholder and stores "".
        if (value.trim().equals("")) {
            btn.setText(item.getLabel());
            formData.put(item.getKey(), "");
        } else {
            btn.setText(value);
            formData.put(item.getKey(), value);
        }

        // For the state field the stored value is treated as a name and looked up, and the first
        // matching row's id replaces it; with no match the name itself stays.
        if (item.getKey().equals("state")) {
            StatesStore store = new StatesStore(context);
            store.open();
            // Quotes are doubled so the name stays inside the SQL string literal
            List<StateItem> states = store.getStates("name like '"
                    + formData.getStringField(item.getKey()).replace("'", "''") + "'");
            store.close();

            if (states.size() > 0) {
                formData.remove("state");
                formData.put(item.getKey(), states.get(0).getId());
            }
        }

        // Rows not flagged "1" are never added, so they cannot be changed, but their seeded value
        // is still submitted.
        if (item.getDisplayRegister().trim().equals("1")) {

            TextView req = (TextView) itemView.findViewById(R.id.txtreq);
            if (item.getRequired().equals("1")) {
                req.setVisibility(View.VISIBLE);
            } else {
                req.setVisibility(View.GONE);
            }

            if (item.getEnabled().trim().equals("1")) {
                btn.setEnabled(true);
            } else {
                btn.setEnabled(false);
            }

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The item comes from the tapped view's tag, not from the parameter.
                    final OrderItem item = (OrderItem) view.getTag();
                    // For list and radio_button, the state key opens the state dialog and other
                    // keys the list dialog; for any other type only the state key reacts.
                    switch (item.getType()) {
                        case "chack_box":
                            showMultiChoiceDialog(item, view);
                            break;
                        case "list":
                        case "radio_button":
                            if (item.getKey().equals("state"))
                                showStateDialog(item, view);
                            else
                                showListDialog(item, view);
                            break;
                        default:
                            if (item.getKey().equals("state"))
                                showStateDialog(item, view);
                            break;
                    }
                }
            });

            mainLayout.addView(itemView);
        }

    }

    // Map submission uses coordinates

    public void addMapItem(final OrderItem item) {
        // The address box is never editable; its text changes only through a map result.
        final View itemView = getActivity().getLayoutInflater().inflate(
                R.layout.lay_location, null);
        TextInputLayout inp = (TextInputLayout) itemView
                .findViewById(R.id.lay_location_inp_map);
        inp.setTypeface(typeface);
        inp.setHint(item.getLabel());
        EditText edt = (EditText) itemView.findViewById(R.id.lay_location_edt_map);
        edt.setTypeface(typeface);
        edt.setEnabled(false);
        inp.setTextDirection(layoutHelper.getTextDirection());
        inp.setLayoutDirection(layoutHelper.getLayoutDirection());
        edt.setTextDirection(layoutHelper.getTextDirection());
        edt.setLayoutDirection(layoutHelper.getLayoutDirection());

        // Value priority is the login data under the meta key, then the item default.
        String value = loginInfo.getValue(item.getMetaKey());
        if (value.equals("")) {
            value = item.getDefaultValue();
        }

        // Expects "lat,lng": "35.7, 51.4" splits into 35.7 and 51.4 and the box shows the address
        // name; a blank value, a missing comma or a non-number stores null coordinates instead.
        try {
            String[] array = value.split(",");
            Double lat = Double.valueOf(array[0].trim());
            Double lng = Double.valueOf(array[1].trim());
            edt.setText(Act_Map.getAddressName(context, lat, lng));
            locationCoords.put(item.getKey(), new LatLng(lat, lng));
        } catch (Exception e) {
            locationCoords.put(item.getKey(), null);
        }

        // Registered even when the row is hidden, so a later map result for this key always finds
        // a box to update.
        locationEditTexts.put(item.getKey(), edt);

        if (value.equals("")) {
            formData.put(item.getKey(), "");
        } else {
            formData.put(item.getKey(), value);
        }

        if (item.getDisplayRegister().trim().equals("1")) {
            TextView req = (TextView) itemView.findViewById(R.id.txtreq_map);
            if (item.getRequired().equals("1")) {
                req.setVisibility(View.VISIBLE);
            } else {
                req.setVisibility(View.GONE);
            }

            Button btn = (Button) itemView.findViewById(R.id.lay_location_btn_map);
            btn.setTypeface(typeface);
            // The button takes the action bar colours from preferences, with hex defaults when
            // unset.
            btn.setBackgroundColor(Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_ACTIONBAR_BG", "f5363e")));
            btn.setTextColor(Color.parseColor("#" + prefs.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saved before the permission check because onRequestPermissionsResult gets no
                    // item and opens the map for pendingItem.
                    pendingItem = item;
                    requestLocation(pendingItem);
                }
            });

            // A disabled item hides the button, so its location cannot be changed.
            if (item.getEnabled().trim().equals("1")) {
                btn.setVisibility(View.VISIBLE);
            } else {
                btn.setVisibility(View.GONE);
            }

            mainLayout.addView(itemView);
        }
    }

    // =========================================================================
    // Helper functions

    private String getFieldValue(String key) {

        // Returns the field's current value as a string from the shared store.
        return formData.getStringField(key);
    }

    // ============= MAP ================

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on the result code, not the request code: 2 carries a map pick with its field
        // key, street name and coordinates.
        if (resultCode == 2) {
            // The key must be one registered by addMapItem for the box lookup to succeed.
            locationEditTexts
                    .get(data.getExtras().getString("name_meta"))
                    .setText(String.valueOf(data.getExtras().getString("name_street")));
            locationCoords
                    .put(data.getExtras().getString("name_meta"), new LatLng(Double.valueOf(data.getExtras().getDouble("lat")), Double
                            .valueOf(data.getExtras().getDouble("lng"))));
            formData.remove(data.getExtras().getString("name_meta"));
            // Stored as "lat , lng"; for 35.7 and 51.4 that is "35.7 , 51.4", which addMapItem's
            // comma split and trim can parse back.
            formData.put(
                    data.getExtras().getString("name_meta"),
                    String.format("%s , %s",
                            String.valueOf(data.getExtras().getDouble("lat")),
                            String.valueOf(data.getExtras().getDouble("lng"))));
        }

        // Result code 3 reloads the stored login data and rebuilds every row from the
        // already-loaded items, with no new network request.
        if (resultCode == 3) {
            try {
                loginInfo = new OrderData(new JSONObject(prefs.getString3("pref_infologin2","")));
            } catch (JSONException e) {
                e.printStackTrace();
                loginInfo = new OrderData();
            }

            // Old rows are removed first so rebuilding does not duplicate them; formData and the
            // location maps are overwritten key by key.
            mainLayout.removeAllViews();

            for (OrderItem item : orderItems) {

                try {
                    if (item.getKey().trim().equals("country")) {
                        // Country

                        if (!item.getDefaultValue().trim().equals("")) {
                            formData.put(item.getKey(), item.getDefaultValue());
                        } else {
                            formData.put(item.getKey(), "IR");
                        }

                    } else if (item.getKey().trim().equals("state")) {
                        // State

                        addSelectorItem(item);

                    } else if (item.getType().equals("text")) {
                        addTextItem(item);
                    } else if (item.getType().equals("paragraph")) {
                        addParagraphItem(item);
                    } else if (item.getType().equals("radio_button")) {
                        addSelectorItem(item);
                    } else if (item.getType().equals("list")) {
                        addSelectorItem(item);
                    } else if (item.getType().equals("map")) {
                        addMapItem(item);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Map<String, Integer> perms = new HashMap<>();
        switch (requestCode) {
            case locationRequestCode: {
                // The permission is seeded as granted, so if the arrays come back empty, as with a
                // cancelled request, the map still opens.
                perms.put(android.Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                // Actual results override the seed, one entry per requested permission.
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                if (perms.get(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // Opens the map for the field saved when its button was tapped.
                    openMap(pendingItem);
                } else {
                    // The denial toast is shown only on API 23 and above, where runtime
                    // permissions exist.
                    if (Build.VERSION.SDK_INT >= 23) {

                        ToastHelper.makeToast(getActivity(),
                                "Map cannot run without ACCESS_FINE_LOCATION"
                                        + "Permissions.\n"
                                        + "Relaunch My App or allow permissions in Applications Settings",
                                ToastHelper.LENGTH_LONG).show2();
                    }
                }
            }
            break;
            default:
                // Request codes other than the location one are passed to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void requestLocation(OrderItem item) {
        // Below API 23 permissions are granted at install, so the map opens straight away.
        if (Build.VERSION.SDK_INT >= 23) {
            List<String> permsNeeded = new ArrayList<String>();
            List<String> permsList = new ArrayList<String>();
            // permsList gets the permission when it is not yet granted, and only that list decides
            // whether to ask.
            if (!collectUngrantedPermission(permsList, android.Manifest.permission.ACCESS_FINE_LOCATION))
                permsNeeded.add("ACCESS_FINE_LOCATION");
            if (permsList.size() > 0) {
                // The answer arrives in onRequestPermissionsResult under locationRequestCode.
                requestPermissions(permsList.toArray(new String[permsList.size()]), locationRequestCode);
            } else {
                openMap(item);
            }
        } else {
            openMap(item);
        }
    }

    private void openMap(OrderItem item) {
        // Known coordinates centre the map on the previous pick; otherwise 0.0 and 0.0 are sent.
        if (locationCoords.get(item.getKey()) != null) {
            // Request code 2 and the field key go along so the result can be written back to this
            // field.
            startActivityForResult(new Intent(context, Act_Map.class)
                            .putExtra("lat", locationCoords.get(item.getKey()).latitude)
                            .putExtra("lng", locationCoords.get(item.getKey()).longitude)
                            .putExtra("name_meta", item.getKey()),
                    2);
        } else {
            startActivityForResult(
                    new Intent(context, Act_Map.class).putExtra("lat", Double.valueOf(0.0)).putExtra("lng", Double.valueOf(0.0)).putExtra("name_meta", item.getKey()), 2);
        }
    }

    /**
     * Adds the permission to the list when it is not granted, and returns false only in that case
     * when no rationale should be shown; in every other case it returns true.
     */
    private boolean collectUngrantedPermission(List<String> list, String permission) {
        if (Build.VERSION.SDK_INT >= 23
                && getActivity().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            list.add(permission);
            if (!shouldShowRequestPermissionRationale(permission)) {
                return false;
            }
        }
        return true;
    }
}
