/*
 * Reports an item action by position with its payment and shipping methods.
 */
package com.valreria.setting.listener;

import com.valreria.setting.config.PaymentMethod;
import com.valreria.setting.config.ShippingMethod;

public interface ItemActionListener {
    void onItemAction(int position, PaymentMethod paymentmethod, ShippingMethod shippingmethod);
}
