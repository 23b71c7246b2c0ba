/*
 * Holds one dynamic form field definition, the user's answer to it and its options, plus the table
 * and column names that JoinDAOImplem uses to store it in SQLite. The DAO copies most fields to
 * columns and back, and writes the option list into a single JSON column. The class is
 * Serializable so it can be passed between components, but the transient bitmap is not serialized.
 * Equality and hashing depend only on id.
 */
package com.norralix.primavera2018.DynamicJoin;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;

public class Join implements Serializable {

    /**
     * Column names shared by the insert and parse code of JoinDAOImplem, so a rename here changes
     * both sides; COLUMN_AT_JON is spelled as it stands and maps to "at_join".
     */
    public static final String TABLE_NAME = "dynamicJoin";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_REF = "ref";
    public static final String COLUMN_PLACEHOLDER = "placeholder";
    public static final String COLUMN_REQUIRED = "is_required";
    public static final String COLUMN_IS_FILTER = "is_filter";
    public static final String COLUMN_IS_MAIN = "is_main";
    public static final String COLUMN_JOIN_OPTIONS= "join_options";
    public static final String COLUMN_VALUE = "value";
    public static final String COLUMN_AT_JON = "at_join";
    public static final String COLUMN_AT_PROFILE = "at_profile";
    public static final String COLUMN_AT_EDIT_PROFILE = "at_edit_profile";

    /**
     * Fields start as 0 or "" so a new object has no null strings, but values read back through
     * Cursor.getString become null when the stored column is NULL.
     */
    private int id = 0;
    private String title = "";

    // type = 4 (photo)              type=6 (multichoice)
    private int type =  0;

    private String ref = "";
    private String placeholder = "";
    /**
     * These int flags are compared as numbers by the DAO: selectFilters needs is_filter exactly 1,
     * selectAtProfile needs at_profile exactly 1, and selectAtEditProfile accepts any nonzero
     * at_edit_profile.
     */
    private int required = 0;
    private int is_filter = 0;
    private int is_main = 0;
    /**
     * Persisted by the DAO as {"options":[{id,value,color}]}; the per-option selected state is not
     * part of that JSON, so it resets after a database round trip.
     */
    private ArrayList<JoinOption> joinOptions = new ArrayList<>();
    private String value = "";
    private int at_join = 0;
    private int at_edit_profile = 0;
    /**
     * Transient, so the image is dropped when the object is serialized and is null after
     * deserialization; the DAO does not store it either.
     */
    private transient Bitmap bitmap = null;
    private int at_profile = 0;

    /**
     * The DAO neither writes nor reads these two PDF fields, so they only live in memory or in
     * serialized copies of the object.
     */
    private String pdf_file_base_64 = "";
    private String pdf_file_name = "";


    public String getPdf_file_base_64() {
        return pdf_file_base_64;
    }
    public void setPdf_file_base_64(String pdf_file_base_64) {
        this.pdf_file_base_64 = pdf_file_base_64;
    }

    public String getPdf_file_name() {
        return pdf_file_name;
    }

    public void setPdf_file_name(String pdf_file_name) {
        this.pdf_file_name = pdf_file_name;
    }

    @Override
    public String toString() {
        // Includes only id and at_profile, so log output will not show the title, value or
        // options.
        return "Join{" +
                "id=" + id +
                ", at_profile=" + at_profile +
                '}';
    }

    public int getAt_profile() {
        return at_profile;
    }

    public void setAt_profile(int at_profile) {
        this.at_profile = at_profile;
    }
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public int getRequired() {
        return required;
    }

    public void setRequired(int required) {
        this.required = required;
    }

    public int getIs_filter() {
        return is_filter;
    }

    public void setIs_filter(int is_filter) {
        this.is_filter = is_filter;
    }

    public int getIs_main() {
        return is_main;
    }

    public void setIs_main(int is_main) {
        this.is_main = is_main;
    }

    public ArrayList<JoinOption> getJoinOptions() {
        return joinOptions;
    }

    public void setJoinOptions(ArrayList<JoinOption> joinOptions) {
        this.joinOptions = joinOptions;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getAt_join() {
        return at_join;
    }

    public void setAt_join(int at_join) {
        this.at_join = at_join;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public boolean equals(Object obj) {

        // Two Join objects with the same id are equal even when their title, value or options
        // differ; this matches hashCode below so they collapse in hash-based collections.
        if(obj == null || !(obj instanceof Join) || id != ((Join)obj).id){
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Returns id directly, which keeps hashCode consistent with the id-only equals.
        return id;
    }

    public int getAt_edit_profile() {
        return at_edit_profile;
    }

    public void setAt_edit_profile(int at_edit_profile) {
        this.at_edit_profile = at_edit_profile;
    }
}
