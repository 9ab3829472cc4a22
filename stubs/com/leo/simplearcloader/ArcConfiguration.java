// Stand-in for the arc loader's settings: only the text the dialog shows.
package com.leo.simplearcloader;

import android.content.Context;

public class ArcConfiguration {

    private String text = "";

    public ArcConfiguration(Context context) {
    }

    public void setText(String text) {
        this.text = text;
    }

    String getText() {
        return text;
    }
}
