/*
 * Binds a list of Photo objects to item_feed_photos rows. Each row shows the photo, its like count
 * and like state, and its author, read from the attendee table by the photo's user id. Clicks
 * reach the OnItemClickListener given to the constructor through MyViewHolder.bind. The adapter
 * keeps the list it was given, so getItemCount and binding follow any change the caller makes to
 * it.
 */
package com.norralix.primavera2018.gallery;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.dao.AttendeeDAOImplem;
import com.norralix.primavera2018.dao.DAOFactory;
import com.norralix.primavera2018.model.Attendee;
import com.norralix.primavera2018.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class PhotosGalleryAdapter extends RecyclerView.Adapter<PhotosGalleryAdapter.MyViewHolder> {

    private Context mContext;
    private List<Photo> images;

    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(Photo item);
    }

    public PhotosGalleryAdapter(Context mContext, List<Photo> images, OnItemClickListener listener) {
        this.mContext = mContext;
        this.images = images;
        this.listener = listener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        LinearLayout mConstraintLayout;

        ImageView thumbnail;
        CircleImageView photoAttendee;

        TextView name;
        TextView noImage;
        TextView likes;

        ImageView likes_image;

        /**
         * Set during each onBindViewHolder from the attendee table for the photo being bound.
         */
        Attendee attendee;

        public MyViewHolder(View view) {
            super(view);

            mConstraintLayout = (LinearLayout) view.findViewById(R.id.constraintPhoto);

            thumbnail = (ImageView) view.findViewById(R.id.feed_photo_photo);

            photoAttendee = (CircleImageView) view.findViewById(R.id.feed_photo_photoAttendee);

            name = (TextView) view.findViewById(R.id.feed_photo_name);

            mConstraintLayout = (LinearLayout) view.findViewById(R.id.infoAttendeePhoto);
            noImage = (TextView) view.findViewById(R.id.noImage);

            likes = (TextView) view.findViewById(R.id.feed_photo_likes);
            likes_image = (ImageView) view.findViewById(R.id.feed_photos_likes_image);
        }

        /**
         * A new click listener is installed on every bind, so a recycled row reports the photo it
         * shows now and not the one it showed before.
         */
        public void bind(final Photo item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_feed_photos, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        holder.bind(images.get(position), listener);

        EventDatabase eventDatabase = EventDatabase.getInstance(mContext);

        AttendeeDAOImplem attendeeDAOImplem = new DAOFactory().createAttendeeDAO();

        ArrayList<Attendee> attendeeArrayList = new ArrayList<>();

        // The author is looked up by the photo's user id on every bind, so each bind reads
        // EventDatabase.
        holder.attendee = attendeeDAOImplem.selectAttendee(eventDatabase, images.get(position).getUser());

        holder.likes.setText("" + images.get(position).getLikes());

        // A my_like value of 1 shows the filled like icon. Any other value, including 0, shows the
        // outline icon.
        if (images.get(position).getMy_like() == 1) {
            holder.likes_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_like_board));
        } else {
            holder.likes_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_favorite_border_black_24dp));
        }

        // An empty image URL cancels any pending Picasso load into this recycled view and clears
        // its image, so the previous row's photo does not stay visible.
        if (!images.get(position).getImage().equals("")) {
            Picasso.get().load(images.get(position).getImage()).into(holder.thumbnail);
        } else {
            Picasso.get().cancelRequest(holder.thumbnail);
            holder.thumbnail.setImageDrawable(null);
        }

        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(30f);
        gd.setColor(mContext.getResources().getColor(R.color.white));

        // With no attendee image, a text placeholder shows instead: the first character of the
        // name, such as "M" for a name starting with M, or "-" when the name is empty.
        if (!holder.attendee.getImg(mContext).equals("")) {
            holder.photoAttendee.setVisibility(View.VISIBLE);
            holder.noImage.setVisibility(View.GONE);
            Picasso.get().load(holder.attendee.getImg(mContext)).into(holder.photoAttendee);
        } else {
            holder.photoAttendee.setVisibility(View.GONE);

            holder.noImage.setVisibility(View.VISIBLE);

            if (!holder.attendee.getName(mContext).equals("")) {
                String letter = String.valueOf(holder.attendee.getName(mContext).charAt(0));
                holder.noImage.setText(letter);
            } else {
                holder.noImage.setText("-");
            }

            // The noImage background is cast to GradientDrawable, so the layout must give that
            // view such a background. Its color is set from PreferencesNorralix.
            GradientDrawable drawable = (GradientDrawable) holder.noImage.getBackground();
            drawable.setColor(PreferencesNorralix.getColor(mContext));
            holder.noImage.setBackground(drawable);
        }

        holder.attendee = attendeeDAOImplem.selectAttendee(eventDatabase, images.get(position).getUser());

        // An empty attendee name shows the user_deleted string. Otherwise the first and last names
        // are joined by one space.
        if (!holder.attendee.getName(mContext).equals("")) {
            holder.name.setText(holder.attendee.getName(mContext) + " " + holder.attendee.getLastName(mContext));
        } else {
            holder.name.setText(mContext.getResources().getString(R.string.user_deleted));
        }
    }

    @Override
    public int getItemCount() {
        // The count comes from the shared list, so it changes as the caller edits that list.
        return images.size();
    }
}
