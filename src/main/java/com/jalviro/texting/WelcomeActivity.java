/*
 * Shows the welcome layout; toChatActivity, a click handler that receives the tapped view, starts
 * this package's MainActivity chat screen on top of it.
 */
package com.jalviro.texting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class WelcomeActivity extends AppCompatActivity{


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.welcome_activity);



    }

    public void toChatActivity(View view) {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }
}
