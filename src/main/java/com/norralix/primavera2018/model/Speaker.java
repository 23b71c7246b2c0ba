/*
 * Holds one speaker record as plain mutable fields with getters and setters and no logic of its
 * own. Every field starts at 0 or the empty string, so a freshly built speaker reads as blank
 * rather than null until a setter stores something else. Being Serializable, the whole object,
 * including every String field, is written out when it is put in an intent.
 */
package com.norralix.primavera2018.model;

import java.io.Serializable;

/**
 * A speaker of the event (e_speaker_get_event), one row of the speaker table. Serializable: lists
 * of speakers travel in intents.
 */
public class Speaker implements Serializable {

    /**
     * Starts at 0 until setId stores the row's id; nothing here checks for duplicates or range.
     */
    private int id = 0;
    /**
     * Only a stored number: this class does no ordering, so any list order comes from whoever
     * reads these values.
     */
    private int sort = 0;
    private int user = 0;
    /**
     * Kept as an int rather than a boolean, so callers compare numeric values; no range is
     * enforced here.
     */
    private int favorite = 0;
    /**
     * First name and last name are stored apart, so any full-name display must join them itself.
     */
    private String name = "";
    private String lastname = "";
    private String position = "";
    private String company = "";
    /**
     * Kept exactly as given; no URL or path check is done here.
     */
    private String image = "";
    private String description = "";
    /**
     * The web, social and contact fields are free strings with no format check; for a new object,
     * the empty string is the only "absent" value.
     */
    private String web = "";
    private String linkedin = "";
    private String twitter = "";
    private String facebook = "";
    private String email = "";
    private String instagram = "";
    private String city = "";
    private String country = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getUser() {
        return user;
    }

    public void setUser(int user) {
        this.user = user;
    }

    public int getFavorite() {
        return favorite;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public String getName() {
        return name;
    }

    /**
     * Setters accept null, which replaces the empty default, so readers that expect non-null
     * strings depend on callers not passing null.
     */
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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getInstagram() {
        return instagram;
    }

    public void setInstagram(String instagram) {
        this.instagram = instagram;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
