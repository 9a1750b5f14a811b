package com.dalsalor.offerwall;

import com.dalsalor.offerwall.bean.CategoryBean;
import com.dalsalor.offerwall.bean.RomBean;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The app's configuration from the session's "infoConfig" object. SplashActivity parses it on
 * every start before the app is ready, so it lives in memory only.
 */
public class AppConfig {

    private static final AppConfig instance = new AppConfig();

    private JSONObject config = new JSONObject();
    private List<CategoryBean> categories;
    private List<RomBean> specialRoms = new ArrayList<>();

    public static AppConfig getInstance() {
        return instance;
    }

    /**
     * Keeps the object for the getters and reads its two lists (keys in snake case, e.g.
     * rom_name); a missing list reads as no categories and no special ROMs.
     */
    public void parse(JSONObject json) {
        config = json;
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        categories = gson.fromJson(String.valueOf(json.optJSONArray("categories")), new TypeToken<List<CategoryBean>>() {
        }.getType());
        List<RomBean> roms = gson.fromJson(String.valueOf(json.optJSONArray("special_roms")), new TypeToken<List<RomBean>>() {
        }.getType());
        specialRoms = roms != null ? roms : new ArrayList<RomBean>();
    }

    /**
     * True while the app is under review: the live tab, the version check and the new-user
     * extras are left out.
     */
    public boolean isVerified() {
        return config.optInt("is_verified") == 1;
    }

    public boolean isLiveHidden() {
        return config.optInt("live_hidden") == 1;
    }

    public boolean isRedPacketEnabled() {
        return config.optInt("red_packet_enabled") == 1;
    }

    /**
     * Smallest Alipay cash-out in yuan.
     */
    public int getAliCashApplyMin() {
        return config.optInt("ali_cash_apply_min", 20);
    }

    /**
     * Smallest WeChat cash-out in yuan.
     */
    public int getWxCashApplyMin() {
        return config.optInt("wx_cash_apply_min", 10);
    }

    /**
     * Each category's "name" is the id its task list asks for, its "icon" the tab title.
     */
    public List<CategoryBean> getCategories() {
        return categories;
    }

    /**
     * ROMs (model part and Android release part) on which a task app is not opened for the user.
     */
    public List<RomBean> getSpecialRoms() {
        return specialRoms;
    }

    public String getCustomerServiceUrl() {
        return config.optString("customer_service_url");
    }

    public String getCustomerServiceWebUrl() {
        return config.optString("customer_service_web_url");
    }

    public String getInviteHelp() {
        return config.optString("invite_help");
    }

    public String getAboutLevel() {
        return config.optString("about_level");
    }

    public String getAnchorListUrl() {
        return config.optString("anchor_list_url");
    }

    public String getLiveChatHost() {
        return config.optString("live_chat_host");
    }

    public String getSpreadAppName() {
        return config.optString("spread_app_name");
    }

    public String getSpreadAppPackage() {
        return config.optString("spread_app_package");
    }

    public String getSpreadAppUrl() {
        return config.optString("spread_app_url");
    }
}
