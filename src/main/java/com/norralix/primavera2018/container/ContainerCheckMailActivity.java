/*
 * Shows a confirmation screen for the address passed in the "mail" extra and lets the user resend
 * a magic login link, go back to change the address, or write to support. onCreate stores the
 * address in the email field and builds a non-cancelable progress dialog. sendAgain shows that
 * dialog and then queues one of two POST requests, chosen by the stored event type. Each request
 * reports back through parseJsonMagicLink or its error listener, and every one of those paths
 * dismisses the progress dialog. When the server answers with error 3, a dialog offers to open the
 * registration screen with the same address.
 */
package com.norralix.primavera2018.container;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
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

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContainerCheckMailActivity extends AppCompatActivity {

    /**
     * Address read from the launching intent. Both request parameter maps read it at send time,
     * and it is passed on to registration. It is null if the extra is absent.
     */
    private String email;
    /**
     * One progress dialog is reused for every resend. Because it is non-cancelable, only the
     * response and error handlers can close it.
     */
    private ProgressDialog PD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container_check_mail);

        // getSupportActionBar returns null when the theme has no action bar, so the check avoids a
        // NullPointerException.
        if(getSupportActionBar() != null){
            getSupportActionBar().hide();
        }

        TextView textView = findViewById(R.id.textview_container);

        email = getIntent().getStringExtra("mail");

        // Appends the address to the text the layout already holds, separated by one space, so a
        // label "Sent to" becomes "Sent to " followed by the address.
        textView.setText(textView.getText() + " " + email);

        // The progress dialog is built once here so that sendAgain can show it again on each tap
        // without rebuilding it.
        PD = new ProgressDialog(this);
        PD.setCancelable(false);
        PD.setTitle(getResources().getString(R.string.app_name));
        PD.setMessage("Sending mail");
    }

    /**
     * Only closes this activity, which returns the user to the previous activity on the back
     * stack.
     */
    public void changeEmail(View view){
        finish();
    }

    /**
     * Opens a chooser for a mailto URI addressed to support, with the address also placed in
     * EXTRA_EMAIL. Any exception from building or starting the intent is reported with a short
     * "Error" toast.
     */
    public void contactUs(View view){
        try {
            String email = "support@company.example";
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
            String[] addressees  = {email};
            sendIntent.putExtra(Intent.EXTRA_EMAIL, addressees);
            startActivity(Intent.createChooser(sendIntent, "Send email..."));

        } catch (Exception e) {
            Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the progress dialog before the request is queued, so it covers the screen until a
     * callback dismisses it. Event type 0 selects sendMagicLinkEvent; every other value selects
     * sendMagicLink.
     */
    public void sendAgain(View view){

        PD.show();
        if(PreferencesNorralix.getEventType(getApplicationContext()) == 0){
            sendMagicLinkEvent();
        }else{
            sendMagicLink();
        }
    }

    /**
     * Queues a form-encoded POST with action user_send_magic_link and the stored event id. A
     * successful HTTP response goes to parseJsonMagicLink; a Volley error shows the no-internet
     * toast.
     */
    private void sendMagicLinkEvent(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://server.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A body that is not the expected JSON throws JSONException. It is caught
                        // here so the user gets a toast and the progress dialog still closes.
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
                    // Volley calls this for any failed request, such as a timeout, lost connection
                    // or error status. The toast always uses the no-internet text, whatever the
                    // cause.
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
                // The event id is taken from preferences and sent as its decimal string.
                parameters.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                parameters.put("lang", Locale.getDefault().getLanguage());
                parameters.put("os", "android");

                return parameters;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Differs from sendMagicLinkEvent only in its parameters: it sends the shared
     * SplashScreenActivity.MULTIEVENT_ID under "multievent" instead of a per-event id under
     * "event".
     */
    private void sendMagicLink(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://server.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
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
                parameters.put("multievent", String.valueOf(SplashScreenActivity.MULTIEVENT_ID));
                parameters.put("lang", Locale.getDefault().getLanguage());
                parameters.put("os", "android");

                return parameters;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Both keys are required. A missing "error" or "error_name" makes getInt or getString throw
     * JSONException, which sends control to the caller's catch block.
     */
    public void parseJsonMagicLink(String response) throws JSONException {
        JSONObject Json = new JSONObject(response);

        int error = Json.getInt("error");
        String error_name = Json.getString("error_name");

        // On success only the progress dialog is closed, and the user stays on this screen.
        if (error == 0) {
            PD.dismiss();
        }else if(error == 3){
            PD.dismiss();

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The layout is inflated with a null root because the AlertDialog supplies the parent
            // once setView is called.
            View dialogView = inflater.inflate(R.layout.dialog_create_account, null);
            dialogBuilder.setView(dialogView);
            // Non-cancelable, so the back key and outside taps do not close it. Only the close and
            // "no" buttons dismiss it.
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
            // Opens registration with the address under the "email" key, while this screen
            // received it under "mail". The dialog is not dismissed here.
            bt_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), ContainerRegisterActivity.class);
                    intent.putExtra("email", email);
                    startActivity(intent);
                }
            });

            // Tints both buttons' current backgrounds with the stored colour, using SRC_ATOP so
            // the drawable's shape is kept.
            bt_yes.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
            bt_no.getBackground().setColorFilter(PreferencesNorralix.getColor(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);


            // The "no" button then gets a new outline drawable: a 2 px stroke in the stored
            // colour, corner radius 5 and no fill. Its text takes the same colour. The tint set
            // just above stayed on the old background, not this one.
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
