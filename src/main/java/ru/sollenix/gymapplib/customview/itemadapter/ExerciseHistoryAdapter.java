/*
 * Shows an exercise's past results as a list, with one row per TrainingToExercise record. Each row
 * is headed by its training's start time and optional comment, followed by one column per set
 * holding the set number and one or two measured values. The exercise, its measures and the
 * training are read through DBHelper while each row is built. A row's more button stores that
 * record in currentExerciseItem and opens a shared popup menu, whose listener reads that field to
 * open the set editor, open a comment dialog or ask the HistoryAdapterClickListener to delete the
 * record.
 */
package ru.sollenix.gymapplib.customview.itemadapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.customview.itemadapter.item.SetItemAdapter;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.db.entity.Measure;
import ru.sollenix.gymapplib.db.entity.MeasureType;
import ru.sollenix.gymapplib.db.entity.Training;
import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.db.entity.TrainingToExercise;
import ru.sollenix.gymapplib.result.utils.ResultStringFormatter;
import ru.sollenix.gymapplib.utils.QuickActionFactory;

public class ExerciseHistoryAdapter extends ArrayAdapter {

    private Activity activity;
    /**
     * Same list that is passed to the ArrayAdapter superclass, so the superclass's count and
     * getView's index refer to one list.
     */
    private List<TrainingToExercise> items;

    private final DBHelper dbHelper;
    private LayoutInflater vi;

    public final static String PATTERN = "EEEEE, MMM d, ''yy";
    /**
     * Row header format; the doubled quote prints a literal apostrophe before the two-digit year,
     * and getView lowercases the result before capitalizing its first letter.
     */
    private SimpleDateFormat sdfTime = new SimpleDateFormat("EEE, MMM d, ''yy   HH:mm", Locale.getDefault());

    private Typeface typeName;
    private Typeface typeComment;
    /**
     * One popup menu built in the constructor and shared by all rows; the row it acts on is
     * whatever currentExerciseItem holds when an item is picked.
     */
    private QuickAction exerciseFloatingWindow;
    /**
     * Action ids given to the popup's ActionItems and matched by actionId in its click listener.
     */
    private static final int ID_DELETE_CARD = 10;
    private static final int ID_EDIT_TIME_CARD = 11;
    private static final int ID_ADD_CARD = 12;
    private static final int ID_EDIT_SET_CARD = 13;
    private static final int ID_EDIT_COMMENT_CARD = 14;

    public ExerciseHistoryAdapter(Activity context, List<TrainingToExercise> tr_to_ex_list) {
        super(context, 0, tr_to_ex_list);
        this.activity = context;
        this.items = tr_to_ex_list;
        this.vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each getView call reads the exercise and its measures through this helper, so every row
        // built costs several database lookups.
        dbHelper = DBHelper.getInstance(context);

        // Needs activity assigned first, because the popup's item titles are read from its string
        // resources.
        createExerciseFloatWindow();
        typeName = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Medium.ttf");
        typeComment = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;

        Object item = items.get(position);

        if (item != null) {

            final TrainingToExercise tte = (TrainingToExercise) item;
            final List<TrainingExSet> setList = tte.getTrainingSets();

            final Exercise exercise = dbHelper.READ.getExerciseById(tte.getExerciseId());

            // Each call inflates a fresh row, so the set columns appended below with addView start
            // in an empty container rather than adding to an earlier row's columns.
            v = vi.inflate(R.layout.training_set_row_no_img, null);

            TextView exercise_name = (TextView) v.findViewById(R.id.exercise_name);
            TextView tfComment = (TextView) v.findViewById(R.id.tfComment);
            LinearLayout setContainer = (LinearLayout) v.findViewById(R.id.sets_container);
            TextView measureValue1 = (TextView) v.findViewById(R.id.first_value);
            TextView measureValue2 = (TextView) v.findViewById(R.id.second_value);

            // The exercise must have at least one measure: index 0 names the first column and
            // decides how value1 is formatted, a second measure drives the second column, and any
            // further measures are ignored.
            List<Measure> measures = dbHelper.READ.getMeasuresInExercise(exercise.getId());
            measureValue1.setText(capitalize(measures.get(0).getLocalisedName()));
            if (measures.size() == 1) {
                measureValue2.setVisibility(View.GONE);
            } else {
                measureValue2.setText(capitalize(measures.get(1).getLocalisedName()));
            }

            ImageView moreBtn = (ImageView) v.findViewById(R.id.more_btn);
            moreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Remembered before the popup is shown, because the popup is shared and its
                    // action listener has no other way to know which row was tapped.
                    currentExerciseItem = tte;
                    exerciseFloatingWindow.show(v);
                }
            });

            exercise_name.setTypeface(typeName);
            tfComment.setTypeface(typeComment);

            Training training = DBHelper.getInstance().READ.getTrainingById(tte.getTrainingId());
            // Lowercased and then capitalized, so only the first letter of the day name is upper
            // case.
            exercise_name.setText(capitalize(sdfTime.format(training.getCreateTime()).toLowerCase()));

            // With a comment, the title shrinks to its content height to leave room for the
            // comment line; without one, the comment is hidden and the title fills the row.
            if (tte.getComment() != null && !tte.getComment().isEmpty()) {
                exercise_name.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                tfComment.setText(tte.getComment());
                tfComment.setVisibility(View.VISIBLE);
            } else {
                tfComment.setVisibility(View.GONE);
                exercise_name.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            }

            // i starts at 1 so it can be shown directly as the set number; the set itself sits at
            // index i - 1.
            for (int i = 1; i <= setList.size(); i++) {

                LinearLayout setView = new LinearLayout(activity);

                setView.setOrientation(LinearLayout.VERTICAL);
                android.widget.LinearLayout.LayoutParams parentParams =
                    new android.widget.LinearLayout.LayoutParams(
                        android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
                        android.widget.LinearLayout.LayoutParams.MATCH_PARENT);

                // A 23 dp left margin separates the set columns; applyDimension converts dp to
                // pixels for the current screen density.
                parentParams.leftMargin = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 23, activity.getResources().getDisplayMetrics());
                setView.setLayoutParams(parentParams);

                android.widget.LinearLayout.LayoutParams textViewParams =
                    new android.widget.LinearLayout.LayoutParams(
                        android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
                        android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);

                textViewParams.gravity = Gravity.CENTER_HORIZONTAL;
                textViewParams.topMargin = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 2, activity.getResources().getDisplayMetrics());

                TextView setI = new TextView(activity);
                setI.setTextColor(Color.GRAY);
                setI.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                setI.setLayoutParams(textViewParams);

                setI.setText(String.valueOf(i));

                TextView value1 = new TextView(activity);
                value1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                value1.setLayoutParams(textViewParams);

                // Temporal values are stored as milliseconds and shown as minutes:seconds with
                // hours dropped by the modulo. For example, 125000 ms gives 2 min 5 s, shown as
                // 2:05, and 3725000 ms (62 min 5 s) also shows 2:05.
                if (measures.get(0).getType() == MeasureType.Temporal) {
                    int millis = setList.get(i - 1).getValue1().intValue();
                    String ms = String.format(Locale.getDefault(), "%d:%02d",
                            TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1),
                            TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1));
                    value1.setText(ms);
                } else {
                    value1.setText(ResultStringFormatter.formatDouble(setList.get(i - 1).getValue1()));
                }

                setView.addView(setI);
                setView.addView(value1);

                // The second value column is built only for exercises with two or more measures,
                // matching the second header that was hidden above for single-measure exercises.
                if (measures.size() > 1) {
                    TextView value2 = new TextView(activity);
                    value2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    value2.setLayoutParams(textViewParams);

                    if (measures.get(1).getType() == MeasureType.Temporal) {
                        int millis = setList.get(i - 1).getValue2().intValue();
                        String ms = String.format(Locale.getDefault(), "%d:%02d",
                                TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1),
                                TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1));
                        value2.setText(ms);
                    } else {
                        value2.setText(ResultStringFormatter.formatDouble(setList.get(i - 1).getValue2()));
                    }

                    setView.addView(value2);
                }

                setContainer.addView(setView);
            }

        }

        return v;
    }

    /**
     * Upper-cases only the first character; input must be non-empty, since substring(0, 1) throws
     * on an empty string.
     */
    private String capitalize(final String input) {
        return input.substring(0, 1).toUpperCase() + input.substring(1);
    }

    /**
     * Must be called before the popup's delete or comment actions run, because both call the
     * listener without a null check.
     */
    public void setClickListener(HistoryAdapterClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private HistoryAdapterClickListener clickListener;

    /**
     * Set by a row's more button and read by the popup listener and the comment dialog callback;
     * it holds the last row whose button was tapped.
     */
    private TrainingToExercise currentExerciseItem;

    /**
     * Opens a dialog that lists the record's sets through SetItemAdapter, with column headers
     * taken from the exercise's measures and an add button. Added sets are written to the database
     * at once. The OK button cancels the dialog, and any cancel triggers notifyDataSetChanged so
     * the history row is rebuilt.
     */
    private void showEditSetDialog(final TrainingToExercise trainingToExercise) {

        Exercise exercise = dbHelper.READ.getExerciseById(trainingToExercise.getExerciseId());
        List<Measure> measures = dbHelper.READ.getMeasuresInExercise(exercise.getId());

        View dialoglayout = vi.inflate(R.layout.edit_set_dialog, null);

        ((TextView) dialoglayout.findViewById(R.id.set_title)).setText(
            activity.getString(R.string.set).toUpperCase());
        ((TextView) dialoglayout.findViewById(R.id.first_value)).setText(measures.get(0).getLocalisedName().toUpperCase());
        if (measures.size() == 1) dialoglayout.findViewById(R.id.second_value).setVisibility(View.GONE);
        else
            ((TextView) dialoglayout.findViewById(R.id.second_value)).setText(measures.get(1).getLocalisedName().toUpperCase());

        final SetItemAdapter setItemAdapter = new SetItemAdapter(getContext(), trainingToExercise);

        ((ListView) dialoglayout.findViewById(R.id.list_view)).setAdapter(setItemAdapter);

        dialoglayout.findViewById(R.id.add_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new set copies the values of the last one, or starts from zero
                TrainingExSet set;
                if (trainingToExercise.getTrainingSets().size() > 0) {
                    set = new TrainingExSet(null, trainingToExercise.getId(), new Date().getTime(),
                        trainingToExercise.getTrainingSets().get(trainingToExercise.getTrainingSets().size() - 1).getValue1(),
                        trainingToExercise.getTrainingSets().get(trainingToExercise.getTrainingSets().size() - 1).getValue2());
                } else {
                    set = new TrainingExSet(null, trainingToExercise.getId(), new Date().getTime(), 0.0, 0.0);
                }

                // Inserted into the database first, then handed to the dialog's list adapter for
                // display.
                dbHelper.WRITE.insertTrainingExSet(set);
                setItemAdapter.addSet(set);

            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(dialoglayout);

        final AlertDialog dialog = builder.create();

        dialoglayout.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses cancel rather than dismiss so that the OnCancelListener below runs and
                // refreshes the history list.
                dialog.cancel();
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                notifyDataSetChanged();
            }
        });

        dialog.show();

        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // Sized after show() to a fixed 320 by 425 dp, converted to pixels for this screen.
        dialog.getWindow().setLayout(
            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, activity.getResources().getDisplayMetrics()),
            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 425, activity.getResources().getDisplayMetrics()));

        // Let the dialog's edit fields receive focus and bring up the keyboard
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * Builds the shared popup with edit-sets, change-comment and remove items, whose titles are
     * upper-cased from string resources, and routes each pick by action id. Delete hands the
     * record id to the listener and then schedules a sync, edit sets opens showEditSetDialog, and
     * edit comment opens a dialog prefilled with the current comment.
     */
    private void createExerciseFloatWindow() {
        ActionItem editSetItem = new ActionItem(ID_EDIT_SET_CARD, activity.getString(R.string.edit_sets).toUpperCase());
        ActionItem editCommentItem = new ActionItem(ID_EDIT_COMMENT_CARD, activity.getString(R.string.change_comment).toUpperCase());

        ActionItem deleteItem = new ActionItem(ID_DELETE_CARD, activity.getString(R.string.remove_1).toUpperCase());

        exerciseFloatingWindow = QuickActionFactory.getInstance(activity);
        exerciseFloatingWindow.addActionItem(editSetItem);
        exerciseFloatingWindow.addActionItem(editCommentItem);
        exerciseFloatingWindow.addActionItem(deleteItem);

        exerciseFloatingWindow.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @SuppressLint("StringFormatInvalid")
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                source.getActionItem(pos);
                switch (actionId) {

                    case ID_DELETE_CARD:
                        // The adapter does not change its own list here; deleting the record and
                        // refreshing the list are left to the listener.
                        clickListener.clickRemoveTrainingSetListFromStamp(currentExerciseItem.getId());
                        AndroidApplication.getInstance().delayedSync();
                        break;

                    case ID_EDIT_SET_CARD:
                        showEditSetDialog(currentExerciseItem);
                        break;

                    case ID_EDIT_COMMENT_CARD:

                        final EditText input = new EditText(activity);

                        // Prefilled with the existing comment; a null comment leaves the field
                        // empty.
                        input.setText(currentExerciseItem.getComment());

                        MaterialDialog editCommentDialog = new MaterialDialog.Builder(getContext())
                            .title(R.string.comment)
                            .customView(input, false)
                            .positiveText(R.string.ok)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    Editable value = input.getText();
                                    // The typed text is passed as it is, possibly empty; storing
                                    // it and updating the row are left to the listener.
                                    clickListener.clickEditTteComment(currentExerciseItem.getId(), value.toString());
                                    dialog.cancel();
                                }
                            })
                            .negativeText(R.string.cancel_1)
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.cancel();
                                }
                            })
                            .autoDismiss(false)
                            .build();

                        editCommentDialog.show();
                        break;
                }
            }
        });
    }
}
