// Stand-in for FirebaseUI's sign-in result: reads back what PhoneSignInActivity put in its result
// Intent.
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {

    private final String phoneNumber;
    private final int errorCode;

    private IdpResponse(String phoneNumber, int errorCode) {
        this.phoneNumber = phoneNumber;
        this.errorCode = errorCode;
    }

    /** Null when there is no result Intent, which is the case when the user backed out. */
    public static IdpResponse fromResultIntent(Intent resultIntent) {
        if (resultIntent == null) {
            return null;
        }
        return new IdpResponse(resultIntent.getStringExtra(PhoneSignInActivity.EXTRA_PHONE_NUMBER),
                resultIntent.getIntExtra(PhoneSignInActivity.EXTRA_ERROR_CODE, 0));
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
