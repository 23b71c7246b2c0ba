/*
 * Confirmation screen shown after registration. It displays the address from the "mail" extra and
 * offers to resend the activation mail, open a mail app, change the address, or contact support.
 * sendMailAgain shows a non-cancelable progress dialog, then sendMailConfirm queues a POST with
 * action send_activate_mail. The reply is handled by parseJSONsendMailConfirm, which dismisses the
 * dialog and, for any nonzero error, toasts the server's error_name text.
 */
package com.norralix.primavera2018.container;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.primavera2018.R;
import com.norralix.primavera2018.SplashScreenActivity;
import com.norralix.primavera2018.singleton.VolleySingleton;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContainerCheckMailRegisterActivity extends AppCompatActivity {

    /**
     * Starts as an empty string but is overwritten in onCreate with the intent extra, which is
     * null if "mail" is absent.
     */
    private String mail = "";
    private ProgressDialog PD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container_check_mail_register);

        if(getSupportActionBar() != null){
            getSupportActionBar().hide();
        }

        TextView textView = findViewById(R.id.textview_container);

        // The same address is shown on screen and sent as the "mail" parameter when the mail is
        // resent.
        mail = getIntent().getStringExtra("mail");

        textView.setText(textView.getText() + " " + mail);

        PD = new ProgressDialog(this);
        PD.setCancelable(false);
        PD.setTitle(getResources().getString(R.string.app_name));
        PD.setMessage("Sending mail");
    }

    public void changeEmail(View view){
        finish();
    }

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
     * ACTION_MAIN with CATEGORY_APP_EMAIL targets mail apps' launch screens, so the user can open
     * an inbox rather than compose a message. Any failure is ignored without feedback.
     */
    public void openMail(View view){

        try {
            Intent emailIntent = new Intent(Intent.ACTION_MAIN);
            emailIntent.addCategory(Intent.CATEGORY_APP_EMAIL);
            startActivity(Intent.createChooser(emailIntent, ""));

        }catch (Exception ignored){

        }
    }

    /**
     * The dialog is shown before the request, and only the callbacks of sendMailConfirm dismiss
     * it.
     */
    public void sendMailAgain(View view){
        PD.show();


        sendMailConfirm();
    }

    /**
     * The parameters are built by getParams when Volley sends the request. They carry the address,
     * the device language code and the shared MULTIEVENT_ID.
     */
    public void sendMailConfirm(){

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://server.example/api/index.php",
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.e("registreiwi2", "onResponse: " + response);
                    try {
                        parseJSONsendMailConfirm(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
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

                parameters.put("action", "send_activate_mail");
                parameters.put("api_key", "YOUR_API_KEY");
                parameters.put("mail", mail);
                parameters.put("language", Locale.getDefault().getLanguage());
                parameters.put("multievent", String.valueOf(SplashScreenActivity.MULTIEVENT_ID));
                parameters.put("os", "android");

                return parameters;

            }
        };

        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * An error of 0 just closes the dialog. Any other value shows the server-supplied error_name
     * as the toast text.
     */
    private void parseJSONsendMailConfirm(String response) throws JSONException {
        JSONObject Json = new JSONObject(response);

        int error = Json.getInt("error");
        String error_name = Json.getString("error_name");

        if (error == 0) {
            PD.dismiss();
        }else{
            Toast.makeText(this, error_name, Toast.LENGTH_SHORT).show();
            PD.dismiss();
        }
    }
}
