// Stand-in for FirebaseUI's sign-in result: reads back what PhoneSignInActivity put in its result
// Intent.
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {

    private final String phoneNumber;

    private IdpResponse(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /** Null when there is no result Intent, which is the case when the user backed out. */
    public static IdpResponse fromResultIntent(Intent resultIntent) {
        if (resultIntent == null) {
            return null;
        }
        return new IdpResponse(resultIntent.getStringExtra(PhoneSignInActivity.EXTRA_PHONE_NUMBER));
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /** The stand-in sends no code and reaches no network, so it reports no error (0). */
    public int getErrorCode() {
        return 0;
    }
}
