package com.norralix.primavera2018.gallery;

import android.content.Context;

import java.util.ArrayList;

/**
 * Square grid of GalleryActivity: GallerySquareAdapter's square thumbnails (and its
 * OnItemClickListener), for every photo of the list instead of the first four.
 */
public class PhotosGalleryAdapterCuadrado extends GallerySquareAdapter {

    private ArrayList<Photo> photoArrayList;

    /**
     * GallerySquareAdapter keeps its size and activity arguments without using them.
     */
    public PhotosGalleryAdapterCuadrado(Context context, ArrayList<Photo> photoArrayList, OnItemClickListener listener) {
        super(0, null, photoArrayList, listener);
        this.photoArrayList = photoArrayList;
    }

    @Override
    public int getItemCount() {
        return photoArrayList.size();
    }
}
