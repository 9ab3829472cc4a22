package com.sybenix.gguard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * Entry screen for a signed-out user, shown after onboarding and after logout. Its button opens
 * the registration screen, where signing in by phone registers or finds the customer.
 */
public class Menu_Activity extends Activity {

    Button registerButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_);

        registerButton = findViewById(R.id.menu_register);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Menu_Activity.this, Register_Activity.class));
            }
        });
    }
}
