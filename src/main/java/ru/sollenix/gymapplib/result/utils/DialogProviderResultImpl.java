/*
 * Confirms deletion of a result row. On confirm it deletes the set from the database, then removes
 * the row from the adapter's data and rebinds the holder with both lists. Rows holding the "EMPTY"
 * placeholder have no database set, so the position is shifted before the database call. Cancel
 * does nothing.
 */
package ru.sollenix.gymapplib.result.utils;

import java.util.ArrayList;

import ru.sollenix.gymapplib.dialog.DialogProvider;
import ru.sollenix.gymapplib.result.ResultActivity;
import ru.sollenix.gymapplib.result.ResultAdapter;
import ru.sollenix.gymapplib.result.holders.DialogProviderHolder;
import ru.sollenix.gymapplib.result.holders.HolderController;
import ru.sollenix.gymapplib.utils.Log;

public class DialogProviderResultImpl implements DialogProvider.SimpleDialogClickListener {

    private static final int CODE_DELETION = 567;
    /**
     * Placeholder row value; such rows are skipped when counting database positions.
     */
    private static final String EMPTY_FIELD = "EMPTY";

    private String item;
    private int position;
    private HolderController controller;
    private DialogProviderHolder holder;
    private ResultAdapter adapter;

    public DialogProviderResultImpl(ResultAdapter adapter, String item, DialogProviderHolder holder, HolderController controller, int position) {
        this.adapter = adapter;
        this.item = item;
        this.holder = holder;
        this.controller = controller;
        this.position = position;
    }

    public void onPositiveClick() {
        final ArrayList<String> localData = adapter.getData();
        final ArrayList<String> localLatestData = adapter.getLatestData();
        // Turns the list position into a database index by subtracting each placeholder before it;
        // e.g. data [A, EMPTY, B] with position 2 gives 1.
        int localPosition = position;
        for (int i = 0; i < position; i++) {
            if (localData.get(i) != null && localData.get(i).equals(EMPTY_FIELD))
                localPosition--;
        }
        try {
            controller.updateDb(null, CODE_DELETION, localPosition);
        } catch (NullPointerException e) {
            Log.e(".ResultActivity", null, e);
            ResultActivity.activity.recreate();
            return;
        }
        localData.remove(position);
        // While latestData is longer than data, a placeholder goes back into the freed slot so
        // later rows keep their indexes.
        if (localLatestData.size() > localData.size())
            localData.add(position, EMPTY_FIELD);
        holder.setAdapterToRecyclerView(localData, localLatestData);
    }

    public void onNegativeClick() {
        //DO NOTHING
    }
}
