/*
 * Adapter for the list of galleries, with two layouts chosen by the static
 * SplashScreenActivity.NEW_GALLERY flag. A value of 0 gives a row with a round cover image, the
 * name and a photo count. Any other value gives a card with the name and a nested two-column grid
 * of the gallery's limited photo list. The flag is read when inflating, in the holder constructor
 * and when binding, so it must not change while the adapter is in use. In each mode, the other
 * mode's holder fields stay null. A tap on a whole item goes to the caller's listener, while a tap
 * on a grid photo opens GalleryActivity.
 */
package com.norralix.primavera2018.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.R;
import com.norralix.primavera2018.SplashScreenActivity;
import com.norralix.primavera2018.api.AccesPageAPI;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.sqlite.EventDatabase;
import com.norralix.primavera2018.utils.Utils;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class Gallery2Adapter extends RecyclerView.Adapter<Gallery2Adapter.MyViewHolder> {
    private ArrayList<Gallery> galleryArrayList;
    private Activity mActivity;
    private final OnItemClickListener listener;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;

    public Gallery2Adapter(Activity mActivity, ArrayList<Gallery> galleryArrayList, OnItemClickListener listener) {
        this.mActivity = mActivity;
        this.galleryArrayList = galleryArrayList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;
        if (SplashScreenActivity.NEW_GALLERY == 0)
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_gallery, parent, false);
        else v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_gallery_square, parent, false);

        return new MyViewHolder(v);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        // bind sets a fresh click listener on each bind, so a recycled holder always reports the
        // gallery at its current position.
        holder.bind(galleryArrayList.get(position), listener);

        final Gallery gallery = galleryArrayList.get(position);

        if (SplashScreenActivity.NEW_GALLERY == 0) {

            holder.nameGallery.setText(gallery.getName());
            holder.allPhotos.setText(gallery.getTotal() + " " + mActivity.getString(R.string.photos));
            holder.allPhotos.setTextColor(PreferencesNorralix.getColor(mActivity));

            // An empty cover URL shows the no-photo icon. The explicit branch also replaces any
            // image left on a recycled row.
            if (gallery.getImage().equals(""))
                holder.imageGallery.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.ic_no_photo));
            else Picasso.get().load(gallery.getImage()).into(holder.imageGallery);

        } else {

            eventDatabase = EventDatabase.getInstance(mActivity);
            daoFactory = new DAOFactory();

            ArrayList<Photo> photoArrayList = gallery.getPhotosLimitArraylist();

            holder.nameGallery.setText(gallery.getName());

            // Emptiness is checked on the full photo list, while the grid shows the limited list.
            if(!gallery.getPhotosArraylist().isEmpty()) {
                holder.imageEmpty.setVisibility(View.GONE);

                DisplayMetrics displayMetrics = new DisplayMetrics();
                mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

                // Each grid cell is a quarter of the screen width; for example, 1080 pixels gives
                // 270. The value is handed to GallerySquareAdapter.
                int widthScreen = displayMetrics.widthPixels / 2 / 2;

                GallerySquareAdapter gallerySquareAdapter = new GallerySquareAdapter(widthScreen, mActivity, photoArrayList, new GallerySquareAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(Photo photo) {
                        // The double-tap guard is applied to the whole card view, not to the
                        // tapped photo.
                        Utils.preventTwoClick(holder.itemView);

                        // Records an interaction through AccesPageAPI before the gallery screen
                        // opens.
                        AccesPageAPI accesPageAPI = new AccesPageAPI(mActivity, 18);
                        accesPageAPI.addInteraction();

                        Intent s = new Intent(mActivity, GalleryActivity.class);
                        Bundle b = new Bundle();
                        // GalleryActivity receives the gallery's id and name in a Bundle,
                        // whichever photo in the grid was tapped.
                        b.putInt("idGallery", gallery.getId());
                        b.putString("name", gallery.getName());
                        s.putExtras(b);

                        mActivity.startActivity(s);
                    }
                });

                holder.gridLayout.setLayoutManager(new GridLayoutManager(mActivity, 2));
                // The nested grid is made neither clickable nor focusable; photo taps reach
                // GallerySquareAdapter's own listener.
                holder.gridLayout.setClickable(false);
                holder.gridLayout.setFocusable(false);
                holder.gridLayout.setAdapter(gallerySquareAdapter);
            } else {
                holder.imageEmpty.setVisibility(View.VISIBLE);
                // Clearing the adapter removes a grid left on a recycled card whose gallery had
                // photos.
                holder.gridLayout.setAdapter(null);
            }
        }
    }


    @Override
    public int getItemCount() {
        return galleryArrayList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(Gallery gallery, View view);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        CircleImageView imageGallery;
        TextView nameGallery, allPhotos;
        RecyclerView gridLayout;
        ImageView imageEmpty;

        public MyViewHolder(View view) {
            super(view);

            // Only the views of the current mode are looked up, matching the layout that
            // onCreateViewHolder inflated for the same flag value.
            if (SplashScreenActivity.NEW_GALLERY == 0) {
                imageGallery = (CircleImageView) view.findViewById(R.id.imageBoardGallery);
                nameGallery = (TextView) view.findViewById(R.id.itemNameBoardGallery);
                allPhotos = view.findViewById(R.id.totalPhotosGallery);
            } else {
                imageEmpty = view.findViewById(R.id.gallery_empty);
                nameGallery = view.findViewById(R.id.gallery_title);
                gridLayout = view.findViewById(R.id.recycler_gallery_grid);
            }
        }

        /**
         * Called from onBindViewHolder for each bind, before the views are filled.
         */
        public void bind(final Gallery gallery, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(gallery, itemView);
                }
            });
        }
    }
}
