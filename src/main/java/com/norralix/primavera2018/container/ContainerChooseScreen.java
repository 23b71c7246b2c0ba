/*
 * Lets the user choose between logging in with a magic link or with a password, for the address
 * received in the "email" extra. onCreate styles the logo and both buttons according to the stored
 * event type (0, 1 or 2); other values keep the layout's defaults. magicLink shows a progress
 * dialog and queues a POST. On success, parseJsonMagicLink stores the returned validate_code and
 * cuid in preferences and opens the code-entry screen. On error 3 it offers to register instead.
 * password opens the password screen with the same address and makes no request.
 */
package com.norralix.primavera2018.container;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.SplashScreenActivity;
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.singleton.VolleySingleton;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContainerChooseScreen extends AppCompatActivity {

    /**
     * Bound in onCreate to bt_magic and container_send, and used only there for styling.
     */
    private Button magic, pass;
    private String email;
    private ProgressDialog PD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container_choose_screen);

        if(getSupportActionBar() != null){
            getSupportActionBar().hide();
        }

        // Read under the key "email". It is null if the extra is missing, and is passed on to
        // every following screen.
        email = getIntent().getStringExtra("email");
        pass = findViewById(R.id.container_send);
        magic = findViewById(R.id.bt_magic);

        PD = new ProgressDialog(this);
        PD.setCancelable(false);
        PD.setTitle(getResources().getString(R.string.app_name));
        PD.setMessage("Sending mail");

        // Event type 0 uses the app logo and colour. The logo is loaded only when the stored URL
        // is non-empty, so an empty value keeps the layout's image.
        if(PreferencesNorralix.getEventType(getApplicationContext()) == 0){
            ImageView logo_norralix = findViewById(R.id.login_logo_norralix);
            String appLogo = PreferencesNorralix.getAppLogo(this);
            if(!appLogo.equals("")){
                Picasso.get().load(appLogo).into(logo_norralix);
            }

            // Both buttons get the same filled drawable: a 1 px stroke, corner radius 40 and fill
            // in the stored colour. Only the magic button's text is forced to white.
            GradientDrawable backgroundShape = new GradientDrawable();
            backgroundShape.setStroke(1, PreferencesNorralix.getColor(getApplicationContext()));
            backgroundShape.setCornerRadius(40.0f);
            backgroundShape.setColor(PreferencesNorralix.getColor(getApplicationContext()));

            magic.setBackground(backgroundShape);
            pass.setBackground(backgroundShape);
            magic.setTextColor(Color.WHITE);

        }else if(PreferencesNorralix.getEventType(getApplicationContext()) == 1){
            ImageView logo_norralix = findViewById(R.id.login_logo_norralix);
            String meLogo = PreferencesNorralix.getMeLogo(this);
            if(!meLogo.equals("")){
                Picasso.get().load(meLogo).into(logo_norralix);
            }

            int meColor = PreferencesNorralix.getMeColor(this);

            GradientDrawable backgroundShape = new GradientDrawable();
            backgroundShape.setStroke(1, meColor);
            backgroundShape.setCornerRadius(40.0f);
            backgroundShape.setColor(meColor);

            magic.setBackground(backgroundShape);
            pass.setBackground(backgroundShape);
            magic.setTextColor(Color.WHITE);

        }else if(PreferencesNorralix.getEventType(getApplicationContext()) == 2){
            ImageView logo_events_box = findViewById(R.id.login_logo_norralix);
            logo_events_box.setImageDrawable(getResources().getDrawable(R.drawable.ic_eventsbox));

            GradientDrawable backgroundShape = new GradientDrawable();
            backgroundShape.setStroke(1, getResources().getColor(R.color.blackEventsBox));
            backgroundShape.setCornerRadius(40.0f);
            backgroundShape.setColor(getResources().getColor(R.color.blackEventsBox));

            GradientDrawable backgroundShape2 = new GradientDrawable();
            backgroundShape2.setStroke(1, getResources().getColor(R.color.colorPrimary));
            backgroundShape2.setCornerRadius(40.0f);

            magic.setBackground(backgroundShape2);
            pass.setBackground(backgroundShape);
        }

    }

    /**
     * Type 0 calls sendMagicLinkEvent and any other type calls sendMagicLink. The two build the
     * same parameters, because both decide the id field by re-reading the event type.
     */
    public void magicLink(View view){
        PD.show();
        if(PreferencesNorralix.getEventType(getApplicationContext()) == 0){
            sendMagicLinkEvent();
        }else{
            sendMagicLink();
        }
    }

    /**
     * Goes straight to the password screen, passing the address under "email". No progress dialog
     * is shown and no request is made.
     */
    public void password(View view){
        Intent i = new Intent(this, ContainerPasswordActivity.class);
        i.putExtra("email", email);
        startActivity(i);
    }

    /**
     * Queues a POST with action user_send_magic_link. A successful HTTP response is parsed by
     * parseJsonMagicLink; a JSON failure or a Volley error shows a toast and closes the progress
     * dialog.
     */
    private void sendMagicLinkEvent(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://server.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The response carries the login code, so its body is not logged
                        Log.e("registreiwi3", "onResponse");
                        try {
                            parseJsonMagicLink(response);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Error sending mail", Toast.LENGTH_SHORT).show();
                            PD.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        PD.dismiss();
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters  = new HashMap<String, String>();
                parameters.put("action", "user_send_magic_link");
                parameters.put("mail", email);
                parameters.put("device", "android");
                parameters.put("eb", "1");
                parameters.put("lang", Locale.getDefault().getLanguage());
                parameters.put("os", "android");

                // The event type is read again at send time. Type 0 adds "event" from
                // SplashScreenActivity.EVENT_INT, type 1 adds "multievent", and type 2 or any
                // other value sends neither id.
                if(PreferencesNorralix.getEventType(getApplicationContext()) == 0){
                    parameters.put("event", String.valueOf(SplashScreenActivity.EVENT_INT));
                }else if(PreferencesNorralix.getEventType(getApplicationContext()) == 1){
                    parameters.put("multievent", String.valueOf(SplashScreenActivity.MULTIEVENT_ID));
                }

                return parameters;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Reached from magicLink for any event type other than 0. For type 1 it sends "multievent";
     * for type 2 it sends no event id at all.
     */
    private void sendMagicLink(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://server.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The response carries the login code, so its body is not logged
                        Log.e("registreiwi4", "onResponse");
                        try {
                            parseJsonMagicLink(response);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Error sending mail", Toast.LENGTH_SHORT).show();
                            PD.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        PD.dismiss();
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters  = new HashMap<String, String>();
                parameters.put("action", "user_send_magic_link");
                parameters.put("mail", email);
                parameters.put("device", "android");
                parameters.put("eb", "1");
                parameters.put("lang", Locale.getDefault().getLanguage());
                parameters.put("os", "android");

                if(PreferencesNorralix.getEventType(getApplicationContext()) == 0){
                    parameters.put("event", String.valueOf(SplashScreenActivity.EVENT_INT));
                }else if(PreferencesNorralix.getEventType(getApplicationContext()) == 1){
                    parameters.put("multievent", String.valueOf(SplashScreenActivity.MULTIEVENT_ID));
                }

                return parameters;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * "error" and "error_name" must both be present, or JSONException reaches the caller's catch
     * block, which closes the progress dialog.
     */
    public void parseJsonMagicLink(String response) throws JSONException {
        JSONObject Json = new JSONObject(response);

        int error = Json.getInt("error");
        String error_name = Json.getString("error_name");

        if (error == 0) {
            // Both keys are optional. When one is absent its setter is not called, so the value
            // stored earlier is kept.
            if(Json.has("validate_code")){
                PreferencesNorralix.setCodeLogin(this, Json.getString("validate_code"));
            }
            if(Json.has("cuid")){
                PreferencesNorralix.setCodeLoginCUID(this, Json.getString("cuid"));
            }

            // The dialog is closed before the next activity starts. The address is forwarded under
            // the key "mail".
            PD.dismiss();
            Intent i = new Intent(this, ContainerCodeLoginActivity.class);
            i.putExtra("mail", email);
            startActivity(i);
        }else if(error == 3){
            PD.dismiss();

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.dialog_create_account, null);
            dialogBuilder.setView(dialogView);
            dialogBuilder.setCancelable(false);
            final AlertDialog createAccountDialog = dialogBuilder.create();

            ImageButton bt_close = dialogView.findViewById(R.id.create_account_close);
            bt_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createAccountDialog.dismiss();
                }
            });

            Button bt_no = dialogView.findViewById(R.id.create_account_button_no);
            bt_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createAccountDialog.dismiss();
                }
            });

            Button bt_yes = dialogView.findViewById(R.id.create_account_button_yes);
            // Starts registration with the address under "email" but leaves the dialog open behind
            // the new screen.
            bt_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), ContainerRegisterActivity.class);
                    intent.putExtra("email", email);
                    startActivity(intent);
                }
            });

            bt_yes.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
            bt_no.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);


            // Replaces the "no" button's tinted background with a 2 px outline in the stored
            // colour, corner radius 5 and no fill. Its text uses the same colour.
            GradientDrawable backgroundShape = new GradientDrawable();
            backgroundShape.setStroke(2, PreferencesNorralix.getColor(getApplicationContext()));
            backgroundShape.setCornerRadius(5);

            bt_no.setBackground(backgroundShape);
            bt_no.setTextColor(PreferencesNorralix.getColor(getApplicationContext()));

            createAccountDialog.show();
        }else{
            Toast.makeText(this, "Error sending mail", Toast.LENGTH_SHORT).show();
            PD.dismiss();
        }

    }
}
