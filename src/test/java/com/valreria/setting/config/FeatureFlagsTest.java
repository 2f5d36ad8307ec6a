/*
 * Checks that FeatureFlags parses the module switch string in the transformed form that
 * RequestBuilder.xorTransform produces. Flags missing from the string take per-flag defaults:
 * customCat reads false, while poshe reads true.
 */
package com.valreria.setting.config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valreria.setting.api.RequestBuilder;

import org.junit.Test;

public class FeatureFlagsTest {

    @Test
    public void readsTheModuleStringInItsTransformedForm() {
        FeatureFlags flags = new FeatureFlags(RequestBuilder.xorTransform(
                "{\"woo2app_wallet\":true,\"woo2app_prd_filter\":true,\"woo2app_poshe\":false}"));
        assertTrue(flags.getWallet());
        assertTrue(flags.getPrdFilter());
        assertFalse(flags.getPoshe());
        assertFalse(flags.getCustomCat());
    }

    @Test
    public void aNonBooleanValueLeavesTheLaterFlagsAtTheirDefaults() {
        FeatureFlags flags = new FeatureFlags(RequestBuilder.xorTransform(
                "{\"woo2app_prd_filter\":true,\"woo2app_shoptime\":\"x\",\"woo2app_wallet\":true}"));
        assertTrue(flags.getPrdFilter());
        // The string value for shoptime stops parsing. Wallet is set true after it, yet still
        // reads false.
        assertFalse(flags.getShopTime());
        assertFalse(flags.getWallet());
        // Poshe is never set here and still reads true, so its default differs from wallet's.
        assertTrue(flags.getPoshe());
    }
}
