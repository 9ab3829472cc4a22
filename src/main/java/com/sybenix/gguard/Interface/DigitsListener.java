package com.sybenix.gguard.Interface;

/**
 * Notified by the application when phone verification finishes.
 */
public interface DigitsListener
{
    void onSuccessListener(boolean success);
}
