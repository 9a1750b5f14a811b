/*
 * Holds one earn offer as plain fields with getters and setters, plus parseLabels, which turns a
 * JSON array into the ContactBean labels that EarnAdapter draws. discount and status can be set
 * but have no getters here.
 */
package com.dalsalor.offerwall.money;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.dalsalor.offerwall.bean.ContactBean;

public class EarnItem {
    private String id;
    private String logoUrl;
    private String title;
    private int discount;
    private int ratio;
    private int status;
    private String price;
    private int type;
    private List<ContactBean> labels;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public int getRatio() {
        return ratio;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * A non-empty array replaces any earlier list; a null or empty one leaves it as it was, so a
     * fresh item keeps null, which EarnAdapter treats as no labels. Entries that are not JSON
     * objects are skipped, so the list can be shorter than the array. Keys map onto reused
     * ContactBean fields: tag_id to phone, name to email, color to address. optString returns an
     * empty string for a missing key.
     */
    public void parseLabels(JSONArray array) {
        if (array != null && array.length() > 0) {
            labels = new ArrayList<>(array.length());
            for (int i=0;i<array.length();i++) {
                JSONObject obj = array.optJSONObject(i);
                if (obj != null) {
                    ContactBean label = new ContactBean();
                    label.setPhone(obj.optString("tag_id"));
                    label.setEmail(obj.optString("name"));
                    label.setAddress(obj.optString("color"));
                    labels.add(label);
                }
            }
        }
    }

    public List<ContactBean> getLabels() {
        return labels;
    }
}
