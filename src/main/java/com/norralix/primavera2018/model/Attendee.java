/*
 * Holds one attendee's flags, counters and profile texts, plus a JSON string of dynamic field
 * values. Each Context-taking getter passes a ref and the stored text to getDynamic. getDynamic
 * walks the event's field definitions from DynamicFieldsSingleton, uses getFieldValue to find the
 * attendee's value for each definition with that ref, and falls back to the stored text.
 * getAtProfile, getMain, getNotMain and getMultichoice combine the same definitions with the
 * attendee's values to label values and pick colours. Each getFieldValue call parses the fields
 * string afresh, so nothing is cached between calls.
 */
package com.norralix.primavera2018.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.norralix.primavera2018.DynamicJoin.Join;
import com.norralix.primavera2018.DynamicJoin.JoinMain;
import com.norralix.primavera2018.DynamicJoin.JoinOption;
import com.norralix.primavera2018.singleton.DynamicFieldsSingleton;
import com.norralix.primavera2018.singleton.GsonSingleton;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An attendee of the event, one row of the attendee table. Serializable (lists travel in intents)
 * and stored as JSON by Gson; two attendees are equal when their ids are.
 *
 * The profile texts have two getters: the plain one gives the stored value, the one taking a
 * Context gives the attendee's value of the dynamic field whose ref names it ("name",
 * "last_name", "img", ...) when that value is not empty, else the stored one.
 */
public class Attendee implements Serializable {

    /**
     * The only field equals and hashCode look at. With the default 0, any two attendees built
     * without an id are equal.
     */
    private int id = 0;
    private int vip = 0;
    private int sponsor = 0;
    private int speaker = 0;
    private int exhibitor = 0;
    private int isOrganizer = 0;
    private int favorite = 0;
    private int networking = 0;
    private int role = 0;
    private int score = 0;
    private int order = 0;
    private int orden = 0;
    private int sponsor_category = 0;
    private int perms_leads = 0;
    private int num_att = 0;
    private int user_exhibitor = 0;
    private int register_validated = 0;
    private int status = 0;
    private int deactivated = 0;
    // 1-to-1 meeting host data (mm_get_hosts)
    private int me = 0;
    private int available = 0;
    private int complete = 0;
    private int num_meetings_max = 0;
    private int num_meetings_used = 0;
    // Unread chat messages, counted by the chat list; not stored
    private int noRead = 0;
    /**
     * The stored profile texts default to "". The Context getters return them when no dynamic
     * value replaces them.
     */
    private String name = "";
    private String lastname = "";
    private String position = "";
    private String company = "";
    private String img = "";
    private String description = "";
    private String web = "";
    private String linkedin = "";
    private String twitter = "";
    private String facebook = "";
    private String instagram = "";
    private String youtube = "";
    private String behance = "";
    private String soundCloud = "";
    private String contactmail = "";
    private String stand = "";
    private String phone = "";
    private String note = "";
    // Subrole ids as "[1,2]"
    private String subroles = "";
    // The attendee's dynamic field values, a Gson list of Join (id, value)
    private String fields = "";
    private String name_search = "";
    private String last_name_search = "";
    private String position_search = "";
    private String company_search = "";

    /**
     * The attendee's dynamic field values (only id and value are set); empty if there are none.
     */
    public ArrayList<Join> getJoinArrayList() {
        ArrayList<Join> joins = null;
        // Null or empty fields skip parsing and yield an empty list.
        if (fields != null && !fields.isEmpty()) {
            // The TypeToken keeps the element type Join, so Gson builds Join objects.
            joins = GsonSingleton.getInstance().fromJson(fields, new TypeToken<ArrayList<Join>>() {
            }.getType());
        }
        // Covers a parse that returns null as well as the skipped case, so callers always get a
        // list.
        return joins != null ? joins : new ArrayList<Join>();
    }

    /** The event's dynamic fields, never null. */
    private static ArrayList<Join> getDefinitions(Context context) {
        // A null from the singleton is replaced by an empty list, so every loop over definitions
        // simply runs zero times.
        ArrayList<Join> definitions = DynamicFieldsSingleton.getInstance(context);
        return definitions != null ? definitions : new ArrayList<Join>();
    }

    /** The attendee's value of the dynamic field with this id, or null if there is none. */
    private String getFieldValue(int idField) {
        // The first entry with the id wins, and a later duplicate is never read. The returned
        // value may be an empty string, which callers check for separately from null.
        for (Join field : getJoinArrayList()) {
            if (field.getId() == idField) {
                return field.getValue();
            }
        }
        return null;
    }

    /** The non-empty value of the dynamic field with this ref, else the given stored value. */
    private String getDynamic(Context context, String ref, String stored) {
        // Example: a definition with ref "name" and id 7, plus fields [{"id":7,"value":"Ana"}],
        // gives "Ana". With value "" the loop goes on and, finding no other match, returns the
        // stored name.
        for (Join definition : getDefinitions(context)) {
            // ref is one of the literals below and never null, so a definition without a ref
            // simply does not match.
            if (ref.equals(definition.getRef())) {
                String value = getFieldValue(definition.getId());
                // An empty value does not end the search; a later definition with the same ref may
                // still supply one.
                if (value != null && !value.isEmpty()) {
                    return value;
                }
            }
        }
        // Also reached when the event has no definitions at all, so without dynamic fields the
        // stored text is returned.
        return stored;
    }

    /**
     * Gives "" only when both the dynamic and the stored name are empty; RankingAdapter treats
     * that as a deleted user.
     */
    public String getName(Context context) {
        return getDynamic(context, "name", name);
    }

    public String getLastName(Context context) {
        return getDynamic(context, "last_name", lastname);
    }

    public String getPosition(Context context) {
        return getDynamic(context, "position", position);
    }

    public String getCompany(Context context) {
        return getDynamic(context, "company", company);
    }

    /**
     * An empty result means no photo, and the chat and ranking adapters then show an initial
     * instead.
     */
    public String getImg(Context context) {
        return getDynamic(context, "img", img);
    }

    public String getDescription(Context context) {
        return getDynamic(context, "description", description);
    }

    public String getWeb(Context context) {
        return getDynamic(context, "web", web);
    }

    public String getLinkedin(Context context) {
        return getDynamic(context, "linkedin", linkedin);
    }

    public String getTwitter(Context context) {
        return getDynamic(context, "twitter", twitter);
    }

    public String getFacebook(Context context) {
        return getDynamic(context, "facebook", facebook);
    }

    public String getInstagram(Context context) {
        return getDynamic(context, "instagram", instagram);
    }

    public String getYoutube(Context context) {
        return getDynamic(context, "youtube", youtube);
    }

    public String getBehance(Context context) {
        return getDynamic(context, "behance", behance);
    }

    /**
     * The ref is all lower case, unlike the field name soundCloud.
     */
    public String getSoundCloud(Context context) {
        return getDynamic(context, "soundcloud", soundCloud);
    }

    public String getContactmail(Context context) {
        return getDynamic(context, "contactmail", contactmail);
    }

    /**
     * The dynamic fields shown on the profile (at_profile = 1) that this attendee has a value for,
     * each carrying that value.
     */
    public ArrayList<Join> getAtProfile(Context context) {
        // The result follows the order of the definitions, not the order of the attendee's values.
        ArrayList<Join> list = new ArrayList<>();
        for (Join definition : getDefinitions(context)) {
            String value = getFieldValue(definition.getId());
            // Both conditions must hold: the field is marked for the profile, and the attendee has
            // a non-empty value for it.
            if (definition.getAt_profile() == 1 && value != null && !value.isEmpty()) {
                // A new Join carries the value, so setValue is never called on the definition
                // objects from the singleton.
                Join join = new Join();
                join.setId(definition.getId());
                join.setTitle(definition.getTitle());
                join.setType(definition.getType());
                join.setRef(definition.getRef());
                join.setJoinOptions(definition.getJoinOptions());
                join.setValue(value);
                list.add(join);
            }
        }
        return list;
    }

    /**
     * The value of the main dynamic field (is_main = 1) as getNotMain gives it, or null if the
     * event has no main field or the attendee no value for it.
     */
    public JoinMain getMain(Context context) {
        for (Join definition : getDefinitions(context)) {
            // Only the first definition with is_main 1 is used, even if the attendee has no value
            // for it and another main field exists.
            if (definition.getIs_main() == 1) {
                return getNotMain(context, definition.getId());
            }
        }
        return null;
    }

    /**
     * The attendee's value of the dynamic field idField, or null if there is none. Option ids in
     * the comma-separated value are replaced by the option names; the colour is that of the
     * first option named ("" if none).
     */
    public JoinMain getNotMain(Context context, int idField) {
        // Only a missing value returns null; an empty value still goes through the option lookup
        // below.
        String value = getFieldValue(idField);
        if (value == null) {
            return null;
        }
        // If several definitions share idField, the last one wins, because the loop does not stop
        // at a match.
        Join definition = new Join();
        for (Join join : getDefinitions(context)) {
            if (join.getId() == idField) {
                definition = join;
            }
        }
        String color = "";
        // Limit -1 keeps trailing empty parts, so "3,5," splits into three parts and the join
        // below restores the final comma.
        String[] parts = value.split(",", -1);
        for (int i = 0; i < parts.length; i++) {
            for (JoinOption option : definition.getJoinOptions()) {
                // Parts are compared after trimming. Example: value "3, 5", with option 3 named
                // Red (colour c3) and option 5 named Blue, gives "Red,Blue" and colour c3. A part
                // that matches no option keeps its original text, spaces included.
                if (parts[i].trim().equals(String.valueOf(option.getId()))) {
                    // Only the first matched part, in value order, sets the colour.
                    if (color.isEmpty()) {
                        color = option.getColor();
                    }
                    parts[i] = option.getValue();
                }
            }
        }
        // Parts are rejoined with a bare comma, so the spaces around replaced ids are lost.
        return new JoinMain(TextUtils.join(",", parts), color);
    }

    /** The name and colour of option idOption of the dynamic field idField ("" if not found). */
    public JoinMain getMultichoice(Context context, int idField, int idOption) {
        // Returns at the first matching field and option.
        for (Join definition : getDefinitions(context)) {
            if (definition.getId() == idField) {
                for (JoinOption option : definition.getJoinOptions()) {
                    if (option.getId() == idOption) {
                        return new JoinMain(option.getValue(), option.getColor());
                    }
                }
            }
        }
        // An unknown field or option gives two empty strings rather than null, so callers can show
        // or compare the result without a null check.
        return new JoinMain("", "");
    }

    public int getNoRead() {
        return noRead;
    }

    /**
     * This is how the chat list's count reaches ChatAdapter, which shows a badge only for values
     * above 0.
     */
    public void setNoRead(int noRead) {
        this.noRead = noRead;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public int getSponsor() {
        return sponsor;
    }

    public void setSponsor(int sponsor) {
        this.sponsor = sponsor;
    }

    public int getSpeaker() {
        return speaker;
    }

    public void setSpeaker(int speaker) {
        this.speaker = speaker;
    }

    public int getExhibitor() {
        return exhibitor;
    }

    public void setExhibitor(int exhibitor) {
        this.exhibitor = exhibitor;
    }

    public int getIsOrganizer() {
        return isOrganizer;
    }

    public void setIsOrganizer(int isOrganizer) {
        this.isOrganizer = isOrganizer;
    }

    public int getFavorite() {
        return favorite;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public int getNetworking() {
        return networking;
    }

    public void setNetworking(int networking) {
        this.networking = networking;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getOrden() {
        return orden;
    }

    public void setOrden(int orden) {
        this.orden = orden;
    }

    public int getSponsor_category() {
        return sponsor_category;
    }

    public void setSponsor_category(int sponsor_category) {
        this.sponsor_category = sponsor_category;
    }

    public int getPerms_leads() {
        return perms_leads;
    }

    public void setPerms_leads(int perms_leads) {
        this.perms_leads = perms_leads;
    }

    public int getNum_att() {
        return num_att;
    }

    public void setNum_att(int num_att) {
        this.num_att = num_att;
    }

    public int getUser_exhibitor() {
        return user_exhibitor;
    }

    public void setUser_exhibitor(int user_exhibitor) {
        this.user_exhibitor = user_exhibitor;
    }

    public int getRegister_validated() {
        return register_validated;
    }

    public void setRegister_validated(int register_validated) {
        this.register_validated = register_validated;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getDeactivated() {
        return deactivated;
    }

    public void setDeactivated(int deactivated) {
        this.deactivated = deactivated;
    }

    public int getMe() {
        return me;
    }

    public void setMe(int me) {
        this.me = me;
    }

    public int getAvailable() {
        return available;
    }

    public void setAvailable(int available) {
        this.available = available;
    }

    public int getComplete() {
        return complete;
    }

    public void setComplete(int complete) {
        this.complete = complete;
    }

    public int getNum_meetings_max() {
        return num_meetings_max;
    }

    public void setNum_meetings_max(int num_meetings_max) {
        this.num_meetings_max = num_meetings_max;
    }

    public int getNum_meetings_used() {
        return num_meetings_used;
    }

    public void setNum_meetings_used(int num_meetings_used) {
        this.num_meetings_used = num_meetings_used;
    }

    /**
     * Returns the stored column only; screens that must honour dynamic fields call
     * getName(Context).
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getWeb() {
        return web;
    }

    public void setWeb(String web) {
        this.web = web;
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

    public String getFacebook() {
        return facebook;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public String getInstagram() {
        return instagram;
    }

    public void setInstagram(String instagram) {
        this.instagram = instagram;
    }

    public String getYoutube() {
        return youtube;
    }

    public void setYoutube(String youtube) {
        this.youtube = youtube;
    }

    public String getBehance() {
        return behance;
    }

    public void setBehance(String behance) {
        this.behance = behance;
    }

    public String getSoundCloud() {
        return soundCloud;
    }

    public void setSoundCloud(String soundCloud) {
        this.soundCloud = soundCloud;
    }

    public String getContactmail() {
        return contactmail;
    }

    public void setContactmail(String contactmail) {
        this.contactmail = contactmail;
    }

    public String getStand() {
        return stand;
    }

    public void setStand(String stand) {
        this.stand = stand;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getSubroles() {
        return subroles;
    }

    public void setSubroles(String subroles) {
        this.subroles = subroles;
    }

    public String getFields() {
        return fields;
    }

    public void setFields(String fields) {
        this.fields = fields;
    }

    public String getName_search() {
        return name_search;
    }

    public void setName_search(String name_search) {
        this.name_search = name_search;
    }

    public String getLast_name_search() {
        return last_name_search;
    }

    public void setLast_name_search(String last_name_search) {
        this.last_name_search = last_name_search;
    }

    public String getPosition_search() {
        return position_search;
    }

    public void setPosition_search(String position_search) {
        this.position_search = position_search;
    }

    public String getCompany_search() {
        return company_search;
    }

    public void setCompany_search(String company_search) {
        this.company_search = company_search;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null and for other types, so those are never equal; subclasses
        // with the same id are.
        return o instanceof Attendee && ((Attendee) o).id == id;
    }

    @Override
    public int hashCode() {
        // Returning the id keeps hashCode consistent with equals, so hash sets and maps treat
        // attendees with the same id as one key.
        return id;
    }
}
