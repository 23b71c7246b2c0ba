/*
 * Shows a screen confirming that a mail was sent to the address in the "mail" extra, and lets the
 * user resend that mail, go back to change the address, contact support or open a mail app.
 * Resending chooses one of two POST requests by the "type" extra: 1 asks the server for a login
 * link, and any other value asks for the activation mail. Both requests go on the shared Volley
 * queue. Their listeners close the blocking progress dialog on success, on a server error code, on
 * unreadable JSON and on network failure, so each resend shown by sendMailAgain ends with the
 * dialog dismissed.
 */
package com.norralix.primavera2018.loginEventsbox;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import com.norralix.primavera2018.api.PreferencesNorralix;
import com.norralix.primavera2018.singleton.VolleySingleton;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterCheckEmailEB extends AppCompatActivity {

    /**
     * Built in onCreate and shown by sendMailAgain. It is not cancelable, so the user waits until
     * one of the response listeners dismisses it.
     */
    private ProgressDialog PD;
    private String mail = "";
    /**
     * Copied from the "type" extra in onCreate. 1 selects the login-link request; 0, the default
     * when the extra is absent, or any other value selects the activation request.
     */
    private int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_check_email_eb);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        TextView textView = findViewById(R.id.textview_container);
        mail = getIntent().getStringExtra("mail");
        type = getIntent().getIntExtra("type",0);
        // The address is appended to the layout's existing label text with one space between them.
        // The same mail value is later sent as the "mail" request parameter.
        textView.setText(textView.getText()+ " " + mail);

        PD = new ProgressDialog(this);
        PD.setCancelable(false);
        PD.setTitle(getResources().getString(R.string.app_name));
        // Only configured here; nothing is shown until sendMailAgain runs.
        PD.setMessage("Sending mail");

    }

    public void changeEmail(View v){
        // Hands RESULT_OK with an empty intent back to a caller that started this screen for a
        // result, then closes. Nothing is sent to the server.
        setResult(RESULT_OK,new Intent());
        finish();

    }

    /**
     * Opens a chooser for a mailto intent to the support address, given both in the URI and in
     * EXTRA_EMAIL. Any exception, such as no activity handling the intent, only shows a short
     * "Error" toast.
     */
    public void contactUs(View v){
        try {
            String [] email =  {"help@events.example"};
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", "help@events.example", null));
            intent.putExtra(Intent.EXTRA_EMAIL,email);
            startActivity(Intent.createChooser(intent, "Send email..."));


        } catch (Exception e) {
            Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();

        }
    }

    public void sendMailAgain(View v){
        // Shown before the request is queued. Every listener of both requests dismisses it again.
        PD.show();
        if(type == 1){
            sendMailLogin();
        }else{
            sendMailRegister();
        }


    }

    /**
     * Queues a form POST with action user_send_magic_link. Volley calls getParams when it builds
     * the body, so the mail and the event-type preference are read at send time, not when the
     * request object is created.
     */
    public void sendMailLogin(){

        StringRequest request = new StringRequest(
                Request.Method.POST,
                "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJSONsendMailLogin(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            PD.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        PD.dismiss();
                    }
                }
        ){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<>();
                params.put("action", "user_send_magic_link");
                params.put("api_key", "YOUR_API_KEY");
                params.put("mail",mail);
                params.put("lang",Locale.getDefault().getLanguage());
                params.put("os","android");
                params.put("eb","1");
                // Event type 0 adds the single event id, 1 adds the multievent id, and any other
                // value adds neither parameter.
                if(PreferencesNorralix.getEventType(getApplicationContext())==0) {
                    /** SINGLEEVENT */
                    params.put("event", String.valueOf(SplashScreenActivity.EVENT_INT));
                }
                else if(PreferencesNorralix.getEventType(getApplicationContext())==1)
                    /** MULTIEVENT */
                    params.put("multievent", String.valueOf(SplashScreenActivity.MULTIEVENT_ID));
                return params;
            }
        };

        // Volley delivers both listeners on the main thread, which lets them show toasts and
        // dismiss the dialog directly.
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Expects an object with an int "error" and a string "error_name". If either is missing, a
     * JSONException reaches onResponse, which dismisses the dialog. Error 0 only dismisses the
     * dialog; any other code also shows error_name as a toast.
     */
    private void parseJSONsendMailLogin(String jsonResponse) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonResponse);

        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        switch (error) {
            case 0:
                PD.dismiss();
                break;
                default:
                    Toast.makeText(this, error_name, Toast.LENGTH_SHORT).show();
                    PD.dismiss();
                    break;
        }

    }


    /**
     * Same flow as sendMailLogin but with action send_activate_mail, and without the "eb" flag or
     * any event id.
     */
    public void sendMailRegister(){

        StringRequest request = new StringRequest(
                Request.Method.POST,
                "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJSONsendMailRegister(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            PD.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        PD.dismiss();
                    }
                }
        ){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<>();
                params.put("action", "send_activate_mail");
                params.put("api_key", "YOUR_API_KEY");
                params.put("mail",mail);
                params.put("lang",Locale.getDefault().getLanguage());
                params.put("os","android");
                return params;
            }
        };

        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Same handling as parseJSONsendMailLogin: 0 only closes the dialog, other codes also toast
     * error_name.
     */
    private void parseJSONsendMailRegister(String jsonResponse) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonResponse);

        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        switch (error) {
            case 0:
                PD.dismiss();
                break;
            default:
                Toast.makeText(this, error_name, Toast.LENGTH_SHORT).show();
                PD.dismiss();
                break;
        }

    }

    /**
     * Opens the main screen of a mail app chosen through a chooser with an empty title. Any
     * exception is ignored, so the screen stays as it was.
     */
    public void openMail(View v){
        try {
            Intent mailIntent = new Intent(Intent.ACTION_MAIN);
            mailIntent.addCategory(Intent.CATEGORY_APP_EMAIL);
            startActivity(Intent.createChooser(mailIntent, ""));
        }
        catch (Exception e) {

        }
    }



}
