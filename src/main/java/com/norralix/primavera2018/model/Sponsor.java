/*
 * Holds one sponsor record, built either empty through the no-argument constructor and setters, or
 * from one JSON object of the server's list. The JSON constructor reads nearly every field with
 * required getters, so a missing key throws JSONException and no partly filled sponsor comes back.
 * Only the description is optional, and it keeps its empty default when absent. The sort value is
 * derived from the item's place in the list, not from the JSON.
 */
package com.norralix.primavera2018.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A sponsor of the event, one row of the sponsor table. Serializable: lists of sponsors travel in
 * intents.
 */
public class Sponsor implements Serializable {

    private int id = 0;
    /**
     * hidden, category, favorite and exhibitor are ints copied straight from JSON; this class
     * gives them no meaning and checks no range.
     */
    private int hidden = 0;
    private int category = 0;
    private int favorite = 0;
    private int exhibitor = 0;
    private int sort = 0;
    private String name = "";
    private String web = "";
    private String mail = "";
    private String phone = "";
    private String linkedin = "";
    private String twitter = "";
    private String instagram = "";
    private String facebook = "";
    private String youtube = "";
    private String logo = "";
    private String description = "";

    /**
     * Leaves every field at its default, for callers that fill the sponsor through setters.
     */
    public Sponsor() {
    }

    /**
     * Reads one item of sponsor_get_all's results; position is its index there, and the sort
     * order is position + 1. The description is the "en" text of the optional "content".
     */
    public Sponsor(JSONObject json, int position) throws JSONException {
        // getInt and getString throw JSONException when the key is missing, and getInt also throws
        // when the value cannot be read as a number; each of these keys must therefore be present.
        id = json.getInt("id");
        name = json.getString("name");
        web = json.getString("web");
        mail = json.getString("mail");
        phone = json.getString("phone");
        linkedin = json.getString("linkedin");
        twitter = json.getString("twitter");
        instagram = json.getString("instagram");
        facebook = json.getString("facebook");
        youtube = json.getString("youtube");
        logo = json.getString("logo");
        hidden = json.getInt("hidden");
        category = json.getInt("category");
        favorite = json.getInt("favorite");
        exhibitor = json.getInt("exhibitor");
        // Example: the third item, at position 2, gets sort 3, so a list read in order numbers its
        // sponsors from 1 with no 0.
        sort = position + 1;
        // optJSONObject returns null for a missing or non-object value, so each level is checked
        // before going deeper; a missing level leaves the description empty.
        JSONObject content = json.optJSONObject("content");
        if (content != null) {
            JSONObject en = content.optJSONObject("en");
            if (en != null) {
                // If "en" has no "desc", optString returns the fallback, which is still the empty
                // default at this point.
                description = en.optString("desc", description);
            }
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getHidden() {
        return hidden;
    }

    public void setHidden(int hidden) {
        this.hidden = hidden;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getFavorite() {
        return favorite;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public int getExhibitor() {
        return exhibitor;
    }

    public void setExhibitor(int exhibitor) {
        this.exhibitor = exhibitor;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWeb() {
        return web;
    }

    public void setWeb(String web) {
        this.web = web;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getLinkedin() {
        return linkedin;
    }

    public void setLinkedin(String linkedin) {
        this.linkedin = linkedin;
    }

    public String getTwitter() {
        return twitter;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public String getInstagram() {
        return instagram;
    }

    public void setInstagram(String instagram) {
        this.instagram = instagram;
    }

    public String getFacebook() {
        return facebook;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public String getYoutube() {
        return youtube;
    }

    public void setYoutube(String youtube) {
        this.youtube = youtube;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
