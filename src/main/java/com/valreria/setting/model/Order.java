/*
 * Holds an order as sent by the server and builds it from JSON, with static helpers that format
 * timestamps and turn a status code into a localized label. fromJson fills the public fields of an
 * empty Order one key at a time, so a failure part-way leaves the earlier fields set and the later
 * ones at their defaults. CartItem.toJson uses the item key constants, and getStatusLabel matches
 * the status constants.
 */
package com.valreria.setting.model;

import android.content.Context;

import com.valreria.setting.R;
import com.valreria.setting.api.DateFormatter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Order {
    public int id,customerId;
    public String orderKey, customerNote, status, total, subtotal, totalTax, totalShipping, totalDiscount;
    public long dateCreated;
    /**
     * shippingLines and payment_details hold a single object even when the server sends an array;
     * fromJson does the reduction.
     */
    public JSONObject shipping, shippingLines, payment_details;
    public JSONArray items, downloadableItems;
    /**
     * These are boxed, so they stay null if fromJson stops before it reaches them.
     */
    public Boolean hasDownloadableItem, downloadPermitted;

    public static String defaultText = "";
    public static String defaultLabel = "";
    public static String defaultValue = "";

    /**
     * getStatusLabel compares these case-sensitively with equals, so a status of "Completed"
     * matches none of them.
     */
    public static String statusCompleted = "completed";
    public static String statusPending = "pending";
    public static String statusProcessing = "processing";
    public static String statusOnHold = "on-hold";
    public static String statusCancelled = "cancelled";
    public static String statusRefunded = "refunded";
    public static String statusFailed = "failed";

    /**
     * keyShippingId has the same text as keyId ("id"), and keyLineTotal the same as keyTotal
     * ("total").
     */
    public static String keyOrder = "order", keyId = "id", keyOrderKey = "order_key", keyCustomerId = "customer_id",
        keyCustomerNote = "customer_note", keyStatus = "status", keyDateCreated = "date_created",
        keyTotal = "total", keySubtotal = "subtotal", keyTotalTax = "total_tax", keyTotalShipping = "total_shipping",
        keyTotalDiscount = "total_discount", keyShipping = "shipping", keyItems = "items", keyPaymentDetails = "payment_details",
        keyHasDownloadableItem = "has_downloadable_item", keyIsDownloadPermitted = "is_download_permitted",
        keyDownloadableItems = "downloadable_items", keyFirstName = "first_name", keyLastName = "last_name", keyCompany = "company",
        keyAddress1 = "address_1", keyAddress2 = "address_2", keyCity = "city", keyState = "state", keyPostcode = "postcode",
        keyCountry = "country", keyShippingLines = "shipping_lines", keyShippingId = "id", keyMethodId = "method_id",
        keyMethodTitle = "method_title", keyLineTotal = "total", keyProductId = "product_id", keyQuantity = "quantity",
        keyVariationId = "variation_id", keyPrice = "price", keyName = "name";

    /**
     * Used by fromJson, which then assigns each field directly.
     */
    public Order(){

    }

    public Order(int id, String orderKey, int customerId, String customerNote, String status, long dateCreated, String total,
                 JSONObject shipping, JSONArray items, JSONObject shippingLines, String subtotal, String totalTax, String totalShipping,
                 String totalDiscount, JSONObject paymentDetails, Boolean hasDownloadableItem, Boolean downloadPermitted,
                 JSONArray downloadableItems) {
        this.id = id;
        this.orderKey = orderKey;
        this.customerId = customerId;
        this.customerNote = customerNote;
        this.status = status;
        this.dateCreated = dateCreated;
        this.total = total;
        this.shipping = shipping;
        this.items = items;
        this.shippingLines = shippingLines;
        this.subtotal = subtotal;
        this.totalTax = totalTax;
        this.totalShipping = totalShipping;
        this.totalDiscount = totalDiscount;
        this.payment_details = paymentDetails;
        this.hasDownloadableItem = hasDownloadableItem;
        this.downloadPermitted = downloadPermitted;
        this.downloadableItems = downloadableItems;
    }

    public int getId() {
        return id;
    }

    public String getOrderKey() {
        return orderKey;
    }

    public String getStatus() {
        return status;
    }

    public long getDateCreated() {
        return dateCreated;
    }

    public String getTotal() {
        return total;
    }

    public JSONObject getShipping() {
        return shipping;
    }

    public JSONArray getItems() {
        return items;
    }

    public String getSubtotal() {
        return subtotal;
    }

    public String getTotalTax() {
        return totalTax;
    }

    public String getTotalShipping() {
        return totalShipping;
    }

    public String getTotalDiscount() {
        return totalDiscount;
    }

    public JSONArray getDownloadableItems() {
        return downloadableItems;
    }

    /**
     * Formats the millis as "yyyy-MM-dd HH:mm:ss" in the default time zone and parses that text
     * back through the String overload, which hands the Date to DateFormatter. The round trip
     * drops milliseconds.
     */
    public static String formatDateTime(long time){
        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        return formatDateTime(format.format(date));
    }

    /**
     * Formats millis since the epoch as "yyyy-MM-dd" in the default time zone. The long is boxed
     * to a Number, which DateFormat.format accepts.
     */
    public static String formatDate(long time){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        return format.format(time);
    }

    /**
     * The input must match "yyyy-MM-dd HH:mm:ss". If parsing fails, the exception is printed and
     * the current time is formatted instead, so bad input shows as the present moment rather than
     * as an error.
     */
    public static String formatDateTime(String timeStringFormat){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date parsedDate = new Date();

        try {
            parsedDate = format.parse(timeStringFormat);
        }catch (Exception e1){
            e1.printStackTrace();
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(parsedDate.getTime());

        return DateFormatter.formatDate(parsedDate);
    }

    /**
     * Uses the same fallback as the other parser: text not in "yyyy-MM-dd" form gives today's
     * date. Valid text is parsed and then formatted again through formatDate(long).
     */
    public static String formatDate(String timeStringFormat){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date parsedDate = new Date();

        try {
            parsedDate = format.parse(timeStringFormat);
        }catch (Exception e1){
            e1.printStackTrace();
        }

        return formatDate(parsedDate.getTime());
    }

    /**
     * Maps each of the seven status codes to its string resource, and any other code to an empty
     * string. status must not be null, since equals is called on it.
     */
    public static String getStatusLabel(Context context, String status){
        String label = "";

        if (status.equals(statusCompleted))
            label = context.getResources().getString(R.string.completed);

        else if (status.equals(statusPending))
            label = context.getResources().getString(R.string.pending);

        else if (status.equals(statusProcessing))
            label = context.getResources().getString(R.string.processing);

        else if (status.equals(statusOnHold))
            label = context.getResources().getString(R.string.on_hold);

        else if (status.equals(statusCancelled))
            label = context.getResources().getString(R.string.cancelled);

        else if (status.equals(statusRefunded))
            label = context.getResources().getString(R.string.refunded);

        else if (status.equals(statusFailed))
            label = context.getResources().getString(R.string.failed);

        return label;
    }

    /**
     * Every key read before the downloadable fields is required. A missing or mistyped one throws,
     * the exception is printed, and the partly filled Order is still returned, never null. Input
     * that is not JSON at all gives an Order with id 0 and null strings.
     */
    public static Order fromJson(String productJson){
        JSONObject o;
        Order order = new Order();

        try {
            o = new JSONObject(productJson);
            order.id = o.getInt(keyId);
            order.orderKey = o.getString(keyOrderKey);
            order.customerId = o.getInt(keyCustomerId);
            order.customerNote = o.getString(keyCustomerNote);
            order.status = o.getString(keyStatus);
            // Read with getLong, so the value must be numeric; date text here throws and stops the
            // parse.
            order.dateCreated = o.getLong(keyDateCreated);
            order.total = o.getString(keyTotal);
            order.shipping = o.getJSONObject(keyShipping);
            order.items = o.getJSONArray(keyItems);
            order.subtotal = o.getString(keySubtotal);
            order.totalTax = o.getString(keyTotalTax);
            order.totalShipping = o.getString(keyTotalShipping);
            order.totalDiscount = o.getString(keyTotalDiscount);

            // shipping_lines and payment_details may come as an object or an array; only the first
            // array element is kept. An empty shipping_lines array leaves shippingLines null, and an
            // empty payment_details array throws.
            if (o.get(keyShippingLines) instanceof JSONObject){
                order.shippingLines = o.getJSONObject(keyShippingLines);
            }
            else if (o.get(keyShippingLines) instanceof JSONArray){
                order.shippingLines = o.getJSONArray(keyShippingLines).optJSONObject(0);
            }

            if (o.get(keyPaymentDetails) instanceof JSONObject){
                order.payment_details = o.getJSONObject(keyPaymentDetails);
            }
            else if (o.get(keyPaymentDetails) instanceof JSONArray){
                order.payment_details = o.getJSONArray(keyPaymentDetails).getJSONObject(0);
            }

            // A missing or JSON-null flag becomes false, so after a full parse these Booleans are
            // never null.
            if (!o.isNull(keyHasDownloadableItem))
                order.hasDownloadableItem = o.getBoolean(keyHasDownloadableItem);
            else
                order.hasDownloadableItem = false;

            if (!o.isNull(keyIsDownloadPermitted))
                order.downloadPermitted = o.getBoolean(keyIsDownloadPermitted);
            else
                order.downloadPermitted = false;

            // A missing or null list becomes an empty array, so callers can iterate without a null
            // check.
            if (!o.isNull(keyDownloadableItems))
                order.downloadableItems = o.getJSONArray(keyDownloadableItems);
            else
                order.downloadableItems = new JSONArray();

        }catch (JSONException e){
            e.printStackTrace();
        }

        return order;
    }
}
