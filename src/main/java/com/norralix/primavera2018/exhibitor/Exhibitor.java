/*
 * Holds one exhibitor as read from a JSON item of the server's exhibitor list, with plain getters
 * and setters for every field. The JSON constructor reads the required fields with getInt and
 * getString, so a missing key throws JSONException and no object is made. Optional keys fall back
 * to 0, "" or the field's initial value. Documents stay as the raw JSON string and become Document
 * objects only when getDocumentsArrayList is called, anew on each call. Every field is an int or a
 * String, so the whole object can be serialized.
 */
package com.norralix.primavera2018.exhibitor;

import com.norralix.primavera2018.documents.doc.Document;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An exhibitor (exhibitor table; description is stored as "desc"). Serializable: lists of exhibitors
 * travel in intent extras.
 */
public class Exhibitor implements Serializable {

    /**
     * Ids and flags are ints and texts are Strings; each starts as 0 or "", so no field here is
     * null until a setter stores one.
     */
    private int id = 0;
    private int user = 0;
    private String name = "";
    private String stand = "";
    private String web = "";
    private String mail = "";
    private String phone = "";
    private String linkedin = "";
    private String twitter = "";
    private String instagram = "";
    private String facebook = "";
    private String logo = "";
    private int hidden = 0;
    /**
     * Kept as the server's text; no method of this class splits it into ids.
     */
    private String categories = "";
    private int favorite = 0;
    /**
     * Set from the list position, not from the JSON, so it follows the order in which the server
     * sent the items.
     */
    private int sort = 0;
    private String description = "";
    private int meetings_activated = 0;
    private String video = "";
    private String video_platform = "";
    private int video_activated = 0;
    /**
     * Starts as "[]" so that, when the key is absent, getDocumentsArrayList parses an empty array
     * and returns an empty list instead of failing.
     */
    private String documents = "[]";
    private int docs_activated = 0;
    private String html = "";
    private int html_activated = 0;
    private String banner = "";
    private int banner_activated = 0;
    private int banner_height = 0;
    private int chat_activated = 0;

    /**
     * Used where fields are filled through setters; every field keeps its initial value until
     * then.
     */
    public Exhibitor() {
    }

    /**
     * Reads one item of exhibitor_get_all's results; position is its 0-based place there, and sort
     * is position + 1. id, user, name, stand, web, mail, phone, logo, the social links, hidden,
     * categories (ids as "3,12") and favorite are required. The description comes from the optional
     * content.en.desc; documents is a JSON array of {id, name, description, file, format}. The
     * showcase fields (video, html, banner and their *_activated flags) and meetings_activated are
     * optional.
     */
    public Exhibitor(JSONObject json, int position) throws JSONException {
        // The required reads come first: if any key is missing or cannot be converted,
        // JSONException leaves the constructor before the optional fields are read.
        id = json.getInt("id");
        user = json.getInt("user");
        name = json.getString("name");
        stand = json.getString("stand");
        web = json.getString("web");
        mail = json.getString("mail");
        phone = json.getString("phone");
        linkedin = json.getString("linkedin");
        twitter = json.getString("twitter");
        instagram = json.getString("instagram");
        facebook = json.getString("facebook");
        logo = json.getString("logo");
        hidden = json.getInt("hidden");
        categories = json.getString("categories");
        favorite = json.getInt("favorite");
        // Position 0 gives sort 1, and position 4 gives sort 5.
        sort = position + 1;
        // Both levels are read with optJSONObject, so a missing content or en object leaves
        // description as "" instead of throwing.
        JSONObject content = json.optJSONObject("content");
        if (content != null) {
            JSONObject en = content.optJSONObject("en");
            if (en != null) {
                // Passing the current value as the fallback keeps "" when en has no desc.
                description = en.optString("desc", description);
            }
        }
        // optInt without a fallback gives 0 for an absent key and optString gives "", so none of
        // these optional reads throws.
        meetings_activated = json.optInt("meetings_activated");
        video = json.optString("video");
        video_platform = json.optString("video_platform");
        video_activated = json.optInt("video_activated");
        // Unlike the other optional strings, this one falls back to "[]", which keeps the value
        // readable as an array.
        documents = json.optString("documents", documents);
        docs_activated = json.optInt("docs_activated");
        html = json.optString("html");
        html_activated = json.optInt("html_activated");
        banner = json.optString("banner");
        banner_activated = json.optInt("banner_activated");
        banner_height = json.optInt("banner_height");
        chat_activated = json.optInt("chat_activated");
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUser() {
        return user;
    }

    public void setUser(int user) {
        this.user = user;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStand() {
        return stand;
    }

    public void setStand(String stand) {
        this.stand = stand;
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

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public int getHidden() {
        return hidden;
    }

    public void setHidden(int hidden) {
        this.hidden = hidden;
    }

    public String getCategories() {
        return categories;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    public int getFavorite() {
        return favorite;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getMeetings_activated() {
        return meetings_activated;
    }

    public void setMeetings_activated(int meetings_activated) {
        this.meetings_activated = meetings_activated;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getVideo_platform() {
        return video_platform;
    }

    public void setVideo_platform(String video_platform) {
        this.video_platform = video_platform;
    }

    public int getVideo_activated() {
        return video_activated;
    }

    public void setVideo_activated(int video_activated) {
        this.video_activated = video_activated;
    }

    public String getDocuments() {
        return documents;
    }

    /**
     * The string is parsed each time getDocumentsArrayList runs, so a new value here shows on the
     * next call.
     */
    public void setDocuments(String documents) {
        this.documents = documents;
    }

    public int getDocs_activated() {
        return docs_activated;
    }

    public void setDocs_activated(int docs_activated) {
        this.docs_activated = docs_activated;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public int getHtml_activated() {
        return html_activated;
    }

    public void setHtml_activated(int html_activated) {
        this.html_activated = html_activated;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public int getBanner_activated() {
        return banner_activated;
    }

    public void setBanner_activated(int banner_activated) {
        this.banner_activated = banner_activated;
    }

    public int getBanner_height() {
        return banner_height;
    }

    public void setBanner_height(int banner_height) {
        this.banner_height = banner_height;
    }

    public int getChat_activated() {
        return chat_activated;
    }

    public void setChat_activated(int chat_activated) {
        this.chat_activated = chat_activated;
    }

    /**
     * The documents of the documents JSON array; empty when it holds none or cannot be read.
     */
    public ArrayList<Document> getDocumentsArrayList() {
        // A new list is built on each call; changing it does not change the documents string.
        ArrayList<Document> list = new ArrayList<>();
        try {
            // A string that is not a JSON array throws here, and the empty list is returned.
            JSONArray array = new JSONArray(documents);
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                Document doc = new Document();
                // id, name and file are required for each item; description and format use
                // optString and become "" when they are missing.
                doc.setId(json.getInt("id"));
                doc.setName(json.getString("name"));
                doc.setDesc(json.optString("description"));
                doc.setFile(json.getString("file"));
                doc.setFormat(json.optString("format"));
                // Order follows the array position, so the first item gets 1.
                doc.setOrder(i + 1);
                list.add(doc);
            }
        } catch (JSONException e) {
            // documents is not a list of documents: none are shown
        }
        // Because the try surrounds the whole loop, an item that cannot be read stops it:
        // documents added before that item are returned, and later ones are dropped.
        return list;
    }
}
