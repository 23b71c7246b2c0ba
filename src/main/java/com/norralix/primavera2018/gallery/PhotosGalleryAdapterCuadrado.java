package com.norralix.primavera2018.gallery;

import android.content.Context;

import com.norralix.primavera2018.adapter.ImageAdapter;

import java.util.ArrayList;

/**
 * Square grid of GalleryActivity: ImageAdapter's photo cells (and its OnItemClickListener), every
 * photo of the list, under the name the gallery screen uses.
 */
public class PhotosGalleryAdapterCuadrado extends ImageAdapter {

    public PhotosGalleryAdapterCuadrado(Context context, ArrayList<Photo> photoArrayList, OnItemClickListener listener) {
        super(context, photoArrayList, listener);
    }
}
