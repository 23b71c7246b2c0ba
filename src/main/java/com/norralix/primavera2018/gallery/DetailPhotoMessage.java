/*
 * Full-screen zoomable viewer for one image: onCreate loads the intent's url extra into a
 * TouchImageView with Picasso, and the action bar's up arrow finishes the activity.
 */
package com.norralix.primavera2018.gallery;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.norralix.primavera2018.CustomView.TouchImageView;
import com.norralix.primavera2018.R;
import com.squareup.picasso.Picasso;

public class DetailPhotoMessage extends AppCompatActivity {

    private String imgUrl;
    private TouchImageView touchImageView;

    public DetailPhotoMessage() {
        imgUrl = "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_photo_message);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle("");

        // The empty default set in the constructor is replaced here; it becomes null if the intent
        // has no url extra.
        imgUrl = getIntent().getStringExtra("url");

        touchImageView = (TouchImageView) findViewById(R.id.imagePhotoZoom);
        Picasso.get().load(imgUrl).into(touchImageView);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
