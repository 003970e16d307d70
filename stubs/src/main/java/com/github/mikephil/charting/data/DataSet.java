// Stand-in for MPAndroidChart's DataSet (not served): entries, label and colour.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.List;

public abstract class DataSet<T extends Entry> implements IDataSet<T> {
    private final List<T> values;
    private final String label;
    private int color = Color.rgb(140, 234, 255);

    public DataSet(List<T> values, String label) {
        // A null list stays null here, so getEntryCount throws; the library swaps in an empty
        // list.
        this.values = values;
        this.label = label;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public int getEntryCount() {
        return values.size();
    }

    @Override
    public T getEntryForIndex(int index) {
        return values.get(index);
    }
}
