// Stand-in for the Digits sign-in error: a plain unchecked exception for the AuthCallback
// signature.
package com.digits.sdk.android;

public class DigitsException extends RuntimeException {

    public DigitsException(String message) {
        super(message);
    }
}
