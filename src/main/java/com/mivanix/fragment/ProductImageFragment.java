/*
 * Shows one product image. Its URL, title, click type, value, full image list, layout id and
 * gallery position all travel in the fragment arguments. onCreateView loads the image with Picasso
 * and falls back to a default image URL from stored settings. A tap on the image either opens
 * Act_Pgallery at this image's position when the type is 0, or otherwise passes a MainPage built
 * from the arguments to Act_Main.handleBannerClick.
 */
package com.mivanix.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mivanix.WCommerce.Act_Main;
import com.mivanix.WCommerce.Act_Pgallery;
import com.mivanix.aftab8.R;
import com.valreria.setting.config.AppSettings;
import com.valreria.setting.model.MainPage;
import com.valreria.setting.model.Product;
import com.valreria.setting.model.ProductCell;
import com.valreria.setting.pref.AppPreferences;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class ProductImageFragment extends Fragment {

    /**
     * Values go into the argument Bundle, so a fragment recreated by the system reads the same
     * data back. Note that sl_url is stored under the key "sl_pic".
     */
    public static ProductImageFragment newInstance(String sl_title, String sl_url, int sl_type, String sl_value, List<String> multiImages, int res, int pos) {
        ProductImageFragment productImageFragment = new ProductImageFragment();
        Bundle args = new Bundle();
        args.putString("sl_title", sl_title);
        args.putString("sl_pic", sl_url);
        args.putInt("sl_type", sl_type);
        args.putString("sl_value", sl_value);
        // multiImages has to be an ArrayList, since this cast throws ClassCastException for any
        // other List.
        args.putStringArrayList("imgs", (ArrayList<String>) multiImages);
        args.putInt("res", res);
        args.putInt("pos", pos);
        productImageFragment.setArguments(args);
        return productImageFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout comes from the caller and must contain an ImageView with id iv_icon.
        View view = inflater.inflate(getArguments().getInt("res"), container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_icon);
        AppPreferences pref = new AppPreferences(view.getContext());
        // Parsed on every view creation, solely to supply the fallback image URL.
        AppSettings setting = new AppSettings(pref.getString3("pref_jsonsetting", ""));
        try {
            // Only an exception thrown during this call reaches the catch below.
            Picasso.with(view.getContext())
                    .load(Product.encodeUrl(getArguments().getString("sl_pic")))
                    .into(imageView);
        } catch (Exception error) {
            try {
                // Loads the default_product_images URL at width 300, with height 0 so Picasso
                // keeps the aspect ratio.
                Picasso.with(view.getContext())
                        .load(setting.getStringSetting("default_product_images", ""))
                        .resize(300, 0).into(imageView);
            } catch (Exception error1) {
                // INVISIBLE hides the image but keeps its layout space.
                imageView.setVisibility(View.INVISIBLE);
            }
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilt from the arguments on each tap, so it reflects exactly what newInstance
                // stored.
                ProductCell data = new ProductCell(getArguments().getString("sl_title"),
                        getArguments().getString("sl_pic"),
                        getArguments().getInt("sl_type"),
                        getArguments().getString("sl_value"));

                // Type 0 means open the gallery; every other type is handed to the banner handler.
                if (data.getType() == 0) {
                    Intent i = new Intent(v.getContext(), Act_Pgallery.class);
                    i.putStringArrayListExtra("images", getArguments().getStringArrayList("imgs"));
                    i.putExtra("title", getArguments().getString("sl_title"));
                    // Lets the gallery open at the tapped image.
                    i.putExtra(Act_Pgallery.POS_IMG_KEY, getArguments().getInt("pos"));

                    startActivity(i);
                } else {
                    // The type is widened to long for MainPage; the remaining fields are empty
                    // strings or 0.
                    Act_Main.handleBannerClick(getContext(), new MainPage(data.getTitle(), "", data.getValue(), (long) data.getType(), "", 0, ""));
                }
            }
        });
        return view;
    }
}
