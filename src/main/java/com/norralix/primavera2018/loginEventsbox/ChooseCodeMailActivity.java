/*
 * Entry screen that forwards straight to the mail login screen as soon as it is created and then
 * closes itself. Its two click handlers open either the event-code screen or the mail login
 * screen. The Back key leaves the app for the home screen instead of returning to an earlier
 * screen.
 */
package com.norralix.primavera2018.loginEventsbox;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.norralix.primavera2018.R;

public class ChooseCodeMailActivity extends AppCompatActivity {

    ClipboardManager clipboard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_code_mail);

        clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The mail login is opened unconditionally at creation, before this screen's own buttons
        // can be used.
        startActivity(new Intent(this, LoginMailEB.class));
        // finish() takes this activity off the back stack, so backing out of the login screen does
        // not return here.
        finish();
    }

    /**
     * Click handler that opens the screen for entering an event access code.
     */
    public void code(View view){
        startActivity(new Intent(this, EventCodeEB.class));
    }

    /**
     * Click handler that opens the mail login, the same screen onCreate already starts.
     */
    public void mail(View view){
        startActivity(new Intent(this, LoginMailEB.class));
    }


    @Override
    protected void onResume() {
        super.onResume();


    }

    // Back sends the app to the home screen; all other keys are consumed
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startMain);
                return true;
            case KeyEvent.KEYCODE_CALL:
                return true;
        }
        return true;
    }

}
