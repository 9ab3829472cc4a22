// Stand-in for the HtmlBuilder utility: collects paragraphs and renders them as styled text.
package com.jrummyapps.android.util;

import android.text.Html;
import android.text.Spanned;

public class HtmlBuilder {

    private final StringBuilder html = new StringBuilder();

    public HtmlBuilder p(String text) {
        html.append("<p>").append(text).append("</p>");
        return this;
    }

    @SuppressWarnings("deprecation")
    public Spanned build() {
        return Html.fromHtml(html.toString());
    }
}
