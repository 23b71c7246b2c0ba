/*
 * Binds a list of Gallery objects to rows of a BaseAdapter, showing each gallery's name, photo
 * count and a round cover image. Rows are inflated from the layout id given to the constructor and
 * reused when the framework passes a convertView.
 */
package com.norralix.primavera2018.gallery;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norralix.primavera2018.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class GalleryAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<Gallery> galleryArrayList;
	private LayoutInflater inflater;
	private int item_layout;
	
	public GalleryAdapter(Activity activity, ArrayList<Gallery> galleryArrayList, int item_layout){
		this.activity = activity;
		this.galleryArrayList = galleryArrayList;
		this.item_layout = item_layout;

		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

    @Override
    public int getCount() {
		
		return galleryArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		
		return galleryArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View vi=convertView;
		if(convertView==null)
			vi = inflater.inflate(this.item_layout, null);
				
		CircleImageView image = (CircleImageView) vi.findViewById(R.id.imageBoardGallery);
        TextView name =  (TextView)vi.findViewById(R.id.itemNameBoardGallery);
        TextView total=  (TextView)vi.findViewById(R.id.totalPhotosGallery);

		name.setText(galleryArrayList.get(position).getName());
		// For example, a total of 12 shows as 12 followed by the localized photos string.
		total.setText(galleryArrayList.get(position).getTotal() + " " + activity.getString(R.string.photos));

		// An empty image string shows the bundled placeholder; getImage must not be null, since
		// equals is called on it.
		if(galleryArrayList.get(position).getImage().equals("")) {
			image.setImageDrawable(activity.getResources().getDrawable(R.mipmap.ic_no_photo));
		} else {
			Picasso.get().load(galleryArrayList.get(position).getImage()).into(image);
		}

		return vi;
	}
}
