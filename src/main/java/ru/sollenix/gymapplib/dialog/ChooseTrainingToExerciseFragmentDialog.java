/*
 * Lets the user add exercises to a training, picking from one of two lists built in
 * onCreateDialog. If the training belongs to a program day, the list holds that day's exercises
 * minus those already linked to the training. Those exercises come from the database, or from the
 * mock program when the database has none. Several can be ticked, and Add writes one
 * TrainingToExercise row for each. Otherwise an expandable catalog is shown, and tapping a child
 * hands that exercise and the training to the listener's positiveClick. The training must be set
 * through show(manager, training) before the dialog is created, and a message dialog with a single
 * OK replaces the list when it has no rows.
 */
package ru.sollenix.gymapplib.dialog;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.customview.itemadapter.ExpListCatalogAdapter;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Catalog;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.db.entity.Training;
import ru.sollenix.gymapplib.db.entity.TrainingToExercise;
import ru.sollenix.gymapplib.dialog.adapters.DialogHolder;
import ru.sollenix.gymapplib.dialog.adapters.ExerciseListAdapter;
import ru.sollenix.gymapplib.programcatalog.CatalogProgramFactory;
import ru.sollenix.gymapplib.programcatalog.MockProgramDay;

public class ChooseTrainingToExerciseFragmentDialog extends DialogFragment implements DialogHolder{

    /**
     * Kept only in a field, not in the fragment arguments; every button handler and the catalog
     * child click call it.
     */
    private MapPositiveNegativeClickListener clickListener;
    /**
     * Set by show(manager, training); onCreate treats a null value as a sign of recreation and
     * dismisses right away.
     */
    private Training training;

    /**
     * Only stores the listener; the training arrives later through show(manager, training).
     */
    public static ChooseTrainingToExerciseFragmentDialog newInstance(MapPositiveNegativeClickListener listener){
        ChooseTrainingToExerciseFragmentDialog f = new ChooseTrainingToExerciseFragmentDialog();
        f.setClickListener(listener);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system (a rotation): the training is gone, so the dialog is not shown again.
        if (training == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Stays null unless the program-day branch runs; the catalog branch assigns the expandable
        // list to it, so it is non-null by the return.
        ListView listView = null;
        DBHelper dbHelper = DBHelper.getInstance(AndroidApplication.getAppContext());
        List<Exercise> exercises = null;
        // Only a training with a positive day id looks for a day exercise list; a zero or negative
        // id goes straight to the catalog.
        if (training.getDayId() > 0){
            listView = (ListView) getActivity().getLayoutInflater().inflate(R.layout.list, null);
            exercises = dbHelper.READ.getExerciseListInProgramDay(training.getDayId());
            // An empty or null database result falls back to the mock program day with the same
            // id; its exercise ids are resolved one by one and appended, reusing the existing list
            // when it is non-null.
            if (exercises == null || exercises.isEmpty()){
                final MockProgramDay mockProgramDay = CatalogProgramFactory.getInstance().fetchMockProgramObject().getProgramDayById(training.getDayId());
                if (mockProgramDay!= null){
                    final List<Long> exercisesId = CatalogProgramFactory.getInstance().fetchMockProgramObject().extractExerciseIdFromProgramDay(mockProgramDay.getId());
                    if (exercises == null){
                        exercises = new ArrayList<>();
                    }
                    for (Long id : exercisesId){
                        exercises.add(dbHelper.READ.getExerciseById(id));
                    }
                }
            }
        }
        // Example: a day with exercises A, B and C and a training already holding B leaves A and
        // C. List.remove drops only the first element equal to each linked exercise, so Exercise
        // equality decides what is hidden.
        if (exercises != null && !exercises.isEmpty()){
            List<Exercise> notSelectedExercises = new ArrayList<>(exercises);
            for (TrainingToExercise trainingToExercise : training.getTrainingToExerciseList()){
                Exercise exercise = dbHelper.READ.getExerciseById(trainingToExercise.getExerciseId());
                notSelectedExercises.remove(exercise);
            }
            ExerciseListAdapter adapter = new ExerciseListAdapter(getActivity(), notSelectedExercises);
            listView.setAdapter(adapter);
        } else {
            ExpandableListView exList = (ExpandableListView) getActivity().getLayoutInflater().inflate(R.layout.exp_list, null);
            List<Catalog> catalogs = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseCatalogsExceptExInTr(-1l);
            ExpandableListAdapter ex_adapter = new ExpListCatalogAdapter(getActivity(), catalogs, null);

            // setIndicatorBoundsRelative exists only from API 18, so older devices use the
            // absolute variant; the group indicator is then removed anyway.
            if(Build.VERSION.SDK_INT < 18 ) {
                exList.setIndicatorBounds(5, 40);
            } else {
                exList.setIndicatorBoundsRelative(5, 40);
            }
            exList.setGroupIndicator(null);

            // In catalog mode a child tap is the whole selection: it sends the exercise and
            // training under the keys "exercise" and "training" and closes the dialog; returning
            // false leaves the click unconsumed.
            exList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                                               public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                                                                           long id) {
                                                   Exercise ex = (Exercise) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
                                                   Map<String, Object> map = new HashMap<>();
                                                   map.put("exercise", ex);
                                                   map.put("training", training);
                                                   clickListener.positiveClick(map);
                                                   getDialog().dismiss();
                                                   return false;
                                               }
                                           }
            );
            exList.setAdapter(ex_adapter);
            listView = exList;
        }
        // Message view for the empty case, 55dp tall and centred; it is built every time but shown
        // only when the list has no rows.
        TextView emptyText = new TextView(getContext());
        emptyText.setText(R.string.all_exercises_already_added);
        emptyText.setHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, getContext().getResources().getDisplayMetrics()));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,  55, getContext().getResources().getDisplayMetrics()));
        params.gravity = Gravity.CENTER;
        emptyText.setGravity(Gravity.CENTER);
        emptyText.setLayoutParams(params);

        final ListView finalListView = listView;
        // The row count of the list's adapter picks the variant: with rows, a chooser with Add and
        // Cancel; with none, the message with a single OK. autoDismiss(false) means every button
        // handler must close the dialog itself.
        return (listView.getAdapter().getCount() > 0) ? new MaterialDialog.Builder(getActivity())
                .title(R.string.choose_exercise)
                .customView(listView, false)
                .positiveText(R.string.add)
                .positiveColor(ContextCompat.getColor(getContext(), R.color.orange_1))
                .negativeText(R.string.cancel_1)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Only a flat ExerciseListAdapter list writes rows here, one for each
                        // exercise in its selected collection. The position argument is the stored
                        // link count, read again before each insert. So with 3 links stored, three
                        // picks get 3, 4 and 5, as long as each insert adds one row.
                        if (finalListView.getAdapter() instanceof ExerciseListAdapter){
                            for(Exercise exercise : ((ExerciseListAdapter)finalListView.getAdapter()).selected){
                                TrainingToExercise trainingToExercise = new TrainingToExercise(null, exercise.getId(), training.getId()
                                        , DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getTrainingToExerciseCount(training.getId()), false, null, null);
                                DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.insertTrainingToExercise(trainingToExercise);
                            }
                        }
                        // After inserting, the listener gets negativeClick, the same call Cancel
                        // makes, with no map of what was added.
                        clickListener.negativeClick();
                        getDialog().cancel();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        clickListener.negativeClick();
                        dialog.cancel();
                    }
                })
                .autoDismiss(false)
                .build() : new MaterialDialog.Builder(getActivity())
                .customView(emptyText, false)
                .positiveText(R.string.ok)
                .positiveColor(ContextCompat.getColor(getContext(), R.color.orange_1))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        clickListener.negativeClick();
                        getDialog().cancel();
                    }
                })
                .autoDismiss(false)
                .build();
    }

    /**
     * Stores the training before showing, which onCreateDialog depends on.
     */
    public void show(final FragmentManager manager, Training training){
        this.training = training;
        this.show(manager, "");
    }

    public void setClickListener(MapPositiveNegativeClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public MapPositiveNegativeClickListener getClickListener(){
        return this.clickListener;
    }

    @Override
    public void hide() {
        // Allows state loss, so closing still works after the host's state has been saved, where a
        // plain dismiss would throw.
        dismissAllowingStateLoss();
    }
}
