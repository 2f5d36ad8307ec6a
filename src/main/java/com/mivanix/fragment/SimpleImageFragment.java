/*
 * A variant of the product image page that loads with Glide. It has no fallback image and sends no
 * start position to the gallery. Arguments are stored by newInstance and read back on each view
 * creation and each tap.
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

import com.bumptech.glide.Glide;
import com.mivanix.WCommerce.Act_Main;
import com.mivanix.WCommerce.Act_Pgallery;
import com.mivanix.aftab8.R;
import com.valreria.setting.model.MainPage;
import com.valreria.setting.model.Product;
import com.valreria.setting.model.ProductCell;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class SimpleImageFragment extends Fragment {

    /**
     * The URL comes before the title here, the reverse of ProductImageFragment.newInstance.
     * Swapping them stores the title as the image address.
     */
    public static SimpleImageFragment newInstance(String sl_url, String sl_title, int sl_type, String sl_value, List<String> multiImages, int res) {
        SimpleImageFragment productImageFragment = new SimpleImageFragment();
        Bundle args = new Bundle();
        args.putString("sl_title", sl_title);
        args.putString("sl_pic", sl_url);
        args.putInt("sl_type", sl_type);
        args.putString("sl_value", sl_value);
        args.putStringArrayList("imgs", (ArrayList<String>) multiImages);
        args.putInt("res", res);
        productImageFragment.setArguments(args);
        return productImageFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getArguments().getInt("res"), container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_icon);
        // Any exception here is swallowed, leaving the ImageView empty but still clickable.
        try {
            Glide.with(view.getContext())
                    .load(Product.encodeUrl(getArguments().getString("sl_pic"))).into(imageView);
        } catch (Exception error) {

        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ProductCell data = new ProductCell(getArguments().getString("sl_title"),
                        getArguments().getString("sl_pic"),
                        getArguments().getInt("sl_type"),
                        getArguments().getString("sl_value"));

                // Type 0 opens the gallery; any other type is routed through
                // Act_Main.handleBannerClick.
                if (data.getType() == 0) {
                    Intent i = new Intent(v.getContext(), Act_Pgallery.class);
                    i.putStringArrayListExtra("images", getArguments().getStringArrayList("imgs"));
                    i.putExtra("title", getArguments().getString("sl_title"));
                    // Only the image list and title are sent; unlike ProductImageFragment, no
                    // position extra is added.
                    startActivity(i);
                } else {
                    // Builds the MainPage the same way as ProductImageFragment, from title, value
                    // and the type widened to long.
                    Act_Main.handleBannerClick(getContext(), new MainPage(data.getTitle(), "", data.getValue(), (long) data.getType(), "", 0, ""));
                }
            }
        });

        return view;
    }
}
