/*
 * Shows cart items in a RecyclerView, one row per CartItem with its name, formatted price and
 * quantity. Typeface and preferences are static fields set by the constructor and read in
 * ProductDetailHolder's constructor. The adapter must therefore be built before any holder, and
 * the latest adapter's values apply to holders created later. The context, by contrast, belongs to
 * each instance and is used for inflation and price formatting.
 */
package com.mivanix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivanix.aftab8.R;
import com.valreria.setting.model.CartItem;
import com.valreria.setting.pref.AppPreferences;

import java.util.List;

public class ProductDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    
    private List<CartItem> items;
    Context context;
    int layoutId;
    static Typeface typeface;
    static AppPreferences styleHelper;

    public ProductDetailAdapter(Context context, int layout,
                                List<CartItem> items) {
        this.items = items;
        this.context = context;
        this.layoutId = layout;
        typeface=AppPreferences.getAppTypeface(context);
        styleHelper = new AppPreferences(context);
    }

    /**
     * The view type argument is unused, so all rows inflate layoutId.
     */
    public ProductDetailHolder createHolder(
            ViewGroup parent,int i) {

        View v = LayoutInflater.from(context).inflate(layoutId, parent,
                false);
        return new ProductDetailHolder(v);
    }

    public void bindView(final ProductDetailHolder holder, int position) {
       
        holder.nameText.setText(String.valueOf(items.get(position).getName()));
        // The price goes through ProductAdapter.formatPrice with this adapter's context rather
        // than being shown raw.
        holder.priceText.setText(ProductAdapter.formatPrice(items.get(position).getPrice(),context));

        // If the quantity is numeric, passing it straight to setText(int) would be read as a
        // string resource id, so String.valueOf converts it first.
        holder.countText.setText(String.valueOf(items.get(position).getQuantity()));
      
        
    }
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
  
    @Override
    public int getItemCount() {
        return items.size();
    }
   

    
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		bindView((ProductDetailHolder)viewHolder,position);
		
	}
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		return createHolder(viewGroup,i);
	}
	public static class ProductDetailHolder extends RecyclerView.ViewHolder {
        TextView nameText ,priceText,countText;
        

        ProductDetailHolder(View itemView) {
            super(itemView);
           
            nameText = (TextView) itemView
                    .findViewById(R.id.cell_item_detail_txt_nameproduct);
            nameText.setTypeface(typeface);
            // COLOR_DETAILO_PAYITEM_TEXT is read three times, once per field, each with the
            // fallback 000000 that becomes #000000, opaque black. The color is fixed when the
            // holder is built, so a changed preference shows only on rows inflated afterwards.
            // Color.parseColor throws on text it cannot parse, which would make holder creation
            // fail.
            nameText.setTextColor(Color.parseColor("#" +
                    styleHelper.getString3("COLOR_DETAILO_PAYITEM_TEXT", "000000")));


            priceText = (TextView) itemView
                    .findViewById(R.id.cell_item_detail_txt_price);
            priceText.setTypeface(typeface);
            priceText.setTextColor(Color.parseColor("#" +
                    styleHelper.getString3("COLOR_DETAILO_PAYITEM_TEXT", "000000")));

            countText = (TextView) itemView
                    .findViewById(R.id.cell_item_detail_txt_count);
            countText.setTypeface(typeface);
            countText.setTextColor(Color.parseColor("#" +
                    styleHelper.getString3("COLOR_DETAILO_PAYITEM_TEXT", "000000")));

        }
    }
}
