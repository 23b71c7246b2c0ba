package com.norralix.primavera2018.gallery;

import com.google.gson.reflect.TypeToken;
import com.norralix.primavera2018.singleton.GsonSingleton;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the "Gallery" table. photos holds the gallery's photos as a Gson JSON array string
 * (written by MapGalleryFragment and GalleryActivity); order is stored as "gallery_order".
 */
public class Gallery {

    private int id;
    private String name;
    private String image = "";
    private String thumb;
    private String date;
    private int total;
    private int order;
    private String photos = "[]";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getPhotos() {
        return photos;
    }

    public void setPhotos(String photos) {
        this.photos = photos;
    }

    /**
     * Rebuilds the photo list from the stored JSON string.
     */
    public ArrayList<Photo> getPhotosArraylist() {
        return GsonSingleton.getInstance().fromJson(photos, new TypeToken<ArrayList<Photo>>(){}.getType());
    }

    /**
     * The first 4 photos, padded with blank photos (image "") up to 4 for the 2x2 preview grid.
     */
    public ArrayList<Photo> getPhotosLimitArraylist() {
        List<Photo> all = getPhotosArraylist();
        ArrayList<Photo> photoArrayList = new ArrayList<>(all.subList(0, Math.min(4, all.size())));
        while (photoArrayList.size() < 4) {
            photoArrayList.add(new Photo());
        }
        return photoArrayList;
    }
}
