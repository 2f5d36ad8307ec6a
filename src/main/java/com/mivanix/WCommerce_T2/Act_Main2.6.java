package com.mivanix.WCommerce_T2;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.bumptech.glide.Glide;
import com.mivanix.Api.ModelFetchTask;
import com.mivanix.WCommerce.Act_Main;
import com.mivanix.WCommerce.Act_Plist;
import com.mivanix.WCommerce.Act_Pview;
import com.mivanix.adapter.BasketAdapter;
import com.mivanix.adapter.ProductAdapter2;
import com.mivanix.aftab8.R;
import com.mivanix.indicator.CirclePageIndicator;
import com.mivanix.listener.ViewClickListener;
import com.valreria.setting.api.RequestBuilder;
import com.valreria.setting.api.ResponseParser;
import com.valreria.setting.coustom.DrawableUtils;
import com.valreria.setting.coustom.LocaleHelper;
import com.valreria.setting.coustom.SpacingDecoration;
import com.valreria.setting.coustom.ToastHelper;
import com.valreria.setting.model.MainPage;
import com.valreria.setting.model.Product;
import com.valreria.setting.model.ProductVariation;
import com.valreria.setting.model.CartItem;
import com.valreria.setting.model.ProductStore;
import com.valreria.setting.pref.AppPreferences;
import com.rey.material.widget.ProgressView;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Home screen that builds its content at run time by appending section views (product grids, image
 * banners, banner groups) to containerLayout, in the order the add methods are called.
 */
public class Act_Main2 extends AppCompatActivity {

    //vars
    public  String orderQuery="orderby=date&order=DESC";

    //ui
    List<ProductAdapter2> adapters = new ArrayList<ProductAdapter2>();
    Act_Main2.CartListener cartListener;
    RecyclerView recyclerView;

    Context context;
    Typeface typeface;
    AppPreferences prefs;

    LinearLayout containerLayout;

    TextView titleView;
    TextView subtitleView;
    TextView countView;
    RelativeLayout headerLayout2;

    CirclePageIndicator pageIndicator;

    PopupWindow popupWindow;

    DrawerLayout drawerLayout;


    /**
     * Notified whenever the cart contents change from this screen.
     */
    public interface CartListener {
        void onCartChanged();
    }

    /**
     * Callback for choosing a product variation, or dismissing the choice without selecting one.
     */
    interface VariationListener {
        void onDismiss();

        void onVariationSelected(ProductVariation variation);
    }

    /**
     * Timer task that advances the banner slider. The pager must be changed on the UI thread,
     * hence runOnUiThread.
     */
    class SliderTask extends TimerTask {

        @Override
        public void run() {

            runOnUiThread(new Runnable() {


                @Override
                public void run() {

                    // The index resets to 0 only once it passes the item count, and that tick does
                    // not move the pager. Otherwise setCurrentItem gets the current value and the
                    // counter is then incremented for the next tick.
                    if (currentPage > sliderItems.size()) {
                        currentPage = 0;
                    } else {
                        bannerPager.setCurrentItem(currentPage++);
                    }
                }


            });

        }


    }



    /**
     * Appends a title bar with a "more" button, then a product grid that fills in asynchronously.
     * The grid's view is added right away, and its content and height change when the fetch
     * succeeds.
     */
    public void addProductSection(final MainPage section){

        View linerView=getLayoutInflater().inflate(R.layout.inflate_liner,null);
        Button btnMore=(Button) linerView.findViewById(R.id.inflate_liner_btnmore);
        btnMore.setText(context.getResources().getString(R.string.more));
        btnMore.setTypeface(typeface);
        // Subtracting 10 from the packed ARGB int lowers the blue byte by 10, which gives a
        // slightly different shade for the second color. For example, ff f5363e becomes ff f53634.
        Drawable dd=DrawableUtils.createRoundedDrawable(2,1, 
                Color.parseColor("#"+prefs.getString3("COLOR_MOREBUTTON_BG","f5363e"))-10,
                Color.parseColor("#"+prefs.getString3("COLOR_MOREBUTTON_BG","f5363e")));

        btnMore.setBackgroundDrawable(dd);
        btnMore.setTextColor(
                Color.parseColor("#"+prefs.getString3("COLOR_MOREBUTTON_TEXT","ffffff")));
        
        TextView txtTitle=(TextView)linerView.findViewById(R.id.inflate_liner_txt);
        txtTitle.setText(String.valueOf(section.getTitle()));
        txtTitle.setTextColor(Color.parseColor("#"+prefs.getString3("COLOR_LIST_TITLE_TEXT","000000")));
        txtTitle.setTypeface(typeface);

        // Title direction follows the app locale, so right-to-left languages align correctly.
        txtTitle.setTextDirection(new LocaleHelper(context).getTextDirection());
        txtTitle.setLayoutDirection(new LocaleHelper(context).getLayoutDirection());

        btnMore.setOnClickListener(
                new ViewClickListener(
                        context,
                        new ViewClickListener.OnViewClickListener() {
                            @Override
                            public void onViewClick(View view, MainPage main) {

                                // "More" opens the full product list for this section's category
                                // value.
                                startActivity(new Intent(context,Act_Plist.class).putExtra(Act_Plist.EXTRA_CAT,main.getValue()));
                            }
                        }
                        ,section));
        containerLayout.addView(linerView);


        View ad_product_recycer_View = getLayoutInflater().inflate(R.layout.inflate_recyclerview_cell_ad_product, null);
        final RecyclerView recycerView = (RecyclerView) ad_product_recycer_View.findViewById(R.id.inflate_recyclerview_reclist);
        recycerView.a(new SpacingDecoration(4,4,4,4));
        recycerView.setNestedScrollingEnabled(false);
        recycerView.setFocusable(false);
        final ProgressView pviewProducts = (ProgressView) ad_product_recycer_View.findViewById(R.id.inflate_recyclerview_pview);
        pviewProducts.a();
       // A placeholder with no items and no action listener is shown while loading. onSuccess
       // replaces it with a fully wired adapter.
       final ProductAdapter2 productAdapter2 = new ProductAdapter2(context, R.layout.cell_list_pthem2_2, new ArrayList<Product>(),null);

        recycerView.setLayoutManager(new GridLayoutManager(context, getLayoutColumns()));
        recycerView.setAdapter(productAdapter2);
        // Requests the first page of 10 products for this section's category value and sort order.
        ModelFetchTask taskProducts = new ModelFetchTask(
             context,
             RequestBuilder.getCategoryProductsUrl(getBaseContext(), 10, 1, section.getValue(),section.getSort()),
             productAdapter2,
             recycerView,
             pviewProducts
     );
     taskProducts.callback = new ModelFetchTask.ModelCallback() {

         @Override
         public void onSuccess(String json, int altNumber, ProductAdapter2 model, RecyclerView recyclerView, ProgressView view) {
             view.b();
              List<Product> liProduct =new ArrayList<>();
             try {
                 // If parsing fails, liProduct stays empty, so the section shows no rows.
                 liProduct= ResponseParser.parseProducts(context,json);

             } catch (JSONException e) {
                 e.printStackTrace();
             }
             ProductAdapter2 adapterProduct2=new ProductAdapter2(context, R.layout.cell_list_pthem2_2, liProduct,
                     new ProductAdapter2.ProductActionListener() {
                 @Override
                 public void onProductClick(Product product) {
                     Intent intent=new Intent(context, Act_Pview.class);
                     try {
                         intent.putExtra(Act_Pview.EXTRA_PRODUCT,Product.toJson(product).toString());
                     } catch (JSONException e) {
                         e.printStackTrace();
                     }
                     intent.putExtra(Act_Pview.EXTRA_CALL,4);
                     startActivity(intent);
                 }

                 @Override
                 public void onIncreaseClick(Product product, TextView textView) {
                     CartItem buyitem=null;
                     try {
                         buyitem=ProductAdapter2.findBuyItem(product.getId(),context);
                     } catch (JSONException e) {
                         e.printStackTrace();
                     }

                     int stockQuantity=0;
                     Boolean inStock=false;
                     Boolean manageStock=false;

                     ProductStore productStore=new ProductStore(context);
                     productStore.open();
                     // This lookup depends on the product having been saved to ProductStore when
                     // it was first added to the cart. get(0) expects exactly that row to exist.
                     Product product2= productStore.getProducts("pid = "+buyitem.getProductId()).get(0);
                     productStore.close();

                     // For variable products the stock limits come from the variation in the cart
                     // item, not the parent. If no variation matches, the counters stay 0/false,
                     // so neither branch below increments, but the cart is still rewritten
                     // unchanged.
                     if (product2.getType().equals(Product.typeVariable)) {
                         try {
                             List<ProductVariation> liVar=ProductVariation.fromJsonArray(context,product2.getVariations().toString(),product2);
                             ProductVariation productVariation=BasketAdapter.findById(liVar,buyitem.getVariationId());
                             if (productVariation!=null){
                                 stockQuantity=Integer.parseInt(productVariation.getStockQuantity());
                                 inStock=productVariation.isInStock();
                                 manageStock=productVariation.isManagingStock();
                             }
                         } catch (JSONException e) {
                             e.printStackTrace();
                         }

                     }else {
                         stockQuantity=Integer.parseInt(product2.getStockQuantity());
                         inStock=product2.isInStock();
                         manageStock=product2.isManagingStock();
                     }


                     // If stock is not managed, an in-stock item has no upper limit. If it is
                     // managed, the quantity stops at stockQuantity.
                     if (!manageStock && inStock){
                         buyitem.setQuantity(buyitem.getQuantity()+1);
                         textView.setText(String.valueOf(buyitem.getQuantity()));
                     }else if (manageStock && inStock){

                         if (buyitem.getQuantity()>=stockQuantity){
                             String strMsg=context.getResources().getString(R.string.product_alert_count);
                             // replaceAll puts the count into every "#" placeholder in the
                             // localized message.
                             strMsg=strMsg.replaceAll("#",String.valueOf(stockQuantity));
                             ToastHelper.makeToast(context,String.format("%s",strMsg),ToastHelper.LENGTH_SHORT).show2();
                             return;
                         }else {
                             buyitem.setQuantity(buyitem.getQuantity()+1);
                             textView.setText(String.valueOf(buyitem.getQuantity()));
                         }

                     }


                     List<CartItem> li=null;
                     try {
                         li=ResponseParser.parseStats(prefs.getString3("pref_jsonbuy","null"));
                     } catch (JSONException e) {
                         e.printStackTrace();
                     }

                     JSONArray jsnbuy= new JSONArray();
                     for(CartItem bi: li){
                         // A cart line is identified by both product id and variation id, so
                         // different variations of one product are kept as separate lines.
                         if (bi.getProductId()==buyitem.getProductId() && bi.getVariationId().equals(buyitem.getVariationId())){
                             bi.setQuantity(buyitem.getQuantity());
                         }
                         jsnbuy.put(bi.toJson());
                     }

                     cartListener.onCartChanged();
                     prefs.putString2("pref_jsonbuy",jsnbuy.toString());

                 }

                 @Override
                 public void onDecreaseClick(Product product, TextView textView, ProductAdapter2 adapter, int xposition) {
                     CartItem buyitem=null;
                     try {
                         buyitem=ProductAdapter2.findBuyItem(product.getId(),context);
                     } catch (JSONException e) {
                         e.printStackTrace();
                     }

                     if (buyitem!=null){
                         // Decreasing from 1 removes the line entirely and refreshes the cell and
                         // the badge count, instead of storing a zero quantity.
                         if (buyitem.getQuantity()==1){
                             removeFromBasket(context,buyitem);
                             adapter.c(xposition);
                             updateBuyCount();
                         }else {
                             buyitem.setQuantity(buyitem.getQuantity()-1);
                             textView.setText(String.valueOf(buyitem.getQuantity()));

                             List<CartItem> li=null;
                             try {
                                 li=ResponseParser.parseStats(prefs.getString3("pref_jsonbuy","null"));
                             } catch (JSONException e) {
                                 e.printStackTrace();
                             }

                             JSONArray jsnbuy= new JSONArray();
                             for(CartItem bi: li){
                                 if (bi.getProductId()==buyitem.getProductId() && bi.getVariationId().equals(buyitem.getVariationId())){
                                     bi.setQuantity(buyitem.getQuantity());
                                 }
                                 jsnbuy.put(bi.toJson());
                             }

                             cartListener.onCartChanged();
                             prefs.putString2("pref_jsonbuy",jsnbuy.toString());
                         }
                     }
                 }

                 @Override
                 public void onAddToCartClick(Product product, ProductAdapter2 adapter2, int position) {
                     // Variable products must have a variation chosen before anything is added to
                     // the cart.
                     if (product.getType().trim().equals(Product.typeVariable)){
                         showVariationSheet(product,adapter2,position);
                     }else {
                         int stockQuantity=0;
                         // A blank stock value, or the text "null", is treated as a stock of 0.
                         if (!product.getStockQuantity().trim().equals(null) && !product.getStockQuantity().trim().equals("") && !product.getStockQuantity().trim().equals("null")){
                             stockQuantity=Integer.parseInt(product.getStockQuantity());
                         }else {
                             stockQuantity=0;
                         }

                         if (!mergeFlags(product.isInStock(),product.isManagingStock())){
                             ToastHelper.makeToast(context,context.getResources().getString(R.string.product_enoughexist),ToastHelper.LENGTH_SHORT).show2();
                             return;
                         }

                         if (!product.isPurchaseable()){
                             ToastHelper.makeToast(context,context.getResources().getString(R.string.product_purchaseable),ToastHelper.LENGTH_SHORT).show2();
                             return;
                         }

                         List<CartItem> li=null;
                         try {
                             li=ResponseParser.parseStats(prefs.getString3("pref_jsonbuy","null"));
                         } catch (JSONException e) {
                             e.printStackTrace();
                         }

                         // This is a template with quantity 0 and variation "0" (no variation).
                         // New entries add 1 to it, so they start at quantity 1.
                         CartItem buyitem=new CartItem(product.getId(),0, Double.valueOf(product.getPrice()),"0",product.getTitle());

                         boolean inbasket=false;
                         // Entries for this product that are already in the cart are incremented
                         // in place. Setting inbasket prevents adding a second line for the same
                         // product.
                         for(CartItem bi: li){
                             if (bi.getProductId()==product.getId()){
                                 if(!product.isManagingStock() && product.isInStock()){
                                     bi.setQuantity((bi.getQuantity()+1));
                                     inbasket=true;
                                 }else if(product.isManagingStock() && product.isInStock()){
                                     if (bi.getQuantity()>=stockQuantity){
                                         String strMsg=context.getResources().getString(R.string.product_alert_count);
                                         strMsg=strMsg.replaceAll("#",String.valueOf(stockQuantity));
                                         ToastHelper.makeToast(context,String.format("%s",strMsg),ToastHelper.LENGTH_SHORT).show2();
                                         return;
                                     }else {
                                         bi.setQuantity((bi.getQuantity()+1));
                                         inbasket=true;
                                     }
                                 }

                             }
                         }


                         if (!inbasket){
                             if (!product.isManagingStock() && product.isInStock()){
                                 // The product is saved locally so that later increase clicks can
                                 // reload its stock data by pid.
                                 li.add(new CartItem(buyitem.getProductId(),(buyitem.getQuantity()+1),buyitem.getPrice(),buyitem.getVariationId(),product.getTitle()));
                                 ProductStore productStore=new ProductStore(context);
                                 productStore.open();
                                 productStore.saveProduct(product);
                                 productStore.close();


                             }else if (product.isManagingStock() && product.isInStock()){
                                 // With managed stock and no units available, even the first unit
                                 // is refused, and the message shows 0.
                                 if (stockQuantity<=0){
                                     String strMsg=context.getResources().getString(R.string.product_alert_count);
                                     strMsg=strMsg.replaceAll("#",String.valueOf(0));
                                     ToastHelper.makeToast(context,String.format("%s",strMsg),ToastHelper.LENGTH_SHORT).show2();
                                     return;
                                 }else {
                                     li.add(new CartItem(buyitem.getProductId(),(buyitem.getQuantity()+1),buyitem.getPrice(),buyitem.getVariationId(),product.getTitle()));
                                     ProductStore productStore=new ProductStore(context);
                                     productStore.open();
                                     productStore.saveProduct(product);
                                     productStore.close();
                                 }

                             }
                         }

                         // The whole cart is re-serialized from the list and stored back under
                         // "pref_jsonbuy", replacing the previous value.
                         JSONArray jsnbuy=new JSONArray();
                         for(CartItem bi : li){
                             jsnbuy.put(bi.toJson());
                         }
                         prefs.putString2("pref_jsonbuy",jsnbuy.toString());

                         updateBuyCount();

                         // Refreshes only the tapped cell so its buttons reflect the new cart
                         // state.
                         adapter2.c(position);

                     }

                 }
             });
             recyclerView.setLayoutManager(new GridLayoutManager(context,getLayoutColumns()));
             // stretch the list so that all of its rows show without scrolling
             double nRow = liProduct.size();
             double nCol = getLayoutColumns();
             // The float division plus ceil counts a partly filled last row as a full row. An
             // empty list gives 0 rows and a zero-height grid.
             double height = Math.ceil((float)nRow / (float)nCol);
             ViewGroup.LayoutParams p= recyclerView.getLayoutParams();
             // The layout's existing height is treated as one row's height, and 8 px is added per
             // row, so the grid never needs to scroll inside the page. For example, 7 products in
             // 2 columns give ceil(3.5) = 4 rows, so the height becomes 4 * 8 + 4 * rowHeight.
             p.height=(int) ((height * 8) +  (height)* p.height);

             // Each loaded section's adapter is kept in adapters so it stays reachable after
             // loading.
             adapters.add(adapterProduct2);
             recyclerView.setAdapter(adapterProduct2);

         }

         @Override
         public void onError(Exception error, int altNumber) {

         }
     };

     taskProducts.start();


        containerLayout.addView(ad_product_recycer_View);


    }


    /**
     * Full-width single banner whose height is a third of the screen width. For example, 1080 px
     * wide gives 360 px.
     */
    public void addImageBanner(final MainPage section){

        View linerView = getLayoutInflater().inflate(R.layout.inflate_imageview, null);

        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        p.height=getScreenWidth()/3;
        p.setMargins(0,2,0,0);
        RelativeLayout imgLayout=(RelativeLayout)linerView.findViewById(R.id.inflate_imageview_ln);
        imgLayout.setLayoutParams(p);

        ImageView imgBig=(ImageView)linerView.findViewById(R.id.inflate_imageview_img);
        TextView txt=(TextView)linerView.findViewById(R.id.inflate_imageview_txt);

        txt.setTypeface(typeface);
        txt.setText(section.getTitle());
        // Blank titles hide the caption so no empty strip overlays the image.
        if (section.getTitle().trim().equals("")){
            txt.setVisibility(View.GONE);
        }
        imgBig.setVisibility(View.VISIBLE);

        try {
            Glide.with(context).load(Product.encodeUrl(section.getPic())).into(imgBig);

        }catch (Exception e){
            imgBig.setVisibility(View.INVISIBLE);
        }

        imgBig.setOnClickListener(new ViewClickListener(
                context
                , new ViewClickListener.OnViewClickListener() {
            @Override
            public void onViewClick(View view, MainPage main) {
                Act_Main.handleBannerClick(Act_Main2.this,main);
            }
        }, section));

        containerLayout.addView(linerView);
    }

    /**
     * Requires at least four entries, since it reads indexes 0 to 3. The block is square, with
     * height equal to the screen width.
     */
    public void addBannerFour(List<MainPage> list){

        View linerView = getLayoutInflater().inflate(R.layout.inflate_baner_fure, null);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        p.height=getScreenWidth();
        p.setMargins(0,2,0,0);
        LinearLayout lnMain=(LinearLayout) linerView.findViewById(R.id.inflate_baner_main_lnmain);
        lnMain.setLayoutParams(p);
        

        TextView txt1=(TextView)linerView.findViewById(R.id.inflate_baner_main_txt1);
        txt1.setTypeface(typeface);
        txt1.setText(list.get(0).getTitle());
        if (list.get(0).getTitle().trim().equals("")){
            txt1.setVisibility(View.GONE);
        }
        ImageView img1 = (ImageView)linerView.findViewById(R.id.inflate_baner_main_img1);
        try {
            // A failed image load is ignored, and the slot stays empty but still clickable.
            Glide.with(context).load(Product.encodeUrl(list.get(0).getPic())).into(img1);
        }catch (Exception e){}
        img1.setOnClickListener(new ViewClickListener(
                context, new ViewClickListener.OnViewClickListener() {
            @Override
            public void onViewClick(View view, MainPage main) {
                Act_Main.handleBannerClick(Act_Main2.this,main);
            }
        }, list.get(0)));

        TextView txt2=(TextView)linerView.findViewById(R.id.inflate_baner_main_txt2);
        txt2.setTypeface(typeface);
        txt2.setText(list.get(1).getTitle());
        if (list.get(1).getTitle().trim().equals("")){
            txt2.setVisibility(View.GONE);
        }

        ImageView img2 = (ImageView)linerView.findViewById(R.id.inflate_baner_main_img2);
        try {
            Glide.with(context).load(Product.encodeUrl(list.get(1).getPic())).into(img2);
        }catch (Exception e){}
        img2.setOnClickListener(new ViewClickListener(
                context, new ViewClickListener.OnViewClickListener() {
            @Override
            public void onViewClick(View view, MainPage main) {
                Act_Main.handleBannerClick(Act_Main2.this,main);
            }
        }, list.get(1)));


        TextView txt3=(TextView)linerView.findViewById(R.id.inflate_baner_main_txt3);
        txt3.setTypeface(typeface);
        txt3.setText(list.get(2).getTitle());
        if (list.get(2).getTitle().trim().equals("")){
            txt3.setVisibility(View.GONE);
        }
        ImageView img3 = (ImageView)linerView.findViewById(R.id.inflate_baner_main_img3);
        try {
            Glide.with(context).load(Product.encodeUrl(list.get(2).getPic())).into(img3);
        }catch (Exception e){}
        img3.setOnClickListener(new ViewClickListener(
                context, new ViewClickListener.OnViewClickListener() {
            @Override
            public void onViewClick(View view, MainPage main) {
                Act_Main.handleBannerClick(Act_Main2.this,main);
            }
        }, list.get(2)));


        TextView txt4=(TextView)linerView.findViewById(R.id.inflate_baner_main_txt4);
        txt4.setTypeface(typeface);
        txt4.setText(list.get(3).getTitle());
        if (list.get(3).getTitle().trim().equals("")){
            txt4.setVisibility(View.GONE);
        }
        ImageView img4 = (ImageView)linerView.findViewById(R.id.inflate_baner_main_img4);
        try {
            Glide.with(context).load(Product.encodeUrl(list.get(3).getPic())).into(img4);
        }catch (Exception e){}
        img4.setOnClickListener(new ViewClickListener(
                context, new ViewClickListener.OnViewClickListener() {
            @Override
            public void onViewClick(View view, MainPage main) {
                Act_Main.handleBannerClick(Act_Main2.this,main);
            }
        }, list.get(3)));

        containerLayout.addView(linerView);


    }


    /**
     * Requires at least two entries. Its height is half the screen width, so 1080 px gives 540 px.
     */
    public void addBannerTwo(List<MainPage> list){

        View linerView = getLayoutInflater().inflate(R.layout.inflate_baner_two, null);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        p.height=getScreenWidth()/2;
        p.setMargins(0,2,0,0);
        LinearLayout lnMain=(LinearLayout) linerView.findViewById(R.id.inflate_baner_main_lnmain);
        lnMain.setLayoutParams(p);


        TextView txt1=(TextView)linerView.findViewById(R.id.inflate_baner_main_txt1);
        txt1.setTypeface(typeface);
        txt1.setText(list.get(0).getTitle());
        if (list.get(0).getTitle().trim().equals("")){
            txt1.setVisibility(View.GONE);
        }
        ImageView img1 = (ImageView)linerView.findViewById(R.id.inflate_baner_main_img1);
        try {
            Glide.with(context).load(Product.encodeUrl(list.get(0).getPic())).into(img1);
        }catch (Exception e){}
        img1.setOnClickListener(new ViewClickListener(
                context, new ViewClickListener.OnViewClickListener() {
            @Override
            public void onViewClick(View view, MainPage main) {
                Act_Main.handleBannerClick(Act_Main2.this,main);
            }
        }, list.get(0)));

        TextView txt2=(TextView)linerView.findViewById(R.id.inflate_baner_main_txt2);
        txt2.setTypeface(typeface);
        txt2.setText(list.get(1).getTitle());
        if (list.get(1).getTitle().trim().equals("")){
            txt2.setVisibility(View.GONE);
        }
        ImageView img2 = (ImageView)linerView.findViewById(R.id.inflate_baner_main_img2);
        try {
            Glide.with(context).load(Product.encodeUrl(list.get(1).getPic())).into(img2);
        }catch (Exception e){}
        img2.setOnClickListener(new ViewClickListener(
                context, new ViewClickListener.OnViewClickListener() {
            @Override
            public void onViewClick(View view, MainPage main) {
                Act_Main.handleBannerClick(Act_Main2.this,main);
            }
        }, list.get(1)));

        containerLayout.addView(linerView);
    }

}
