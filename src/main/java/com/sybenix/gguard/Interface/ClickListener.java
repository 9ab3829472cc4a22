package com.sybenix.gguard.Interface;

/**
 * Notified when a list or grid row is tapped, with the row's position in the adapter's list.
 */
public interface ClickListener
{
    void itemlistener(int position);
}
