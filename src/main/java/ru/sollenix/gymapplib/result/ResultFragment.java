/*
 * One page per exercise. The fragment holds the current and previous set lists, builds a
 * ResultAdapter over them, and serves as its HolderController: the adapter calls back here to open
 * the wheel or deletion dialogs. The add and replace methods change the current list in place and
 * then install a new adapter over the same lists. Database work goes through one lazily created
 * ResultDbController built from exercise, prDayId and isCatalogProgram. @State fields are saved
 * and restored with Icepick, and the instance is retained across configuration changes. Both lists
 * keep a null entry at index 0 for the header row.
 */
package ru.sollenix.gymapplib.result;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.melnykov.fab.FloatingActionButton;

import icepick.Icepick;
import icepick.State;

import java.util.ArrayList;
import java.util.List;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.dialog.DeletionDialog;
import ru.sollenix.gymapplib.result.holders.DialogProviderHolder;
import ru.sollenix.gymapplib.result.holders.HolderController;
import ru.sollenix.gymapplib.result.holders.TimerActivityController;
import ru.sollenix.gymapplib.result.utils.DialogControllerResultImpl;
import ru.sollenix.gymapplib.result.utils.DialogProviderResultImpl;
import ru.sollenix.gymapplib.result.utils.MapPositiveNegativeClickListenerResultFragmentImpl;
import ru.sollenix.gymapplib.result.utils.ResultDbController;
import ru.sollenix.gymapplib.result.utils.WheelFragmentDialog;
import ru.sollenix.gymapplib.utils.Log;

public class ResultFragment extends Fragment implements HolderController, DialogProviderHolder {

    /**
     * The code passed to updateDb chooses between deletion, adding and editing.
     */
    private static final int CODE_DELETION = 567;
    private static final int CODE_ADD = 785;
    private static final int CODE_EDIT = 818;
    private static final String COMMENT = "comment_";

    private static final String EXCEPTION = "Adapter is null";

    @State protected Exercise exercise;
    @State protected Long prDayId;
    @State protected Boolean isCatalogProgram;

    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private ResultDbController resultDbController;
    /**
     * Same marker value as ResultAdapter's EMPTY_FIELD; addHolder searches data for it.
     */
    static final String EMPTY_FIELD = "EMPTY";
    /**
     * Set through setIsFinished. The next onCreateView then resets the current list and reloads
     * the previous one.
     */
    private boolean isFinished = false;
    @State
    protected ArrayList<String> data = new ArrayList<>();
    @State
    protected ArrayList<String> latestData = new ArrayList<>();


    public static ResultFragment newInstance(Exercise content, Long pr_day_id, Boolean isCatalogProgram) {
        ResultFragment fragment = new ResultFragment();
        fragment.setExercise(content);
        fragment.setPrDayId(pr_day_id);
        fragment.setCatalogProgram(isCatalogProgram);
        return fragment;
    }

    public void setCatalogProgram(Boolean catalogProgram) {
        isCatalogProgram = catalogProgram;
    }

    public Exercise getExercise() {
        return exercise;
    }

    public void setExercise(Exercise exercise) {
        this.exercise = exercise;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Icepick.restoreInstanceState(this, savedInstanceState);
        // Fields are restored first; retaining the instance then keeps the lists and exercise
        // across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View face = inflater.inflate(R.layout.fragment_result, container, false);
        recyclerView = (RecyclerView) face.findViewById(R.id.main_content);
        // After a finish, the current list holds only the header and the previous list is reloaded
        // with a null header. initRecyclerView below then builds the adapter again from these
        // fields.
        if (isFinished) {
            isFinished = false;
            data = new ArrayList<>();
            latestData = getResultDbController(getActivity()).loadLatestData();
            data.add(0, null);
            latestData.add(0, null);
            setAdapterToRecyclerView(data, latestData);
        }
        initRecyclerView();
        return face;
    }

    private void initRecyclerView() {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        ArrayList<String> data = this.data;
        ArrayList<String> latestData = this.latestData;
        // Stored sets are loaded only while the full timer runs. Otherwise the list starts with
        // just the null header.
        if (data.isEmpty()) {
            if (ResultActivity.activity.getFullTimer().isRunning()) {
                data = getResultDbController(getActivity()).loadData();
            }
            data.add(0, null);
        }
        if (latestData.isEmpty()) {
            latestData = getResultDbController(getActivity()).loadLatestData();
            latestData.add(0, null);
        }
        // When the current and last training are the same, the previous column is reduced to just
        // the header entry.
        if (getResultDbController(getActivity()).isCurrentAndLastTrainingSame()) {
            latestData.clear();
            latestData.add(null);
        }
        // A running timer makes the adapter show stored sets directly; otherwise it starts in its
        // initial padding pass.
        boolean isInitCreation = true;
        if (ResultActivity.activity.getFullTimer().isRunning()) isInitCreation = false;
        adapter = new ResultAdapter(data, latestData, getActivity(), this, getFragmentManager(), isInitCreation);
        recyclerView.setAdapter(adapter);
        // The floating button is attached only when the host is a ResultActivity.
        if (getActivity() instanceof ResultActivity) {
            FloatingActionButton fab = ((ResultActivity) getActivity()).getFab();
            fab.attachToRecyclerView(recyclerView);
        }
    }

    @Override
    public void setAdapterToRecyclerView(ArrayList<String> data, ArrayList<String> latestData) {
        // Always builds the new adapter with isInitCreation false. The view is updated only if it
        // already exists, while the adapter field is replaced in either case.
        adapter = new ResultAdapter(data, latestData, getActivity(), this, getFragmentManager(), false);
        if (recyclerView != null) recyclerView.setAdapter(adapter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);

    }

    public void setPrDayId(Long prDayId) {
        this.prDayId = prDayId;
    }

    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    @Override
    public ResultDbController getResultDbController(Activity context) {
        // Created on the first call and cached, so later context arguments are ignored. exercise
        // must be set before that first call.
        if (resultDbController != null) return resultDbController;
        else {
            resultDbController = new ResultDbController(context, prDayId, isCatalogProgram, exercise.getId());
            return resultDbController;
        }

    }

    @Override
    public WheelFragmentDialog attachWheelFragment(String title) throws NullPointerException {
        // A missing adapter is reported as NullPointerException; ResultAdapter's click handlers
        // catch it and recreate the activity.
        if (adapter == null) throw new NullPointerException(EXCEPTION);
        MapPositiveNegativeClickListenerResultFragmentImpl listener = new MapPositiveNegativeClickListenerResultFragmentImpl(this);
        return WheelFragmentDialog.newInstance(exercise.getId(), listener, title);

    }

    @Override
    public WheelFragmentDialog attachWheelFragment(String title, TimerActivityController activityController, Integer position) throws NullPointerException {
        if (adapter == null) throw new NullPointerException(EXCEPTION);
        MapPositiveNegativeClickListenerResultFragmentImpl listener = new MapPositiveNegativeClickListenerResultFragmentImpl(this);
        WheelFragmentDialog wheelFragmentDialog = WheelFragmentDialog.newInstance(exercise.getId(), listener, title);
        wheelFragmentDialog.setActivityController(activityController);
        wheelFragmentDialog.setPosition(position);
        return wheelFragmentDialog;
    }

    @Override
    public void removeHolder(String s, int position) throws NullPointerException {
        if (adapter == null) throw new NullPointerException(EXCEPTION);
        DialogControllerResultImpl controller = new DialogControllerResultImpl();
        // The provider gets the adapter, the set string and the position, and this fragment in
        // both of its interface roles.
        DialogProviderResultImpl simpleDialogClickListener = new DialogProviderResultImpl((ResultAdapter) adapter, s, this, this, position);

        final DeletionDialog deletionDialog = new DeletionDialog(getActivity(), controller, getResources().getString(R.string.delete_result), s, getResources().getString(R.string.ok), getResources().getString(R.string.undo), simpleDialogClickListener);
        ResultActivity.activity.hideDialog(deletionDialog);
        // show may throw IllegalStateException once state has been saved; that case is only
        // logged.
        try {
            deletionDialog.show();
        } catch (IllegalStateException ise) {
            Log.e(".ResultActivity", "Try to show dialog after onSaveInstanceState", ise);
        }
    }

    @Override
    public void replaceHolder(String s, int position) throws NullPointerException {
        if (adapter == null) throw new NullPointerException(EXCEPTION);
        ArrayList<String> data = ((ResultAdapter) adapter).getData();
        ArrayList<String> latestData = ((ResultAdapter) adapter).getLatestData();
        // Removing and then inserting at the same index keeps the size. For example, position 2 in
        // [null, a, b, c] becomes [null, a, s, c].
        data.remove(position);
        data.add(position, s);
        setAdapterToRecyclerView(data, latestData);
    }

    @Override
    public void addHolder(String s) throws NullPointerException {
        if (adapter == null) throw new NullPointerException(EXCEPTION);
        ArrayList<String> data = ((ResultAdapter) adapter).getData();
        ArrayList<String> latestData = ((ResultAdapter) adapter).getLatestData();
        // Fills the first EMPTY slot, or appends if there is none. For example, [null, a, EMPTY,
        // EMPTY] becomes [null, a, s, EMPTY].
        if (data.contains(EMPTY_FIELD)) {
            int position = data.indexOf(EMPTY_FIELD);
            data.remove(position);
            data.add(position, s);
        } else {
            data.add(s);
        }
        setAdapterToRecyclerView(data, latestData);

    }

    @Override
    public void addHolder(String s, int position) throws NullPointerException {
        if (adapter == null) throw new NullPointerException(EXCEPTION);
        ArrayList<String> data = ((ResultAdapter) adapter).getData();
        ArrayList<String> latestData = ((ResultAdapter) adapter).getLatestData();
        // An out-of-range position falls back to addHolder(s), which installs an adapter itself;
        // one more is then installed over the same lists.
        if (data.size() > position) {
            data.remove(position);
            data.add(position, s);
        } else {
            addHolder(s);
        }
        setAdapterToRecyclerView(data, latestData);
    }

    @Override
    public TrainingExSet updateDb(List<MeasureWheels> measures, int code, int position) throws NullPointerException {
       if (adapter == null) throw new NullPointerException(EXCEPTION);
        ResultDbController resultDbController = getResultDbController(getActivity());
       TrainingExSet trainingExSet =null;
        // A code that matches no case, like deletion, returns null.
        switch (code) {
            case CODE_DELETION:
                resultDbController.removeTrainingExSetFromDb(position);
                break;
            case CODE_ADD:
                // Before a set is added, a comment saved in preferences under "comment_" plus the
                // exercise id is copied to the database.
                if (PreferenceManager.getDefaultSharedPreferences(AndroidApplication.getAppContext()).contains(COMMENT + exercise.getId())) {
                    resultDbController.setCommentToDb(PreferenceManager.getDefaultSharedPreferences(AndroidApplication.getAppContext()).getString(COMMENT + exercise.getId(), getResources().getString(R.string.comment_hint_string)));
                }
                trainingExSet = resultDbController.addTrainingExSetToDb(measures);
                break;
            case CODE_EDIT:
                trainingExSet = resultDbController.replaceTrainingExSetInDb(position, measures);
                break;

        }
        return trainingExSet;
    }

    @Override
    public void onCommentFieldCreated(EditText comment) {
        // The stored comment is filled in before the watcher is attached, so setting it does not
        // write it back.
        if (getResultDbController(getActivity()).getCommentFromDb()!= null) {
            comment.setText(getResultDbController(getActivity()).getCommentFromDb());
        }
        comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit writes the whole text to the database.
                getResultDbController(getActivity()).setCommentToDb(s.toString());

            }
        });
        if (comment.isFocused()) {
            comment.requestFocus();
        }

    }

    /**
     * Takes effect at the next onCreateView.
     */
    public void setIsFinished(boolean isFinished) {
        this.isFinished = isFinished;
    }
}
