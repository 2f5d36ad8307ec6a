package com.valreria.setting.config;

import com.valreria.setting.api.RequestBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each flag keeps its default unless the payload has a non-null value for its key; only poshe
 * starts enabled.
 */
public class FeatureFlags {

    public static String KEY_PRD_FILTER="woo2app_prd_filter";
    public static String KEY_CUSTOM_CAT="woo2app_custom_cat";
    public static String KEY_PROF_ORDER="woo2app_prof_order";
    public static String KEY_PROF_REGISTER="woo2app_prof_register";
    public static String KEY_SHOPTIME="woo2app_shoptime";
    public static String KEY_GOOGLE_LOGIN="google_login";
    public static String KEY_MULTI_SUBDOMAIN="woo2app_multi_subdomain";
    public static String KEY_WALLET="woo2app_wallet";
    public static String KEY_DIS_RULEUSER="woo2app_dis_ruleuser";

    public static String KEY_USER_INVITE="woo2app_user_invite";
    public static String KEY_DOKAN="woo2app_dokan";

    public static String KEY_POSHE="woo2app_poshe";



     Boolean prdFilter=false;
     Boolean customCat=false;
     Boolean profOrder=false;
     Boolean profRegister=false;
     Boolean shopTime=false;
     Boolean googleLogin=false;
     Boolean multiSubdomain=false;
    Boolean wallet=false;
    Boolean disRuleUser=false;
    Boolean userInvite=false;
    Boolean dokan=false;

    Boolean poshe=true;


    /**
     * The input is run through RequestBuilder.xorTransform before parsing, so it must be the
     * transformed form, not plain JSON.
     */
    public FeatureFlags(String json){
        try{
            JSONObject jsonObject=new JSONObject(RequestBuilder.xorTransform(json));
            // Flags are read in this order; a non-boolean value throws and every flag after it
            // keeps its default.
            if(!jsonObject.isNull(KEY_PRD_FILTER))prdFilter=jsonObject.getBoolean(KEY_PRD_FILTER);
            if(!jsonObject.isNull(KEY_CUSTOM_CAT))customCat=jsonObject.getBoolean(KEY_CUSTOM_CAT);
            if(!jsonObject.isNull(KEY_PROF_ORDER))profOrder=jsonObject.getBoolean(KEY_PROF_ORDER);
            if(!jsonObject.isNull(KEY_PROF_REGISTER))profRegister=jsonObject.getBoolean(KEY_PROF_REGISTER);
            if(!jsonObject.isNull(KEY_SHOPTIME))shopTime=jsonObject.getBoolean(KEY_SHOPTIME);
            if(!jsonObject.isNull(KEY_GOOGLE_LOGIN))googleLogin=jsonObject.getBoolean(KEY_GOOGLE_LOGIN);
            if(!jsonObject.isNull(KEY_MULTI_SUBDOMAIN))multiSubdomain=jsonObject.getBoolean(KEY_MULTI_SUBDOMAIN);
            if(!jsonObject.isNull(KEY_WALLET))wallet=jsonObject.getBoolean(KEY_WALLET);
            if(!jsonObject.isNull(KEY_DIS_RULEUSER))disRuleUser=jsonObject.getBoolean(KEY_DIS_RULEUSER);
            if(!jsonObject.isNull(KEY_USER_INVITE))userInvite=jsonObject.getBoolean(KEY_USER_INVITE);
            if(!jsonObject.isNull(KEY_DOKAN))dokan=jsonObject.getBoolean(KEY_DOKAN);
            // An explicit false here is needed to switch this flag off, since its default is true.
            if(!jsonObject.isNull(KEY_POSHE))poshe=jsonObject.getBoolean(KEY_POSHE);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    public Boolean isCustomCategoryEnabled() { return customCat; }
    public Boolean isSubmitOrderModuleEnabled() { return profRegister; }
    public Boolean isWalletModuleEnabled() { return wallet; }
    public Boolean isInviterModuleEnabled() { return userInvite; }

    public Boolean getPrdFilter() {
        return prdFilter;
    }

    public Boolean getCustomCat() {
        return customCat;
    }

    public Boolean getProfOrder() {
        return profOrder;
    }

    public Boolean getProfRegister() {
        return profRegister;
    }

    public Boolean getShopTime() {
        return shopTime;
    }

    public Boolean getGoogleLogin() {
        return googleLogin;
    }
    public Boolean getMultiSubdomain() {
        return multiSubdomain;
    }

    public Boolean getUserInvite() {
        return userInvite;
    }

    public Boolean getWallet(){
        return wallet;
    }
    public Boolean getDisRuleUser(){
        return disRuleUser;
    }
    public Boolean getDokan(){
        return dokan;
    }
    public Boolean getPoshe(){
        return poshe;
    }
}
