/* Stand-in for MPAndroidChart 3.0.x's Description (not served by a registry): a text drawn at the chart's lower right. */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
    private String text = "Description Label";

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
