// Stand-in for a Digits sign-in session: an empty type for the AuthCallback signature.
package com.digits.sdk.android;

public class DigitsSession {
}
