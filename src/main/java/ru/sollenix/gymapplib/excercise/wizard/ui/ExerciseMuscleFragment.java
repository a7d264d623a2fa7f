/*
 * Lets the user pick the primary muscle of a new exercise from a spinner and its secondary muscles
 * from a checkbox dialog, and writes both choices into the exercisePreview it takes from the
 * hosting AddExerciseWizardActivity. onCreateView must call getMuscles first, because both the
 * spinner adapter and the dialog adapter share allMuscles and refer to muscles by their index in
 * it. Index 0 is a "no section" entry: picking it in the spinner clears and disables the secondary
 * choice, and ticking it in the dialog unticks every other row. setupCoreMuscles runs before
 * setupSecondaryMuscles because the latter restores a saved primary muscle through coreSpinner.
 * The selection listener reads secondaryMusclesTextView, which only setupSecondaryMuscles assigns.
 */
package ru.sollenix.gymapplib.excercise.wizard.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.database.DataSetObserver;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Catalog;
import ru.sollenix.gymapplib.db.entity.Muscle;
import ru.sollenix.gymapplib.excercise.wizard.data.ExerciseHelper;

public class ExerciseMuscleFragment extends BaseExerciseFragment {

    /**
     * Muscles from the database plus the "no section" entry, sorted by id. Positions in both
     * adapters, in getCheckedItemPositions and in the dialog's checked list are indices into this
     * list, so it must not be reordered once the adapters exist.
     */
    List<Muscle> allMuscles;

    Spinner coreSpinner;
    TextView secondaryMusclesTextView;

    /**
     * Starts false and is set true by the first dialog this fragment shows, so only that dialog
     * plays the scroll animation.
     */
    boolean isFirstTime = false;

    /**
     * Maps a catalog master id to the drawable shown beside the spinner. Ids without an entry give
     * null, and the icon then falls back to the placeholder.
     */
    private static Map<Long, Integer> categoryIconMap;

    static {
        categoryIconMap = new HashMap<>();
        categoryIconMap.put(347L, R.drawable.neck_muscle_category);
        categoryIconMap.put(329L, R.drawable.deltas_muscle_category);
        categoryIconMap.put(330L, R.drawable.back_muscle_category);
        categoryIconMap.put(321L, R.drawable.chest_muscle_category);
        categoryIconMap.put(328L, R.drawable.triceps_muscle_category);
        categoryIconMap.put(327L, R.drawable.biceps_muscle_category);
        categoryIconMap.put(332L, R.drawable.forearm_muscle_category);
        categoryIconMap.put(331L, R.drawable.abs_muscle_category);
        categoryIconMap.put(326L, R.drawable.hips_muscle_category);
        categoryIconMap.put(382L, R.drawable.calves_muscle_category);
    }

    public static ExerciseMuscleFragment createFragement() {
        return new ExerciseMuscleFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The preview object is owned by the activity and shared with the other wizard pages, so
        // all edits here are seen by the others.
        exercisePreview = ((AddExerciseWizardActivity)getActivity()).getExercisePreview();

        final View rootView = inflater.inflate(R.layout.fragment_page_add_excercise_muscle, container, false);

        getMuscles();
        setupCoreMuscles(rootView);
        setupSecondaryMuscles(rootView);

        return rootView;
    }

    private void getMuscles() {
        allMuscles = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getAllMuscles();
        // Adds the "no section" entry with id -1. Sorting by id puts it at index 0 as long as
        // every database id is greater than -1.
        allMuscles.add(new Muscle(-1L, getActivity().getResources().getText(R.string.no_section).toString(), -1L));

        Collections.sort(allMuscles, new Comparator<Muscle>() {
            @Override
            public int compare(Muscle m1, Muscle m2) {
                return m1.getId().compareTo(m2.getId());
            }
        });

        for (int i = 0; i < allMuscles.size(); i++) {
            Muscle muscle = allMuscles.get(i);
            // Changes the name to an initial capital followed by lower case, e.g. "BICEPS" becomes
            // "Biceps". Each name must have at least one character.
            String correctName = muscle.getName().substring(0, 1).toUpperCase() + allMuscles.get(i).getName().substring(1).toLowerCase();
            muscle.setName(correctName);
            allMuscles.set(i, muscle);
        }
    }

    private void setupCoreMuscles(final View rootView) {
        // The spinner shows allMuscles directly, so a spinner position equals an allMuscles index.
        final MuscleSpinnerAdapter muscleAdapter = new MuscleSpinnerAdapter(allMuscles);
        coreSpinner = (Spinner) rootView.findViewById(R.id.spinner_core);
        coreSpinner.setAdapter(muscleAdapter);
        coreSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner is the only place that sets the primary muscle. onBindViewHolder in
                // the dialog reads it to grey out the matching row.
                exercisePreview.exercisePrimaryMuscle = muscleAdapter.muscleList.get(position);

                // The icon is chosen in two steps, from the muscle to its catalog and from the
                // catalog to its master id, and the master id is looked up in categoryIconMap.
                Long catalogId = ExerciseHelper.getCatalogIdByMuscle(exercisePreview.exercisePrimaryMuscle);
                final Long masterId;
                if (catalogId != null) {
                    final Catalog catalog = DBHelper.getInstance().READ.getCatalogById(catalogId);
                    masterId = catalog.getMasterId();
                } else {
                    masterId = null;
                }


                Integer resourceIcon = null;

                ImageView icon = (ImageView) rootView.findViewById(R.id.icon);

                RequestOptions requestOptions = new RequestOptions()
                        .placeholder(R.drawable.no_category_category)
                        .dontTransform();

                if (masterId != null) {
                    resourceIcon = categoryIconMap.get(masterId);
                }

                // If no icon was found, resourceIcon stays null, Glide has no model to load, and
                // only the placeholder from requestOptions is shown.
                Glide.with(AndroidApplication.getAppContext())
                        .load(resourceIcon)
                        .apply(requestOptions)
                        .into(icon);


                // Position 0 is "no section": secondary muscles are cleared and the text is
                // disabled, so it shows the "no section" name and cannot open the dialog.
                if (position == 0) {
                    secondaryMusclesTextView.setEnabled(false);
                    exercisePreview.exerciseSecondaryMuscles.clear();
                    secondaryMusclesTextView.setText(getSecondaryMusclesAsString());
                } else {
                    secondaryMusclesTextView.setEnabled(true);
                    secondaryMusclesTextView.setText(getSecondaryMusclesAsString());
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void setupSecondaryMuscles(View rootView) {
        secondaryMusclesTextView = (TextView) rootView.findViewById(R.id.tv_chosen_muscles);
        secondaryMusclesTextView.setText(getSecondaryMusclesAsString());
        secondaryMusclesTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MuscleCheckBoxDialog dialog = new MuscleCheckBoxDialog(getActivity());
                dialog.show();
            }
        });

        // Restores an existing primary muscle by matching its id in allMuscles. This selection
        // then fires the listener above.
        if ((exercisePreview != null) && (exercisePreview.exercisePrimaryMuscle != null)) {
            coreSpinner.setSelection(findMuscleInMainList(exercisePreview.exercisePrimaryMuscle));
        }
    }

    /**
     * Builds the comma-separated names of the secondary muscles. As a side effect it removes the
     * primary muscle from the secondary list. If it appears twice, only the first copy is removed.
     * Example: secondary [Biceps, Chest] with primary Chest leaves [Biceps] and returns "Biceps".
     */
    String getSecondaryMusclesAsString() {
        String musclesList = "";

        if (exercisePreview != null && exercisePreview.exercisePrimaryMuscle != null) {
            int posToDel = findMuscleInSecondaryList(exercisePreview.exercisePrimaryMuscle);
            if (posToDel != -1) {
                exercisePreview.exerciseSecondaryMuscles.remove(posToDel);
            }
            for (int i = 0; i < exercisePreview.exerciseSecondaryMuscles.size(); i++) {
                if (i > 0) musclesList += ", ";
                musclesList += exercisePreview.exerciseSecondaryMuscles.get(i).getName();
            }
        }

        // An empty result is replaced by the name at index 0, the "no section" text.
        if (musclesList.isEmpty()) musclesList = allMuscles.get(0).getName();
        return musclesList;
    }

    /**
     * Returns the index of the first muscle with the same id, or -1 if none matches.
     */
    int findMuscleInMainList(Muscle muscle) {
        for (int i = 0; i < allMuscles.size(); i++) {
            if (allMuscles.get(i).getId().equals(muscle.getId())) return i;
        }
        return -1;
    }

    /**
     * Same id search as above, but over the secondary list. It returns -1 for a null muscle or for
     * an empty or null list.
     */
    int findMuscleInSecondaryList(Muscle muscle) {
        if (muscle == null) return -1;
        if (exercisePreview.exerciseSecondaryMuscles == null || exercisePreview.exerciseSecondaryMuscles.size() <= 0) {
            return -1;
        }
        for (int i = 0; i < exercisePreview.exerciseSecondaryMuscles.size(); i++) {
            if (exercisePreview.exerciseSecondaryMuscles.get(i).getId().equals(muscle.getId()))
                return i;
        }
        return -1;
    }

    @Override
    public void updateExercisePreview() {
        // The secondary list is written directly by the dialog's OK button, so this only logs it.
        Log.w(getClass().getSimpleName(), exercisePreview.exerciseSecondaryMuscles.toString());
    }

    /**
     * Converts the stored secondary muscles into allMuscles indices for the dialog. Example:
     * secondary [id 327] where allMuscles has id 327 at index 4 gives [4]. No secondary muscles
     * gives [0], so "no section" starts ticked. Ids that are not in allMuscles are skipped.
     */
    List<Integer> getCheckedItemPositions() {
        List<Integer> checkedList = new ArrayList<>();
        if (exercisePreview == null || exercisePreview.exerciseSecondaryMuscles == null || exercisePreview.exerciseSecondaryMuscles.isEmpty()) {
            checkedList.add(0);
        } else {
            for (int i = 0; i < exercisePreview.exerciseSecondaryMuscles.size(); i++) {
                for (int j = 0; j < allMuscles.size(); j++) {
                    if (allMuscles.get(j).getId().equals(exercisePreview.exerciseSecondaryMuscles.get(i).getId())) {
                        checkedList.add(j);
                    }
                }
            }
        }

        return checkedList;
    }

    /**
     * Lists every muscle with a checkbox. Ticks are kept only in the adapter's checked list until
     * OK copies them into the preview, so Cancel discards them.
     */
    class MuscleCheckBoxDialog extends Dialog {

        RecyclerView recyclerView;
        TextView btnOk, btnCancel;

        CheckBoxMuscleAdapter checkBoxMuscleAdapter;

        MuscleCheckBoxDialog(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Must be called before setContentView. Android rejects window features requested
            // after content is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            setContentView(R.layout.dialog_choose_muscle);

            recyclerView = (RecyclerView) findViewById(R.id.recycler_muscles);
            btnOk = (TextView) findViewById(R.id.btn_ok);
            btnCancel = (TextView) findViewById(R.id.btn_cancel);

            recyclerView.setLayoutManager(new SlowLinearLayoutManager(getContext()));
            // The dialog gets a fresh checked list each time it opens, so it always starts from
            // what is stored in the preview.
            checkBoxMuscleAdapter = new CheckBoxMuscleAdapter(allMuscles, getCheckedItemPositions());
            checkBoxMuscleAdapter.setSpinnerClick(new SpinnerClick() {
                @Override
                public void onSpinnerCLick(int position, boolean isChecked) {
                    // Keeps "no section" and real muscles mutually exclusive. Example: checked
                    // [0], tap row 3 gives [3], then tap row 0 gives [0].
                    if (isChecked) {
                        if (position == 0) {
                            checkBoxMuscleAdapter.muscleCheckedList.clear();
                            checkBoxMuscleAdapter.muscleCheckedList.add(0);
                            // A full refresh is needed so every other ticked row is redrawn
                            // unticked.
                            checkBoxMuscleAdapter.notifyDataSetChanged();
                        } else {
                            // Integer.valueOf makes this remove(Object), which removes the value,
                            // instead of remove(int), which would remove by index.
                            // notifyItemChanged(0) then redraws the "no section" row unticked.
                            checkBoxMuscleAdapter.muscleCheckedList.remove(Integer.valueOf(0));
                            checkBoxMuscleAdapter.muscleCheckedList.add(position);
                            checkBoxMuscleAdapter.notifyItemChanged(0);
                        }
                    } else {
                        // Unticking the last row leaves the list empty. OK then stores no
                        // secondary muscles, and the text falls back to the "no section" name.
                        checkBoxMuscleAdapter.muscleCheckedList.remove(Integer.valueOf(position));
                    }
                }
            });
            recyclerView.setAdapter(checkBoxMuscleAdapter);

            if (!isFirstTime) {
                isFirstTime = true;
                // Jumps to the middle of the list and then scrolls slowly back to the top, so the
                // list visibly moves the first time it is shown.
                recyclerView.scrollToPosition(checkBoxMuscleAdapter.getItemCount()/2);
                recyclerView.smoothScrollToPosition(0);
            }

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Replaces the whole secondary list with the ticked indices, kept in the order
                    // they were ticked.
                    exercisePreview.exerciseSecondaryMuscles.clear();
                    for (int i = 0; i < checkBoxMuscleAdapter.muscleCheckedList.size() ; i++) {
                        exercisePreview.exerciseSecondaryMuscles.add(allMuscles.get(checkBoxMuscleAdapter.muscleCheckedList.get(i)));
                    }
                    // Refreshes the label. This also strips the primary muscle from the new list.
                    secondaryMusclesTextView.setText(getSecondaryMusclesAsString());
                    dismiss();
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    /**
     * A layout manager whose smooth scrolls are slower than the default, used for the opening
     * animation of the dialog.
     */
    private class SlowLinearLayoutManager extends LinearLayoutManager {

        private static final float MILLISECONDS_PER_INCH = 100f;

        SlowLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                           int position) {

            LinearSmoothScroller linearSmoothScroller =
                    new LinearSmoothScroller(recyclerView.getContext()) {
                        @Override
                        public PointF computeScrollVectorForPosition(int targetPosition) {
                            // Uses the layout manager's own direction vector, so the scroller
                            // knows which way to move toward targetPosition.
                            return SlowLinearLayoutManager.this
                                    .computeScrollVectorForPosition(targetPosition);
                        }

                        // This returns the milliseconds it takes to
                        // scroll one pixel.
                        @Override
                        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                            // Example: at 480 dpi this gives 100 / 480 ≈ 0.21 ms per pixel, which
                            // is 100 ms per inch on any screen density.
                            return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
                        }
                    };

            linearSmoothScroller.setTargetPosition(position);
            startSmoothScroll(linearSmoothScroller);
        }
    }

    /**
     * Its positions are indices into muscleList, which is allMuscles. muscleCheckedList holds the
     * ticked indices and is edited by the dialog's SpinnerClick handler.
     */
    class CheckBoxMuscleAdapter extends RecyclerView.Adapter<CheckBoxMuscleAdapter.MuscleViewHolder> {

        List<Muscle> muscleList;
        List<Integer> muscleCheckedList;
        SpinnerClick spinnerClick;

        void setSpinnerClick(SpinnerClick spinnerClick) {
            this.spinnerClick = spinnerClick;
        }

        CheckBoxMuscleAdapter(List<Muscle> muscleList, List<Integer> muscleCheckedList) {
            this.muscleList = muscleList;
            this.muscleCheckedList = muscleCheckedList;
        }

        @Override
        public long getItemId(int position) {
            return muscleList.get(position).getId();
        }

        @Override
        public int getItemCount() {
            return muscleList.size();
        }

        @Override
        public MuscleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_exercise_muscle, parent, false);
            return new MuscleViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MuscleViewHolder holder, int position) {
            // The tick is drawn from muscleCheckedList on each bind, so recycled rows never keep a
            // stale tick.
            boolean isChecked = muscleCheckedList.contains(position);
            holder.checkBox.setChecked(isChecked);
            // The primary muscle's row is disabled and greyed so it cannot be chosen as a
            // secondary muscle. This needs exercisePrimaryMuscle to be set, which the spinner
            // listener does.
            if (muscleList.get(position).getId().equals(exercisePreview.exercisePrimaryMuscle.getId())) {
                holder.llRoot.setEnabled(false);
                holder.checkBox.setEnabled(false);
                holder.checkedTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_light));
            } else {
                holder.llRoot.setEnabled(true);
                holder.checkBox.setEnabled(true);
                holder.checkedTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.primary_text));
            }

            holder.checkedTextView.setText(muscleList.get(position).getName());
        }

        @Override

        public int getItemViewType(int position) {
            // Every row uses the same layout.
            return 0;
        }

        class MuscleViewHolder extends RecyclerView.ViewHolder {

            CheckedTextView checkedTextView;
            AppCompatCheckBox checkBox;
            RelativeLayout llRoot;

            MuscleViewHolder(View v) {
                super(v);
                checkedTextView = (CheckedTextView) v.findViewById(R.id.tv_muscle);
                checkedTextView.setTextColor(ContextCompat.getColor(v.getContext(), R.color.primary_text));
                checkBox = (AppCompatCheckBox) v.findViewById(R.id.checkbox_muscle);
                llRoot = (RelativeLayout) v.findViewById(R.id.ll_root);

                llRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition can be NO_POSITION while the list is changing, and
                        // such clicks are ignored.
                        int pos = getAdapterPosition();
                        if (pos == RecyclerView.NO_POSITION || spinnerClick == null) return;

                        // The box is flipped first, so the callback receives the new state.
                        checkBox.setChecked(!checkBox.isChecked());
                        spinnerClick.onSpinnerCLick(pos, checkBox.isChecked());
                    }
                });

                // Tints the box with text_light when the row is disabled (the primary muscle) and
                // with primary_orange otherwise.
                ColorStateList colorStateList = new ColorStateList(
                        new int[][]{
                                new int[]{-android.R.attr.state_enabled}, // disabled
                                new int[]{android.R.attr.state_enabled} // enabled
                        },
                        new int[]{
                                ContextCompat.getColor(getActivity(), R.color.text_light), // disabled
                                ContextCompat.getColor(getActivity(), R.color.primary_orange) // enabled

                        }
                );

                checkBox.setSupportButtonTintList(colorStateList);
            }
        }
    }

    /**
     * A hand-written SpinnerAdapter over allMuscles. Observer registration does nothing, so the
     * spinner is never told about changes to the list.
     */
    private class MuscleSpinnerAdapter implements SpinnerAdapter {
        List<Muscle> muscleList;

        MuscleSpinnerAdapter(List<Muscle> muscleList) {
            this.muscleList = muscleList;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_spinner_dropdown_item_20sp, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.checkedTextView.setText(muscleList.get(position).getName());
            return convertView;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public int getCount() {
            return muscleList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the name string, not the Muscle. The selection listener reads muscleList by
            // position instead.
            return muscleList.get(position).getName();
        }

        @Override
        public long getItemId(int position) {
            return muscleList.get(position).getId();
        }

        /**
         * Stable ids hold because getItemId returns the muscle's database id.
         */
        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_spinner_dropdown_item_20sp, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.checkedTextView.setText(muscleList.get(position).getName());
            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean isEmpty() {
            // Always reports non-empty, because the list holds at least the "no section" entry.
            return false;
        }

        class ViewHolder {

            CheckedTextView checkedTextView;

            ViewHolder(View v) {
                Log.w("ViewHolder", " -> ViewHolder: craated Viewholder");
                checkedTextView = (CheckedTextView) v.findViewById(android.R.id.text1);
                checkedTextView.setTextColor(ContextCompat.getColor(v.getContext(), R.color.primary_text));
            }
        }
    }

    /**
     * Reports a row click from CheckBoxMuscleAdapter to the dialog, with the row's position and
     * its new checked state.
     */
    interface SpinnerClick {
        void onSpinnerCLick(int position, boolean isChecked);
    }
}
