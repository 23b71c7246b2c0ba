/*
 * Takes or picks one image, previews it, and uploads it with a description to a gallery. The
 * camera path may need the CAMERA permission first, and it writes into a temp file whose path
 * survives activity recreation. Both paths meet in onActivityResult, which stores the scaled JPEG
 * as Base64 and shows it. The send button refuses to upload until that string is non-empty.
 * uploadPhoto then locks the form until the reply arrives. On success the activity finishes with
 * the new Photo; on any failure it unlocks the form.
 */
package com.norralix.primavera2018;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.boards.BoardMessagesActivity;
import com.norralix.primavera2018.gallery.Photo;
import com.norralix.primavera2018.singleton.VolleySingleton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a photo to the gallery "idGallery": the user takes one with the camera or picks one, writes
 * a description and uploads it with gallery_add_photo. On success it finishes with RESULT_OK and
 * the new "photo" (a Photo) for GalleryActivity to show first.
 */
public class AddPhotoActivity extends AppCompatActivity {

    /**
     * Request codes that tell onActivityResult which source the image came from; the permission
     * request uses its own code.
     */
    private static final int GALLERY = 1;
    private static final int CAMERA = 2;
    private static final int PERMISSION_CAMERA = 999;

    /**
     * Taken from the "idGallery" extra, defaulting to 0 when absent; sent as "gallery" and copied
     * into the returned Photo.
     */
    private int idGallery;
    private ImageView image;
    private EditText desc;
    private Button sendButton;
    private ProgressBar progressBar;
    /**
     * The chosen photo as Base64 JPEG; "" until one is chosen.
     */
    private String selected_base64 = "";
    /**
     * Set just before the camera starts. The camera result carries no data of its own, so the file
     * is found only through this path.
     */
    private String mCurrentPhotoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity can be recreated while the camera app is in front; restoring the path lets
        // the CAMERA result still find the file.
        if (savedInstanceState != null) {
            mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
        }
        setContentView(R.layout.activity_add_photo);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(getString(R.string.menu_add_photo));
        idGallery = getIntent().getIntExtra("idGallery", 0);

        image = findViewById(R.id.add_photo_image);
        desc = findViewById(R.id.add_photo_desc);
        progressBar = findViewById(R.id.add_photo_progress);
        sendButton = findViewById(R.id.add_photo_send);
        sendButton.setBackgroundColor(PreferencesNorralix.getColor(this));

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPictureDialog();
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty string means no image has been processed yet, so nothing is uploaded.
                if (selected_base64.equals("")) {
                    Toast.makeText(getApplicationContext(), getString(R.string.add_photo_missing), Toast.LENGTH_SHORT).show();
                } else {
                    uploadPhoto();
                }
            }
        });
    }

    private void showPictureDialog() {
        // Index 0 is the camera and 1 the picker, matching the which test below.
        final String[] options = {getString(R.string.sheet_camera), getString(R.string.sheet_cameraRoll)};
        new AlertDialog.Builder(this).setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // With CAMERA in the manifest, the camera intent needs the permission granted.
                    if (ContextCompat.checkSelfPermission(AddPhotoActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // Asks for the permission instead of opening the camera; the camera then
                        // opens from onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(AddPhotoActivity.this, new String[]{Manifest.permission.CAMERA}, PERMISSION_CAMERA);
                    } else {
                        takePhotoFromCamera();
                    }
                } else {
                    startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), GALLERY);
                }
            }
        }).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant for this request continues to the camera; a denial or a cancelled request
        // does nothing further.
        if (requestCode == PERMISSION_CAMERA && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePhotoFromCamera();
        }
    }

    /**
     * The camera writes the photo to a new file of the app's pictures directory (shared through
     * the app's FileProvider), read back from mCurrentPhotoPath.
     */
    private void takePhotoFromCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Returns silently when no app can handle image capture.
        if (takePictureIntent.resolveActivity(getPackageManager()) == null) return;
        try {
            // createTempFile adds a unique part between "JPEG_" and ".jpg", so each shot gets its
            // own file in the app-specific pictures directory.
            File photoFile = File.createTempFile("JPEG_", ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
            mCurrentPhotoPath = photoFile.getAbsolutePath();
            // The authority must equal the one declared for the app's FileProvider, or
            // getUriForFile throws.
            Uri photoURI = FileProvider.getUriForFile(this, "com.norralix.primavera2018.provider", photoFile);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            startActivityForResult(takePictureIntent, CAMERA);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or picker keeps the previous image and Base64 string.
        if (resultCode != RESULT_OK) return;
        Uri uri = null;
        if (requestCode == GALLERY && data != null) {
            uri = data.getData();
        } else if (requestCode == CAMERA) {
            // The camera case does not check data, since with EXTRA_OUTPUT the image sits in the
            // file at mCurrentPhotoPath.
            uri = Uri.fromFile(new File(mCurrentPhotoPath));
        }
        if (uri == null) return;
        try {
            // Scaled to fit 1200 px and sent as JPEG, as board images are.
            Bitmap bitmap = BoardMessagesActivity.scaleDown(MediaStore.Images.Media.getBitmap(getContentResolver(), uri), 1200, true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Quality 90 of 100; the bytes produced are what gets Base64-encoded and uploaded.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
            // Base64.DEFAULT inserts line breaks in the output; this string is sent unchanged as
            // the "image" parameter.
            selected_base64 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            image.setImageBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Failed!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts gallery_add_photo: gallery, description, image (Base64 JPEG). The reply's "result" is
     * the stored photo {id, user, image, thumb, description, likes, my_like}.
     */
    private void uploadPhoto() {
        // Disabled at the start of the upload and enabled again on every failure path below.
        sendButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        final String description = desc.getText().toString().trim();
        StringRequest request = new StringRequest(Request.Method.POST, "https://events.example/api/index.php",
                response -> {
                    // Skips all UI work if the user left while the request was in flight.
                    if (isFinishing()) return;
                    try {
                        JSONObject obj = new JSONObject(response);
                        if (obj.getInt("error") == 0) {
                            JSONObject result = obj.getJSONObject("result");
                            Photo photo = new Photo();
                            photo.setId(result.getInt("id"));
                            photo.setUser(result.getInt("user"));
                            photo.setImage(result.getString("image"));
                            photo.setThumb(result.getString("thumb"));
                            photo.setDesc(result.getString("description"));
                            photo.setLikes(result.getInt("likes"));
                            photo.setMy_like(result.getInt("my_like"));
                            // The gallery id is set from this screen's value, not read from the
                            // reply.
                            photo.setGallery(idGallery);
                            Intent data = new Intent();
                            data.putExtra("photo", photo);
                            // The result is set before finish so the caller receives RESULT_OK
                            // with the photo.
                            setResult(Activity.RESULT_OK, data);
                            finish();
                            return;
                        }
                        Toast.makeText(getApplicationContext(), obj.getString("error_name"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reached for both a non-zero error and an unparsable reply, so the user can
                    // retry.
                    sendButton.setEnabled(true);
                    progressBar.setVisibility(View.GONE);
                },
                error -> {
                    if (isFinishing()) return;
                    Toast.makeText(getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    sendButton.setEnabled(true);
                    progressBar.setVisibility(View.GONE);
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "gallery_add_photo");
                params.put("gallery", String.valueOf(idGallery));
                params.put("description", description);
                // Read when Volley builds the body, after the empty check in the send listener.
                params.put("image", selected_base64);
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same key that onCreate reads back.
        outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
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
