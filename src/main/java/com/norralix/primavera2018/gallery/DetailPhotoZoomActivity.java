package com.norralix.primavera2018.gallery;

import android.content.Intent;
import android.os.Bundle;

/**
 * A photo full screen with zoom, as DetailPhotoMessage shows its "url": with "profile" 1 the
 * picture of "url_photo" (a profile photo), otherwise the photo on page "index" of
 * DetailPhotoActivity.
 */
public class DetailPhotoZoomActivity extends DetailPhotoMessage {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        String url;
        if (intent.getIntExtra("profile", 0) == 1) {
            url = intent.getStringExtra("url_photo");
        } else {
            url = DetailPhotoActivity.photoArrayList.get(intent.getIntExtra("index", 0)).getImage();
        }
        // Picasso rejects an empty path but takes null (no image).
        intent.putExtra("url", "".equals(url) ? null : url);
        super.onCreate(savedInstanceState);
    }
}
