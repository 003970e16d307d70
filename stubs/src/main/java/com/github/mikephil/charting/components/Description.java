// Stand-in for MPAndroidChart's Description (not served): the chart's description; the callers
// only switch it off, so it carries no text.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
