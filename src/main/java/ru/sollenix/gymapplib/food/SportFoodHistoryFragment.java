/*
 * Lists every sport-food value in the database as rows built by SportFoodHistoryAdapter. The rows
 * are added straight into a LinearLayout rather than an AdapterView. An edit tap opens
 * EditSportFoodFragmentDialog. A remove tap opens RemoveFragmentDialog, whose confirm deletes the
 * record and calls refreshList to rebuild the rows from the database. An optional outside
 * listener, set before the view is built, receives the tapped value when a whole row is tapped.
 */
package ru.sollenix.gymapplib.food;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.SportFood;
import ru.sollenix.gymapplib.db.entity.SportFoodValue;
import ru.sollenix.gymapplib.dialog.EditSportFoodFragmentDialog;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.dialog.MapPositiveNegativeClickListener;
import ru.sollenix.gymapplib.dialog.RemoveFragmentDialog;
import ru.sollenix.gymapplib.utils.FormatUtils;
import ru.sollenix.gymapplib.utils.Log;

public class SportFoodHistoryFragment extends Fragment {

    private LinearLayout list;
    private SportFoodHistoryAdapter adapter;
    private TextView empty_view;
    private MapPositiveClickListener listener;
    /**
     * Passed to the adapter when it is created and again on each refresh. It is a boxed Boolean,
     * so setting null would throw NullPointerException when it is unboxed there.
     */
    private Boolean editModeEnabled = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sport_food_history_list, null);
        list = (LinearLayout) rootView.findViewById(R.id.list);
        empty_view = (TextView) rootView.findViewById(R.id.empty_view);
        List<SportFoodValue> sportFoodArray = getSportFoodValueArray();
        // The fragment is captured because inside the anonymous listener `this` refers to the
        // listener, not the fragment.
        final SportFoodHistoryFragment fragment = this;
        adapter = new SportFoodHistoryAdapter(getActivity(), sportFoodArray, editModeEnabled, new MapPositiveClickListener() {
            @Override
            public void positiveClick(Map<String, Object> params) {

                Log.d("LOG_TAG", "map: " + params);
                // The adapter always sends 1 or 2. A map without "type" would throw
                // NullPointerException when the switch unboxes it.
                Integer type = (Integer) params.get("type");
                final SportFoodValue value = (SportFoodValue) params.get("value");
                // This lookup by master id 1L runs on every tap, although only the edit branch
                // uses its result.
                SportFood sportFood = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getSportFoodByMasterId(1L);
                switch (type) {

                    case 1:
                        // EDIT ACTION
                        boolean isCallHistoryPage = true;
                        EditSportFoodFragmentDialogMapPositiveNegativeClickListener listener = new EditSportFoodFragmentDialogMapPositiveNegativeClickListener(fragment);
                        // The dialog receives the looked-up sport food, the tapped value and a
                        // history-page flag set to true.
                        EditSportFoodFragmentDialog.newEditInstance(listener, sportFood, value, isCallHistoryPage).show(getFragmentManager(), "");
                        break;

                    case 2:
                        // DELETE ACTION

                        String message = String.format(getResources().getString(R.string.are_you_sure_you_want_to_delete_the_record_1), FormatUtils.getPrettyValues(value.getValues()));
                        // Confirming deletes the record by id and then rebuilds the list.
                        // Cancelling does nothing, so the record stays.
                        RemoveFragmentDialog.newInstance(new MapPositiveNegativeClickListener() {
                            @Override
                            public void positiveClick(Map<String, Object> params) {
                                DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.removeSportFoodValue(value.getId());
                                refreshList();
                            }

                            @Override
                            public void negativeClick() {

                            }
                        }, getResources().getString(R.string.delete_value), message).show(getFragmentManager(), "");
                        break;

                }

            }
        });
        fillLinearLayout(list, adapter);
        return rootView;
    }

    /**
     * Clears the layout first so that repeated calls replace rows instead of adding duplicates.
     * Each row comes from getView with null arguments and is therefore newly inflated.
     */
    public void fillLinearLayout(LinearLayout linearLayout, final Adapter adapter) {
        linearLayout.removeAllViews();
        if (adapter.getCount() == 0) {
            empty_view.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // Hidden as soon as any row exists; shown above only when the adapter is empty.
            empty_view.setVisibility(View.GONE);
            View v = adapter.getView(i, null, null);
            linearLayout.addView(v, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Whole-row clicks are wired only if a listener is set at fill time. A listener set
            // later takes effect on the next refresh. The map sent here holds only "value", with
            // no "type".
            if (listener != null) {
                // The loop index is copied so the anonymous click handler can capture it.
                final int finalI = i;
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SportFoodValue sportFoodValue = (SportFoodValue) adapter.getItem(finalI);
                        Map<String, Object> params = new HashMap<>();
                        params.put("value", sportFoodValue);
                        listener.positiveClick(params);
                    }
                });
            }
        }
    }


    private List<SportFoodValue> getSportFoodValueArray() {
        List<SportFoodValue> list = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getAllSportFoodValues();
        Log.d("LOG_TAG", "getSportFoodValueArray.list: " + list.size());
        return list;
    }


    public MapPositiveClickListener getListener() {
        return listener;
    }

    public void setListener(MapPositiveClickListener listener) {
        this.listener = listener;
    }

    /**
     * Requires onCreateView to have run first, because adapter and list are assigned there. The
     * method replaces the adapter's items with a fresh database read, re-applies edit mode and
     * rebuilds every row.
     */
    public void refreshList() {
        if (DBHelper.getInstance(AndroidApplication.getAppContext()) != null) {
            List<SportFoodValue> sportFoodArray = getSportFoodValueArray();
            Log.d("LOG_TAG", "refreshList.size: " + sportFoodArray.size());
            adapter.setEditModeEnabled(editModeEnabled);
            adapter.clear();
            adapter.addAll(sportFoodArray);
            fillLinearLayout(list, adapter);
        }
    }

    public Boolean getEditModeEnabled() {
        return editModeEnabled;
    }

    public void setEditModeEnabled(Boolean editModeEnabled) {
        this.editModeEnabled = editModeEnabled;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Passes a null listener, so rows get no whole-row click handler.
     */
    public static SportFoodHistoryFragment newInstance() {
        return newInstance(null);
    }

    /**
     * The listener is kept only in a field, not in the arguments bundle, so a fragment re-created
     * by the system starts without one.
     */
    public static SportFoodHistoryFragment newInstance(MapPositiveClickListener listener) {
        SportFoodHistoryFragment hPage = new SportFoodHistoryFragment();
        hPage.setListener(listener);
        return hPage;

    }

}
