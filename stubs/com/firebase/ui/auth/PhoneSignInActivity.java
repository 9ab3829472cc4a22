// Stand-in for FirebaseUI's phone sign-in screens: a phone-number field and a button, built in
// code. The button returns RESULT_OK with the number as typed (e.g. "+60123456789"); Back returns
// RESULT_CANCELED with no data. No code is sent or checked.
package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class PhoneSignInActivity extends Activity {

    static final String EXTRA_THEME = "com.firebase.ui.auth.theme";
    static final String EXTRA_PHONE_NUMBER = "com.firebase.ui.auth.phoneNumber";

    public EditText phoneNumber;
    public Button signInButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        phoneNumber = new EditText(this);
        phoneNumber.setHint("+60123456789");
        phoneNumber.setInputType(InputType.TYPE_CLASS_PHONE);
        layout.addView(phoneNumber);

        signInButton = new Button(this);
        signInButton.setText("Verify phone number");
        layout.addView(signInButton);

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = phoneNumber.getText().toString().trim();
                if (number.isEmpty()) {
                    return;
                }
                Intent result = new Intent();
                result.putExtra(EXTRA_PHONE_NUMBER, number);
                setResult(RESULT_OK, result);
                finish();
            }
        });

        setContentView(layout);
    }
}
