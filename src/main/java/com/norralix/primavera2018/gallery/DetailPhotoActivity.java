package com.norralix.primavera2018.gallery;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.norralix.primavera2018.DetailSponsorActivity;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.api.PreferencesNorralix;

import java.util.ArrayList;

/**
 * Pages through the photos of "listaAttendees" (a gallery's, or the ranking's across galleries),
 * one DetailPhotoLikeFragment each, starting at "indexAttendee", titled "nameGallery". The statics
 * serve the pages and the zoom: the pager, the gallery id of the "gallery" extra (0 for the
 * ranking, whose likes then update no stored gallery) and the paged photos.
 */
public class DetailPhotoActivity extends AppCompatActivity {

    public static ViewPager viewPagerDetail;
    public static int idGallery;
    public static ArrayList<Photo> photoArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_photo);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(getIntent().getStringExtra("nameGallery"));

        photoArrayList = (ArrayList<Photo>) getIntent().getSerializableExtra("listaAttendees");
        idGallery = getIntent().getIntExtra("gallery", 0);

        ArrayList<Fragment> fragments = new ArrayList<>();
        for (Photo photo : photoArrayList) {
            fragments.add(DetailPhotoLikeFragment.newInstance(photo));
        }
        viewPagerDetail = findViewById(R.id.viewPagerDetailPhoto);
        viewPagerDetail.setAdapter(new DetailSponsorActivity.MyPagerAdapter(getSupportFragmentManager(), fragments));
        viewPagerDetail.setCurrentItem(getIntent().getIntExtra("indexAttendee", 0));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
