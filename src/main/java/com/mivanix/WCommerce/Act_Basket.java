/*
 * Shows the shopping basket stored as JSON under pref_jsonbuy, lets the user edit it through
 * BasketAdapter, apply or remove a coupon, and start checkout. onResume reloads the list from
 * preferences, and updateTotals writes it back, recomputes the subtotal and keeps the empty text,
 * total bar and finish button in step; the adapter's change callback runs the same path. A coupon
 * lives in pref_jsoncoupon and is revalidated against the server by applyCoupon, whose reply sets
 * discountAmount via updateCouponView. Checkout re-fetches the basket's products, lists stock or
 * purchasability problems in a dialog, enforces a minimum purchase amount, then opens the
 * order-submission screen.
 */
package com.mivanix.WCommerce;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.aftab8.R;
import com.mivanix.adapter.BasketAdapter;
import com.mivanix.adapter.ProductAdapter;
import com.mivanix.custom.BasketErrorDialog;
import com.valreria.setting.api.ProgressUrlTask;
import com.valreria.setting.api.RequestBuilder;
import com.valreria.setting.api.ResponseParser;
import com.valreria.setting.api.PostFormTask;
import com.valreria.setting.coustom.CircularTextView;
import com.valreria.setting.coustom.LocaleHelper;
import com.valreria.setting.coustom.ToastHelper;
import com.valreria.setting.config.AppSettings;
import com.valreria.setting.model.MenuItem2;
import com.valreria.setting.model.Product;
import com.valreria.setting.model.ProductVariation;
import com.valreria.setting.model.CartItem;
import com.valreria.setting.pref.AppPreferences;
import com.valreria.setting.dialog.AsyncProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Act_Basket extends AppCompatActivity {
	LinearLayout backLayout;
	LinearLayout buyLayout;
	Button couponButton;
	EditText couponEdit;

	TextView priceLabel;
	TextView priceValue;

	TextView discountLabel;
	TextView discountValue;

	TextView totalValue;
	TextView totalLabel;

	TextView emptyText;

	TextView backText;

	TextView buyText;

	TextView buyIcon;

	TextView backIcon;

	CircularTextView countBadge;
	Button finishButton;
	RecyclerView basketList;

	RelativeLayout couponLayout;
	RelativeLayout discountLayout;

	LinearLayout totalBar;

	LocaleHelper lh;
	Context context;
	AppPreferences settings;
	AppSettings jsonSettings;
	Typeface textFont, awesomeFont;
	/**
	 * Working copy of the basket, replaced by loadBasket and shared with the adapter; edits made
	 * through the adapter reach preferences when updateTotals saves this list.
	 */
	List<CartItem> basketItems = new ArrayList<>();
	BasketAdapter basketAdapter;

	/**
	 * Subtotal before discount, set by updateTotals and read by the minimum-purchase check in
	 * submitOrder.
	 */
	Double totalPrice;
	/**
	 * Problems found by the last checkout validation; recreated on each server reply.
	 */
	List<MenuItem2> errorItems;
	/**
	 * Discount of the active coupon; set from the stored coupon by updateCouponView and reset to 0
	 * whenever the coupon is cleared or rejected.
	 */
	Double discountAmount = 0.0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		lh = new LocaleHelper(this);
		// Strings, fonts and preferences are read through the context returned here rather than
		// through the activity itself.
		context = lh.createLocalizedContext();
		settings = new AppPreferences(context);
		jsonSettings = new AppSettings(settings.getString3("pref_jsonsetting", ""));

		setContentView(R.layout.act_basket);

		// Status bar colouring needs API 21; the colour is a hex string from preferences with #
		// prepended.
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_STATUSBAR_BG", "f53600")));
		}

		getWindow().getDecorView().setLayoutDirection(lh.getLayoutDirection());
		// Order matters: bindViews needs the layout from setContentView, and setClickListeners and
		// applyColors use the fields it fills.
		bindViews();
		setClickListeners();
		applyColors();
	}

	@Override
	protected void onResume() {
		// loadBasket runs before updateTotals so totals use the fresh list; if parsing the stored
		// basket throws, totals keep their old values while the badge is still refreshed.
		try {
			loadBasket();
			updateTotals();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		updateBadge();
		super.onResume();
	}

	/**
	 * Recomputes the subtotal, saves the current list and refreshes the price rows; with a stored
	 * coupon the rows are filled later by the coupon reply instead.
	 */
	private void updateTotals() {

		// An empty basket hides the total bar and finish button and shows the empty message.
		if (basketItems.size() == 0) {
			emptyText.setVisibility(View.VISIBLE);
			totalBar.setVisibility(View.GONE);
			finishButton.setVisibility(View.GONE);
		} else {
			emptyText.setVisibility(View.GONE);
			totalBar.setVisibility(View.VISIBLE);
			finishButton.setVisibility(View.VISIBLE);
		}

		totalPrice = 0d;

		// Subtotal is the sum of price × quantity, e.g. 100×2 plus 50×1 gives 250.
		for (CartItem item : basketItems) { // setprice
			totalPrice += (item.getPrice() * item.getQuantity());
		}

		// set pref_jsonbuy

		JSONArray jarrayBuy = new JSONArray();
		// Saving the list here makes adapter edits the stored basket that updateBadge and
		// applyCoupon read.
		for (CartItem item : basketItems) {
			jarrayBuy.put(item.toJson());
		}
		settings.putString2("pref_jsonbuy", jarrayBuy.toString());

		// A stored coupon is sent again with the new basket, so the discount is revalidated after
		// every change.
		if (!settings.getString3("pref_jsoncoupon", "").trim().equals("")) {
			try {
				JSONObject jobjCoupon = new JSONObject(
						settings.getString3("pref_jsoncoupon", ""));

				applyCoupon(jobjCoupon.getString("code"));

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {

			priceValue.setText(ProductAdapter.formatPrice(totalPrice, context));

			// Total is subtotal minus the current discount, e.g. 250 − 0 = 250 when no coupon is
			// active.
			Double Dprice = totalPrice - this.discountAmount;

			totalValue.setText(ProductAdapter.formatPrice(Dprice, context));

		}
	}

	/**
	 * Parses the stored basket into basketItems and binds a new adapter to it; the adapter's
	 * onChanged callback recomputes totals and badge after each edit.
	 */
	private void loadBasket() throws JSONException {
		basketItems = ResponseParser.parseStats(settings.getString3("pref_jsonbuy", "null"));
		basketAdapter = new BasketAdapter(context, R.layout.cell_buy_basket, basketItems, new BasketAdapter.BasketListener() {
			@Override
			public void onChanged() {
				updateTotals();
				updateBadge();
			}
		});
		basketList.setAdapter(basketAdapter);
	}

	private void setClickListeners() {

		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Act_Basket.this.onBackPressed();
			}
		});

		finishButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// If buying requires login and the user is not logged in, the login screen opens,
				// and onActivityResult continues checkout when it returns result code 3.
				boolean loginRequired = jsonSettings.getBooleanSetting("BUY_WITH_LOGIN", AppSettings.DEBUG);
				boolean isLogin = settings.getBoolean2("pref_islogin2", Boolean.valueOf(false));

				if (loginRequired && !isLogin) {
					Intent intent = new Intent(Act_Basket.this.context, Act_LoginCustomer.class);
					startActivityForResult(intent, 3);
				} else if (basketItems.size() == 0) {
					ToastHelper.makeToast(context, context.getResources().getString(R.string.basket_no_select_product),
							ToastHelper.LENGTH_SHORT).show2();
				} else {
					submitOrder();
				}

			}
		});

		couponButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The button toggles: with no stored coupon it submits the typed code; otherwise
				// it clears the coupon, zeroes the discount and refreshes the coupon row and
				// totals.
				if (settings.getString3("pref_jsoncoupon", "").trim().equals("")) {
					applyCoupon(couponEdit.getText().toString());
				} else {

					settings.putString2("pref_jsoncoupon", "");
					discountAmount = 0.0;
					updateCouponView();
					updateTotals();
				}

			}
		});
	}

	/**
	 * Looks up every view into its field and sets fonts, text direction and zero-valued price
	 * texts; it must run before any other method touches these fields.
	 */
	private void bindViews() {

		textFont = AppPreferences.getAppTypeface(context);
		// Icon views use the Font Awesome font from assets so their text renders as glyphs.
		awesomeFont = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");

		this.couponLayout = (RelativeLayout) findViewById(R.id.buy_basket_rl_coupon);
		this.discountLayout = (RelativeLayout) findViewById(R.id.buy_basket_rl_takhfif);

		this.couponButton = (Button) findViewById(R.id.buy_basket_btn_coupen);
		this.couponButton.setTypeface(textFont);

		this.discountLabel = (TextView) findViewById(R.id.buy_basket_txt_takhfif);
		this.discountLabel.setTypeface(textFont);
		this.discountLabel.setTextDirection(lh.getTextDirection());

		this.discountValue = (TextView) findViewById(R.id.buy_basket_txt_valtakhfif);
		this.discountValue.setTypeface(textFont);
		// Price rows show "0" plus the currency unit from preferences until updateTotals formats
		// real values.
		String unit = settings.getString3("DEFAULT_UNIT_APP", " تومان");
		this.discountValue.setText(String.format("%s%s", "0", unit));
		this.discountValue.setTextDirection(lh.getTextDirection());

		this.couponEdit = (EditText) findViewById(R.id.buy_basket_edt_coupen);
		this.couponEdit.setTypeface(textFont);
		this.couponEdit.setTextDirection(lh.getTextDirection());

		this.countBadge = (CircularTextView) findViewById(R.id.bar_txt_countbuy);
		countBadge.setStrokeWidth(2);

		this.backLayout = (LinearLayout) findViewById(R.id.bar_rl_back);
		this.buyLayout = (LinearLayout) findViewById(R.id.bar_rl_buy);

		// Inside a parent activity the back button is hidden, and onBackPressed hands back presses
		// to that parent.
		if (getParent() != null) {
			backLayout.setVisibility(View.GONE);
		} else {
			backLayout.setVisibility(View.VISIBLE);
		}

		this.emptyText = (TextView) findViewById(R.id.buy_basket_txt_empty);
		this.emptyText.setTypeface(textFont);

		this.backText = (TextView) findViewById(R.id.bar_txt_back);
		this.backText.setTypeface(textFont);

		this.buyText = (TextView) findViewById(R.id.bar_txt_buy);
		this.buyText.setTypeface(textFont);

		this.finishButton = (Button) findViewById(R.id.buy_basket_btnfinish);
		this.finishButton.setTypeface(textFont);

		this.basketList = (RecyclerView) findViewById(R.id.buy_basket_lstview);

		LinearLayoutManager llm = new LinearLayoutManager(context);
		llm.setOrientation(LinearLayoutManager.VERTICAL);

		this.basketList.setLayoutManager(llm);

		this.totalValue = (TextView) findViewById(R.id.buy_basket_txt_valpricekol);
		this.totalValue.setTypeface(textFont);

		String unit2 = settings.getString3("DEFAULT_UNIT_APP", " تومان");
		this.totalValue.setText(String.format("%s%s", "0", unit2));

		this.totalLabel = (TextView) findViewById(R.id.buy_basket_txt_pricekol);
		this.totalLabel.setTypeface(textFont);

		this.priceValue = (TextView) findViewById(R.id.buy_basket_txt_valprice);
		this.priceValue.setTypeface(textFont);
		String unit3 = settings.getString3("DEFAULT_UNIT_APP", " تومان");
		this.priceValue.setText(String.format("%s%s", "0", unit3));

		this.priceLabel = (TextView) findViewById(R.id.buy_basket_txt_price);
		this.priceLabel.setTypeface(textFont);

		this.backIcon = (TextView) findViewById(R.id.bar_img_back);
		this.backIcon.setTypeface(awesomeFont);

		this.buyIcon = (TextView) findViewById(R.id.bar_img_buy);
		this.buyIcon.setTypeface(awesomeFont);

		this.totalBar = (LinearLayout) findViewById(R.id.bar2);
		totalBar.setBackgroundColor(Color.parseColor("#" + settings.getString3("COLOR_BASKET_TOTAL_BG", "ffffff")));
	}

	/**
	 * Counts entries in the stored basket rather than in basketItems, so it reflects what
	 * updateTotals last saved; a parse failure leaves the list empty and hides the badge.
	 */
	private void updateBadge() {
		List<CartItem> basketItems = new ArrayList<>();
		try {
			basketItems = ResponseParser
					.parseStats(settings.getString3("pref_jsonbuy", "null"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		if (basketItems.size() == 0) {
			countBadge.setVisibility(android.view.View.INVISIBLE);
		} else {
			countBadge.setVisibility(android.view.View.VISIBLE);
			// Shows the number of entries, not the sum of their quantities.
			countBadge.setText(String.format("%d", basketItems.size()));
		}
	}

	/**
	 * Syncs the coupon row with pref_jsoncoupon: a stored coupon fills and locks the code field,
	 * shows its amount and turns the button into a delete action; with none, the field is cleared
	 * and unlocked.
	 */
	void updateCouponView() {
		try {
			if (!settings.getString3("pref_jsoncoupon", "").trim().equals("")) {
				JSONObject jobjCoupon = new JSONObject(settings.getString3("pref_jsoncoupon", ""));
				couponEdit.setText(jobjCoupon.getString("code"));
				// This is the one place discountAmount gets a nonzero value, so applyCoupon calls
				// this method before it computes the total.
				discountAmount = jobjCoupon.getDouble("amount");

				discountValue.setText(ProductAdapter.formatPrice(discountAmount, context));
				couponEdit.setEnabled(false);
				couponButton.setText(context.getResources().getString(R.string.submitorder_del));
				couponButton.setTextColor(context.getResources().getColor(R.color.color_actionbar));
			} else {
				this.couponEdit.setText("");
				this.couponEdit.setEnabled(true);
				couponButton.setText(context.getResources().getString(R.string.submitorder_emal));
				couponButton.setTextColor(context.getResources().getColor(R.color.color_btn_green));
				discountValue.setText(String.format("%s%s", "0", settings.getString3("DEFAULT_UNIT_APP", " تومان")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Applies colours stored in preferences as hex strings without the #, falling back to built-in
	 * defaults; a malformed value makes Color.parseColor throw. Must run after bindViews.
	 */
	private void applyColors() {

		RelativeLayout bar = (RelativeLayout) findViewById(R.id.bar);
		bar.setBackgroundColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_BG", "f5363e")));

		finishButton.setBackgroundColor(Color.parseColor("#" + settings.getString3("COLOR_COMPLETEORDER_BG", "1aac1a")));
		finishButton.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_COMPLETEORDER_TEXT", "ffffff")));

		countBadge.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_BG", "f5363e")));
		// The badge swaps the action bar colours: the bar's text colour as fill, its background
		// colour as text and stroke.
		countBadge.setSolidColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff"));
		countBadge.setStrokeColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_BG", "f5363e"));

		priceLabel.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_BASKET_TOTAL_TEXT", "1aac1a")));
		priceValue.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_BASKET_TOTAL_TEXT", "1aac1a")));
		totalLabel.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_BASKET_TOTAL_TEXT", "1aac1a")));
		totalValue.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_BASKET_TOTAL_TEXT", "1aac1a")));
		discountLabel.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_BASKET_TOTAL_TEXT", "1aac1a")));
		discountValue.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_BASKET_TOTAL_TEXT", "1aac1a")));
		couponButton.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_BASKET_TOTAL_TEXT", "1aac1a")));

		RelativeLayout main_basket = (RelativeLayout) findViewById(R.id.main_basket);
		main_basket.setBackgroundColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_MAIN_BG", "eeeeee")));

		backText.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
		backIcon.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
		buyText.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
		buyIcon.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
		backText.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Branches on the result code, not the request code: 1 closes this screen, and 3 means a
		// return from login, after which checkout goes on only if the user is now logged in and
		// the basket is not empty.
		if (resultCode == 1) {
			onBackPressed();
		} else if (resultCode == 3) {
			if (settings.getBoolean2("pref_islogin2", Boolean.valueOf(false))) {

				if (basketItems.size() == 0) {
					ToastHelper.makeToast(context, context.getResources().getString(R.string.basket_no_select_product), ToastHelper.LENGTH_SHORT).show2();

				} else {
					submitOrder();
				}
			}
		}
	}

	/**
	 * Sends the coupon code, the stored basket JSON and the stored login credentials to the coupon
	 * endpoint; the reply either stores the coupon data or clears it, and then the coupon row and
	 * totals are redrawn.
	 */
	public void applyCoupon(final String couponText) {

		JSONArray json = null;
		try {
			json = new JSONArray(settings.getString3("pref_jsonbuy", "[]"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		PostFormTask task = new PostFormTask(this, RequestBuilder.getCouponUrl(context),
				RequestBuilder.buildCouponParams(context, couponText, json,
						settings.getString3("pref_userlogin", ""),
						settings.getString3("pref_passlogin", "")),
				true);
		task.setCallback(new PostFormTask.PostCallback() {
			@Override
			public void onSuccess(String message, int reqId, AsyncProgressDialog dialog) {
				dialog.dismiss();
				try {
					JSONObject jobj = new JSONObject(message);
					boolean success = jobj.getBoolean("success");

					// A coupon is kept only when success is true and data.error is null; the whole
					// data object is stored so updateCouponView can read its code and amount.
					if (success) {

						JSONObject jobjData = jobj.getJSONObject("data");

						if (jobjData.isNull("error")) {
							settings.putString2("pref_jsoncoupon", jobjData.toString());

						} else {
							discountAmount = 0.0;
							settings.putString2("pref_jsoncoupon", "");
							ToastHelper.makeToast(context, jobjData.getString("error"), ToastHelper.LENGTH_SHORT).show2();
						}
					} else {
						settings.putString2("pref_jsoncoupon", "");

						discountAmount = 0.0;
						JSONObject jobjData = jobj.getJSONObject("data");
						ToastHelper.makeToast(context, jobjData.getString("error"), ToastHelper.LENGTH_SHORT).show2();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastHelper.makeToast(context, context.getResources().getString(R.string.server_error),
							ToastHelper.LENGTH_SHORT).show2();
					settings.putString2("pref_jsoncoupon", "");
					discountAmount = 0.0;
				}
				// updateCouponView runs first so discountAmount holds the new coupon amount before
				// the total is computed.
				updateCouponView();

				// Subtotal is recomputed from basketItems, e.g. subtotal 250 and coupon amount 30
				// show 250 and 220.
				Double priceBasket = 0d;

				for (CartItem item : basketItems) {
					priceBasket += (item.getPrice() * item.getQuantity());
				}

				priceValue.setText(ProductAdapter.formatPrice(priceBasket, context));
				Double priceSum = priceBasket - discountAmount;
				totalValue.setText(ProductAdapter.formatPrice(priceSum, context));

			}

			@Override
			public void onSuccess(String responseBody, int requestId) {
			}

			@Override
			public void onError(Exception error, int requestId) {
			}

			// Request failures only close the progress dialog; the stored coupon and the shown
			// totals stay as they were.
			@Override
			public void onError(Exception error, int requestId, AsyncProgressDialog dialog) {
				dialog.dismiss();
			}
		});
		task.start();
	}

	/**
	 * Revalidates the basket against fresh product data from the server before checkout, sending
	 * the ids of all basket products in one request.
	 */
	private void submitOrder() {

		JSONArray ids = new JSONArray();

		for (CartItem item : basketItems) {
			ids.put(item.getProductId());
		}

		ProgressUrlTask task = new ProgressUrlTask(this, RequestBuilder.getRelatedProductsUrl(context, ids.toString()), true);
		task.callback = new ProgressUrlTask.ProgressUrlCallback() {
			@Override
			public void onSuccess(String response, int requestId, AsyncProgressDialog dialog) {
				dialog.dismiss();
				List<Product> products = new ArrayList<>();
				// Recreated on each reply so problems from an earlier attempt do not carry over.
				errorItems = new ArrayList<>();
				try {
					// If parsing fails, products stays empty and every basket entry is reported as
					// missing.
					products = ResponseParser.parseProducts(Act_Basket.this.context, response);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				for (CartItem item : basketItems) {

					// A variation id of "0" marks a simple product, checked on the product itself;
					// any other id is looked up among that product's variations.
					if (item.getVariationId().trim().equals("0")) {

						Product product = findProduct(item, products);
						if (product == null) {
							addMissingError(item);
							continue;
						}
						addProductError(product, item);
					} else {

						List<ProductVariation> vars = new ArrayList<>();
						Product product = findProduct(item, products);
						if (product == null) {
							addMissingError(item);
							continue;
						}
						try {
							// Variations are rebuilt from the product's variations JSON; on a
							// parse failure the list stays empty and the entry is reported
							// missing.
							vars = ProductVariation.fromJsonArray(context,
									product.getVariations().toString(),
									product);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ProductVariation variant = findVariant(item, vars);
						if (variant == null) {
							addMissingError(item);
							continue;
						}
						addVariantError(product, variant, item);
					}
				}

				// Any problem blocks checkout, and all problems are listed in the error dialog.
				if (errorItems.size() > 0) {
					BasketErrorDialog errorDialog = new BasketErrorDialog(Act_Basket.this, errorItems);
					errorDialog.show();
				} else {

					// The minimum purchase comes from app settings; a missing or non-integer value
					// leaves 0, which turns the check off.
					int minimum = 0;
					try {
						minimum = Integer.parseInt(
								jsonSettings.getStringSetting("minimum_purchase_amount", "0"));
					} catch (Exception e) {
					}
					String pref_mini = context.getResources().getString(R.string.basket_minimum_purchase_amount);
					// In the message template, # becomes the minimum and @ the currency unit.
					pref_mini = pref_mini.replace("#", String.valueOf(minimum));
					String unit = settings.getString3("DEFAULT_UNIT_APP", " تومان");
					pref_mini = pref_mini.replace("@", unit);

					// Checkout is refused when a minimum is set and exceeds totalPrice, the
					// subtotal before any coupon, e.g. minimum 500 with subtotal 250 shows the
					// toast.
					if (minimum != 0 && !(minimum <= totalPrice)) {
						ToastHelper.makeToast(context, pref_mini, ToastHelper.LENGTH_SHORT).show2();
					} else {
						Intent intent = new Intent(Act_Basket.this.context, Act_Submitorder2.class);
						// Whatever the request code, a result code of 1 from this screen makes
						// onActivityResult close the basket as well.
						startActivityForResult(intent, 1);
					}
				}
			}

			@Override
			public void onError(Exception error, int requestId, AsyncProgressDialog dialog) {
				dialog.dismiss();
			}

			@Override
			public void onSuccess(String response, int requestId) {
			}

			@Override
			public void onError(Exception error, int requestId) {
			}
		};
		task.start();

	}

	/**
	 * Adds at most one problem for a simple product, checked in this order: out of stock, not
	 * purchasable, then quantity above managed stock.
	 */
	private void addProductError(Product product, CartItem item) {
		// Stock arrives as a string; an empty value or "null" counts as 0.
		int stockQ = 0;
		if (!product.getStockQuantity().trim().equals(null)
				&& !product.getStockQuantity().trim().equals("") && !product.getStockQuantity().trim().equals("null")) {
			stockQ = Integer.parseInt(product.getStockQuantity());
		}
		if (!isAvailable(product.isInStock(), product.isManagingStock())) {
			this.errorItems.add(
					new MenuItem2(product.getId(), product.getTitle(),
							context.getResources().getString(R.string.product_enoughexist),
							product.getFeaturedSrc(),
							""));
		} else if (!product.isPurchaseable()) {
			this.errorItems.add(
					new MenuItem2(product.getId(), product.getTitle(),
							context.getResources().getString(R.string.product_purchaseable),
							product.getFeaturedSrc(),
							""));
		} else if (item.getQuantity() > stockQ
				&& product.isManagingStock()) {
			// Reached when a stock-managed product has fewer units than ordered, e.g. quantity 3
			// with stock 2 puts 2 in place of # in the alert.
			String message = context.getResources().getString(R.string.product_alert_count);
			message = message.replace("#", String.valueOf(stockQ));
			this.errorItems.add(
					new MenuItem2(product.getId(), product.getTitle(),
							message,
							product.getFeaturedSrc(),
							""));
		}
	}

	/**
	 * Used when the product or its variation is absent from the reply; the entry is reported with
	 * the cart's own id and name, with no image or attribute text.
	 */
	private void addMissingError(CartItem item) {
		this.errorItems.add(
				new MenuItem2(item.getProductId(), item.getName(),
						context.getResources().getString(R.string.product_enoughexist),
						"",
						""));
	}

	/**
	 * Runs the same checks as addProductError on the variation's own stock and purchasability,
	 * reporting the variation id, the product image and the cart entry's attribute text.
	 */
	private void addVariantError(Product product, ProductVariation v, CartItem item) {

		int stockQ = 0;
		if (!v.getStockQuantity().trim().equals(null)
				&& !v.getStockQuantity().trim().equals("") && !v.getStockQuantity().trim().equals("null")) {
			stockQ = Integer.parseInt(v.getStockQuantity());
		}
		if (!isAvailable(v.isInStock(), v.isManagingStock())) {
			this.errorItems.add(
					new MenuItem2(v.getId(), item.getName(),
							context.getResources().getString(R.string.product_enoughexist),
							product.getFeaturedSrc(),
							BasketAdapter.buildAttributeText(context, product, item)));
		} else if (!v.isPurchaseable()) {
			this.errorItems.add(
					new MenuItem2(v.getId(), item.getName(),
							context.getResources().getString(R.string.product_purchaseable),
							product.getFeaturedSrc(),
							BasketAdapter.buildAttributeText(context, product, item)));
		} else if (item.getQuantity() > stockQ
				&& v.isManagingStock()) {
			String message = context.getResources().getString(R.string.product_alert_count);
			message = message.replace("#", String.valueOf(stockQ));
			this.errorItems.add(
					new MenuItem2(v.getId(), item.getName(),
							message, product.getFeaturedSrc(),
							BasketAdapter.buildAttributeText(context, product, item)));
		}
	}

	/**
	 * Returns isInStock in both branches, so managerStock does not change the result.
	 */
	public Boolean isAvailable(Boolean isInStock, Boolean managerStock) {

		if (!managerStock) {
			if (!isInStock)
				return false;
			else
				return true;
		} else {
			if (!isInStock)
				return false;
			else
				return true;
		}
	}

	/**
	 * Linear search that returns the first product matching the cart entry's product id, or null.
	 */
	private Product findProduct(CartItem item, List<Product> products) {
		for (Product p : products) {
			if (item.getProductId() == p.getId())
				return p;
		}
		return null;
	}

	/**
	 * Compares the trimmed variation id string with each variation's id written in decimal, and
	 * returns null when none matches.
	 */
	private ProductVariation findVariant(CartItem item, List<ProductVariation> vars) {
		for (ProductVariation v : vars)
			if (item.getVariationId().trim().equals(String.valueOf(v.getId())))
				return v;
		return null;
	}

	/**
	 * Hands back navigation to the hosting parent activity when there is one, in line with the
	 * hidden back button in bindViews.
	 */
	@Override
	public void onBackPressed() {
		if (getParent() != null) {
			getParent().onBackPressed();
		} else {
			super.onBackPressed();
		}
	}
}
