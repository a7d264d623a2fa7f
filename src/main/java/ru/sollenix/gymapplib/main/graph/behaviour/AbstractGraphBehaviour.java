/*
 * Shared base for graph behaviours that holds the context, an optional ChangeGraphTypeListener and
 * a two-entry graph type list wrapped in a spinner adapter. Lifecycle hooks and the extra argument
 * are empty defaults that subclasses can override.
 */
package ru.sollenix.gymapplib.main.graph.behaviour;

import android.content.Context;
import android.widget.ArrayAdapter;

import ru.sollenix.gymapplib.R;

abstract class AbstractGraphBehaviour implements GraphBehaviour {

    protected static final int LABEL_TEXT_SIZE = 10;
    protected static final Float FILL_RATIO = 0.8f;
    protected static final Float WIDTH_SUBSTRACT = 7f;
    protected ChangeGraphTypeListener changeGraphTypeListener = null;
    protected int[] typeIds;
    protected String[] typeNames;
    protected ArrayAdapter<String> typeAdapter;
    private Context context = null;

    public AbstractGraphBehaviour(Context context) {
        this.context = context;
        // The arrays match by index: id 2 goes with body measurements and id 1 with exercises. The
        // adapter shows the names in this order, so a spinner position maps to the typeIds entry
        // at the same index.
        this.typeIds = new int[]{2, 1};
        this.typeNames = new String[]{context.getResources().getString(R.string.body_measurements), context.getResources().getString(R.string.exercises)};
        this.typeAdapter = new ArrayAdapter<String>(context, R.layout.simple_spinner_item, typeNames);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    public Context getContext() {
        return context;
    }

    @Override
    public Integer getExtArg() {
        return null;
    }

    @Override
    public void setExtArg(Integer extArg) {

    }

    public ChangeGraphTypeListener getChangeGraphTypeListener() {
        return changeGraphTypeListener;
    }

    /**
     * Returns this so the setter can be chained.
     */
    public AbstractGraphBehaviour setChangeGraphTypeListener(ChangeGraphTypeListener changeGraphTypeListener) {
        this.changeGraphTypeListener = changeGraphTypeListener;
        return this;
    }
}
