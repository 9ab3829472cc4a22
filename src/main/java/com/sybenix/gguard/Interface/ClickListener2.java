package com.sybenix.gguard.Interface;

/**
 * Notified when a row is tapped, with the row's text (e.g. the chosen car model).
 */
public interface ClickListener2
{
    void itemListener2(String item);
}
