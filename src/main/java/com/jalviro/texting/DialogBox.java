package com.jalviro.texting;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The pop-up that reply 11 opens: its dialog theme (see the manifest) floats it over the chat,
 * and back or a touch outside closes it.
 */
public class DialogBox extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_box);
    }
}
