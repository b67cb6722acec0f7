/*
 * Shows the help screen; gotomain starts MainLogin without calling finish, so Help stays beneath
 * it on the back stack.
 */
package com.eldarex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class Help extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }

    public void gotomain(View v) {
        startActivity(new Intent(this, MainLogin.class));
    }
}
