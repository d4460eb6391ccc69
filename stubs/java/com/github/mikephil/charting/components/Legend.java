/* Stand-in for MPAndroidChart 3.0.x's Legend (not served by a registry): the data set's colour and label, drawn at the lower left when enabled. */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
