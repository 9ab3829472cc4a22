// Stand-in for the Digits sign-in callback: nothing in the stand-ins calls it.
package com.digits.sdk.android;

public interface AuthCallback {

    void success(DigitsSession session, String phoneNumber);

    void failure(DigitsException exception);
}
