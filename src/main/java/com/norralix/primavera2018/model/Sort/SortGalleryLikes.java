/*
 * Orders photos by like count, most liked first; r2 minus r1 is negative when r1 has more likes,
 * so r1 sorts first.
 */
package com.norralix.primavera2018.model.Sort;

import com.norralix.primavera2018.gallery.Photo;

import java.util.Comparator;

public class SortGalleryLikes implements Comparator<Photo> {


    public SortGalleryLikes(){

    }

    @Override
    public int compare(Photo r1, Photo r2) {
        return r2.getLikes()-r1.getLikes();
    }
}
