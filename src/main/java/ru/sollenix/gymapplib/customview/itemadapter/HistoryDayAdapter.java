/*
 * Renders a history list that mixes two row kinds: Training header rows and TrainingToExercise
 * rows that show each set as a numbered column of values. getView inflates a fresh row for each
 * item. Each row's "more" button records which item was tapped in a field and opens one of two
 * QuickAction menus built in the constructor. The menu listeners read that field to delete items,
 * change a training's time or comment, add exercises, or open the set editor dialog. Most changes
 * go back through HistoryDayAdapterClickListener. The set editor and the time change write to
 * DBHelper directly.
 */
package ru.sollenix.gymapplib.customview.itemadapter;

import android.annotation.SuppressLint;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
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
import ru.sollenix.gymapplib.db.entity.Program;
import ru.sollenix.gymapplib.db.entity.ProgramDay;
import ru.sollenix.gymapplib.db.entity.Training;
import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.db.entity.TrainingToExercise;
import ru.sollenix.gymapplib.history.HistoryPage;
import ru.sollenix.gymapplib.programcatalog.CatalogProgramFactory;
import ru.sollenix.gymapplib.programcatalog.MockProgram;
import ru.sollenix.gymapplib.programcatalog.MockProgramDay;
import ru.sollenix.gymapplib.result.utils.ResultStringFormatter;
import ru.sollenix.gymapplib.utils.Log;
import ru.sollenix.gymapplib.utils.QuickActionFactory;

@Deprecated
public class HistoryDayAdapter extends ArrayAdapter {

    /**
     * Action ids for the two QuickAction menus; ID_DELETE_CARD is used by both menus, which is
     * fine because each menu has its own listener switch.
     */
    private static final int ID_DELETE_CARD = 10;
    private static final int ID_EDIT_TIME_CARD = 11;
    private static final int ID_ADD_CARD = 12;
    private static final int ID_EDIT_SET_CARD = 13;
    private static final int ID_EDIT_COMMENT_CARD = 14;



    /**
     * Same list given to the ArrayAdapter superclass; it holds Training and TrainingToExercise
     * objects in display order, and the training menu's delete and edit-time actions walk it to
     * find rows by id.
     */
    private List<Object> items;
    private final DBHelper dbHelper;
    private Context context;
    private LayoutInflater vi;
    /**
     * Row being built by the current getView call; setImageForExercise reads its icon view from
     * here, so it only works while getView is still filling that same row.
     */
    private View v;
    /**
     * Not set by the constructor; setClickListener must be called before any menu action runs,
     * since the delete, add and comment actions all call it.
     */
    private HistoryDayAdapterClickListener clickListener;
    private QuickAction trainingFloatingWindow;
    private QuickAction exerciseFloatingWindow;
    private HistoryPage parentFragment;

    /**
     * Set when an exercise row's more button is tapped, and read later by the exercise menu and
     * its dialogs; it always refers to the last row whose menu was opened.
     */
    private TrainingToExercise currentExerciseItem;

    /**
     * 24-hour clock text for the training header, using the default locale; e.g. a create time at
     * 9:05 pm shows as "21:05".
     */
    private SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");

    /**
     * Loaded once from the assets folder in the constructor so getView does not reopen the font
     * files for every row.
     */
    private Typeface robotoMediumTypeface;
    private Typeface robotoLightTypeface;

    /**
     * Both QuickAction menus are built once here and shared by all rows; the rows only tell them
     * which item was tapped. editModeEnabled is accepted but not read in this constructor.
     */
    public HistoryDayAdapter(HistoryPage parentFragment, Context context, List<Object> tr_to_ex_list, boolean editModeEnabled) {
        super(context, 0, tr_to_ex_list);
        this.context = context;
        this.items = tr_to_ex_list;
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dbHelper = DBHelper.getInstance(context);
        this.parentFragment = parentFragment;
        createTrainingFloatWindow();
        createExerciseFloatWindow();

        robotoMediumTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
        robotoLightTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // convertView is never reused for the two known item types: each branch inflates a new
        // layout with a null root, so for any other item type the incoming convertView is returned
        // unchanged.
        v = convertView;

        Object item = items.get(position);

        if (item instanceof Training) {

            v = vi.inflate(R.layout.training_title_row, null);

            TextView training_group = (TextView) v.findViewById(R.id.trainig_group);
            TextView training_day = (TextView) v.findViewById(R.id.training_day);
            TextView tfDate = (TextView) v.findViewById(R.id.tfDate);
            ImageView training_logo = (ImageView) v.findViewById(R.id.training_logo);

            ImageView moreBtn = (ImageView) v.findViewById(R.id.more_btn);

            final Training tr = (Training) item;

            moreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the id before showing the menu, because the menu's item listener only
                    // receives the action id, not the training.
                    curTrainingItemId = tr.getId();
                    trainingFloatingWindow.show(v);
                }
            });

            Date date = new Date(tr.getCreateTime());

            tfDate.setText(sdfTime.format(date));
            training_day.setText(tr.getDayName());
            training_day.setVisibility(View.VISIBLE);

            // roboto
            training_group.setTypeface(robotoMediumTypeface);
            training_day.setTypeface(robotoLightTypeface);

            // Catalog programs are checked first and take priority over user programs stored in
            // the database; only when the day id is not a catalog day does the code query
            // DBHelper.
            MockProgramDay mockProgramDay = CatalogProgramFactory.getInstance().fetchMockProgramObject().getProgramDayById(tr.getDayId());

            if (mockProgramDay != null) {
                MockProgram mockProgram = CatalogProgramFactory.getInstance().fetchMockProgramObject().getProgramById(mockProgramDay.getProgramId());
                String childImageUrl = mockProgram.getPhoto();
                // Takes the file name between the last slash and the last dot of the photo path,
                // e.g. "photos/abs.png" gives "abs", so the drawable looked up is "iabs". The path
                // must contain both characters in that order for substring to succeed.
                String fileNameWithoutExtn = childImageUrl.substring(childImageUrl.lastIndexOf('/') + 1, childImageUrl.lastIndexOf('.'));
                int imageRes = getResourceId("i" + fileNameWithoutExtn, "drawable", context.getPackageName());

                RequestOptions requestOptions = new RequestOptions().dontTransform();
                Glide.with(v).load(imageRes).apply(requestOptions).into(training_logo);

                training_group.setText(mockProgram.getName());
            }
            else
            {
                // Lookup for user-created programs; if neither the catalog nor the database knows
                // the day, the row is labelled as a training without a program and the day name is
                // hidden.
                ProgramDay programDay = dbHelper.READ.getProgramDayById(tr.getDayId());
                if (programDay != null) {
                    Program program = dbHelper.READ.getProgramById(programDay.getProgramId());
                    training_group.setText(program.getLocalisedName());

                    if (program.isPhotoBytesAvailable()) {
                        // A stored photo is decoded from raw bytes straight into the logo;
                        // otherwise the default training icon is used.
                        Bitmap bmp = BitmapFactory.decodeByteArray(program.getPhotoBytes(), 0, program.getPhotoBytes().length);
                        ((ImageView) training_logo).setImageBitmap(bmp);
                    } else {
                        ((ImageView) training_logo).setImageResource(R.drawable.ic_default_training);
                    }
                }
                else
                {
                    // With the day line gone, the text block is recentred vertically so it lines
                    // up with the image.
                    training_day.setVisibility(View.GONE);
                    training_group.setText(R.string.training_without_program);
                    ((ImageView) training_logo).setImageResource(R.drawable.ic_default_training);

                    // Чтобы картинка была по центру
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)v.findViewById(R.id.data_container).getLayoutParams();
                    params.gravity = Gravity.CENTER_VERTICAL;
                    v.findViewById(R.id.data_container).setLayoutParams(params);
                }
            }
        } else if (item instanceof TrainingToExercise) {

            final TrainingToExercise tte = (TrainingToExercise) item;
            List<TrainingExSet> setList = tte.getTrainingSets();
            // Looks up the exercise and its measures on every bind; the row layout depends on how
            // many measures there are (one or two value lines per set).
            final Exercise exercise = dbHelper.READ.getExerciseById(tte.getExerciseId());

            v = vi.inflate(R.layout.training_set_row_new, null);
            TextView exercise_name = (TextView) v.findViewById(R.id.exercise_name);
            TextView tfComment = (TextView) v.findViewById(R.id.tfComment);
            LinearLayout setContainer = (LinearLayout) v.findViewById(R.id.sets_container);
            TextView measureValue1 = (TextView) v.findViewById(R.id.first_value);
            TextView measureValue2 = (TextView) v.findViewById(R.id.second_value);

            List<Measure> measures = dbHelper.READ.getMeasuresInExercise(exercise.getId());

            // Assumes at least one measure per exercise; a second measure adds a second header and
            // a second value in every set column, otherwise that header is hidden.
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
                    // Remembers the tapped exercise row so the exercise menu actions and dialogs
                    // work on it.
                    currentExerciseItem = tte;
                    exerciseFloatingWindow.show(v);
                }
            });

            // roboto
            exercise_name.setTypeface(robotoMediumTypeface);
            tfComment.setTypeface(robotoLightTypeface);

            // Falls back to the user-entered name when the built-in name is null or empty;
            // capitalize then needs that fallback to be non-empty.
            if (exercise.getName() != null && !exercise.getName().isEmpty()){
                exercise_name.setText(capitalize(exercise.getName()));
            } else {
                exercise_name.setText(capitalize(exercise.getUser_name()));
            }
            if (tte.getComment() != null && !tte.getComment().isEmpty()){
                tfComment.setText(tte.getComment());
            } else {
                // With no comment, the comment line is hidden and the name block is centred
                // vertically, the same way as a header row without a day line.
                tfComment.setVisibility(View.GONE);

                // Чтобы картинка была по центру
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)v.findViewById(R.id.data_container).getLayoutParams();
                params.gravity = Gravity.CENTER_VERTICAL;
                v.findViewById(R.id.data_container).setLayoutParams(params);
            }

            // Must run after v has been inflated above, because it loads the image into v's icon
            // view.
            setImageForExercise(exercise);

            // Loops from 1 so the number shown above each set is its position, and reads the set
            // at i - 1; each set becomes a vertical column 23dp to the right of the previous one.
            for (int i = 1; i <= setList.size(); i++) {

                LinearLayout setView = new LinearLayout(context);
                setView.setOrientation(LinearLayout.VERTICAL);
                LayoutParams parentParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                parentParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 23,
                        context.getResources().getDisplayMetrics());
                setView.setLayoutParams(parentParams);


                // One LayoutParams object is shared by all text views in the column: centred
                // horizontally with a 2dp top gap.
                LayoutParams textViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                textViewParams.gravity = Gravity.CENTER_HORIZONTAL;
                textViewParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                        context.getResources().getDisplayMetrics());

                TextView setI = new TextView(context);
                setI.setTextColor(Color.GRAY);
                setI.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                setI.setLayoutParams(textViewParams);
                setI.setText(String.valueOf(i));

                TextView value1 = new TextView(context);
                value1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                value1.setLayoutParams(textViewParams);

                if (measures.get(0).getType() == MeasureType.Temporal) {

                    // Temporal values are stored in milliseconds and shown as minutes:seconds with
                    // hours dropped; e.g. 95000 ms gives 1 min and 35 s, so "1:35", and 3,700,000
                    // ms gives 61 % 60 = 1 min and 3700 % 60 = 40 s, so "1:40".
                    int millis = setList.get(i - 1).getValue1().intValue();
                    String ms = String.format(Locale.getDefault(), "%d:%02d",
                            TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1),
                            TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1));

                    value1.setText(ms);
                } else {
                    // Non-temporal first values go through ResultStringFormatter.formatDouble.
                    value1.setText(ResultStringFormatter.formatDouble(setList.get(i - 1).getValue1()));
                }

                setView.addView(setI);
                setView.addView(value1);

                if (measures.size() > 1) {
                    TextView value2 = new TextView(context);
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
     * Uppercases only the first character, e.g. "bench press" becomes "Bench press"; an empty
     * string makes substring(0,1) throw, and null throws too.
     */
    private String capitalize(String input){
        return input.substring(0,1).toUpperCase()+input.substring(1);
    }

    public void setClickListener(HistoryDayAdapterClickListener clickListener) {
        this.clickListener = clickListener;
    }

    // quick action
    private long curTrainingItemId;

    /**
     * Builds the header-row menu (add, change time, delete). Each action works on
     * curTrainingItemId, so the menu must only be shown after that id has been set.
     */
    private void createTrainingFloatWindow() {
        ActionItem addItem = new ActionItem(ID_ADD_CARD, context.getString(R.string.add).toUpperCase());
        ActionItem editTimeItem = new ActionItem(ID_EDIT_TIME_CARD, context.getString(R.string.change_time).toUpperCase());
        ActionItem deleteItem = new ActionItem(ID_DELETE_CARD, context.getString(R.string.remove_1).toUpperCase());

        trainingFloatingWindow = QuickActionFactory.getInstance(context);
        trainingFloatingWindow.addActionItem(addItem);
        trainingFloatingWindow.addActionItem(editTimeItem);
        trainingFloatingWindow.addActionItem(deleteItem);

        trainingFloatingWindow.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @SuppressLint("StringFormatInvalid")
            @Override
            public void onItemClick(QuickAction quickAction, int pos, int actionId) {
                quickAction.getActionItem(pos);

                switch (actionId) {
                    case ID_DELETE_CARD:

                        // Walks the list in order: finding the selected training turns on the
                        // deleting flag, and the next different training row ends the walk. Only
                        // the selected training's own following rows are visited.
                        boolean deleting = false;
                        for (Object item : items) {
                            if (item instanceof Training && ((Training) item).getId() != curTrainingItemId && deleting) {
                                break; // we've seen next training
                            }

                            if (item instanceof Training && ((Training) item).getId() == curTrainingItemId) {
                                deleting = true;
                                continue;
                            }

                            if (deleting && item instanceof TrainingToExercise && ((TrainingToExercise) item).getTrainingId() != curTrainingItemId) {
                                clickListener.clickDeleteTraining(((TrainingToExercise) item).getTrainingId());
                            }
                        }

                        // The selected training itself is always passed to the listener once the
                        // walk ends.
                        clickListener.clickDeleteTraining(curTrainingItemId);

                        break;
                    case ID_EDIT_TIME_CARD:
                        // Finds the selected training to start the picker at its current time; if
                        // no row matches, the picker opens at the current time and training stays
                        // null.
                        Training training = null;
                        Date date = new Date();
                        for (Object obj : items) {
                            if (obj instanceof Training) {
                                if (((Training) obj).getId() == curTrainingItemId) {
                                    training = (Training) obj;
                                    date = new Date(((Training) obj).getCreateTime());
                                }
                            }
                        }

                        final Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);

                        final Training constTraining = training;

                        // The final boolean shows the picker in 24-hour mode; the chosen hour and
                        // minute are written when the user confirms.
                        TimePickerDialog tpd = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                updateTrainingTime(constTraining, hourOfDay, minute);
                            }
                        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);

                        tpd.show();

                        break;
                    case ID_ADD_CARD:
                        clickListener.clickAddTrainingToExercises(curTrainingItemId);
                        break;
                }
            }
        });
    }

    /**
     * Builds the exercise-row menu (edit sets, edit comment, delete); every action works on
     * currentExerciseItem.
     */
    private void createExerciseFloatWindow() {
        ActionItem editSetItem = new ActionItem(ID_EDIT_SET_CARD, context.getString(R.string.edit_sets).toUpperCase());
        ActionItem editCommentItem = new ActionItem(ID_EDIT_COMMENT_CARD, context.getString(R.string.change_comment).toUpperCase());
        ActionItem deleteItem = new ActionItem(ID_DELETE_CARD, context.getString(R.string.remove_1).toUpperCase());

        exerciseFloatingWindow = QuickActionFactory.getInstance(context);
        exerciseFloatingWindow.addActionItem(editSetItem);
        exerciseFloatingWindow.addActionItem(editCommentItem);
        exerciseFloatingWindow.addActionItem(deleteItem);

        exerciseFloatingWindow.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @SuppressLint("StringFormatInvalid")
            @Override
            public void onItemClick(QuickAction quickAction, int pos, int actionId) {
                quickAction.getActionItem(pos);

                switch (actionId) {
                    case ID_DELETE_CARD:
                        // Deletion goes through the listener using the row's own id, then a
                        // delayed sync is requested from the application.
                        clickListener.clickRemoveTrainingSetListFromStamp(currentExerciseItem.getId());
                        AndroidApplication.getInstance().delayedSync();
                        break;
                    case ID_EDIT_SET_CARD:
                        showEditSetDialog(currentExerciseItem);
                        break;
                    case ID_EDIT_COMMENT_CARD:
                        // The edit box is pre-filled with the current comment; autoDismiss(false)
                        // below means each button closes the dialog itself with cancel().
                        final EditText input = new EditText(context);
                        input.setText(currentExerciseItem.getComment());
                        new MaterialDialog.Builder(getContext())
                                .title(R.string.comment)
                                .customView(input, false)
                                .positiveText(R.string.ok)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        Editable value = input.getText();
                                        // The text is read at the moment OK is pressed and passed
                                        // to the listener, along with the id of the row remembered
                                        // when the menu opened.
                                        clickListener.clickEditTteComment(currentExerciseItem.getId(), value.toString());
                                        dialog.cancel();
                                    }
                                })
                                .negativeText(R.string.cancel_1)
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        dialog.cancel();
                                    }
                                }).autoDismiss(false)
                                .build()
                                .show();
                        break;
                }
            }
        });
    }

    /**
     * Dialog for editing one exercise entry's sets: headers come from the exercise's measures, the
     * list is a SetItemAdapter over the entry, and the add button inserts a set into the database.
     */
    private void showEditSetDialog(final TrainingToExercise trainingToExercise) {
        Exercise exercise = dbHelper.READ.getExerciseById(trainingToExercise.getExerciseId());
        List<Measure> measures = dbHelper.READ.getMeasuresInExercise(exercise.getId());

        LayoutInflater inflater = vi;
        View dialoglayout = inflater.inflate(R.layout.edit_set_dialog, null);

        ((TextView) (dialoglayout.findViewById(R.id.set_title))).setText(context.getString(R.string.set).toUpperCase());
        ((TextView) (dialoglayout.findViewById(R.id.first_value))).setText(measures.get(0).getLocalisedName().toUpperCase());
        if (measures.size() == 1) {
            dialoglayout.findViewById(R.id.second_value).setVisibility(View.GONE);
        } else {
            ((TextView) (dialoglayout.findViewById(R.id.second_value))).setText(measures.get(1).getLocalisedName().toUpperCase());
        }

        final SetItemAdapter setItemAdapter = new SetItemAdapter(getContext(), trainingToExercise);
        ((ListView) (dialoglayout.findViewById(R.id.list_view))).setAdapter(setItemAdapter);

        dialoglayout.findViewById(R.id.add_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrainingExSet set;
                // A new set copies both values of the last existing set, so pressing add after an
                // 80 kg × 10 set creates another 80 × 10; with no sets it starts at 0 and 0.
                if (trainingToExercise.getTrainingSets().size() > 0) {
                    set = new TrainingExSet(null,
                            trainingToExercise.getId(),
                            new Date().getTime(),
                            trainingToExercise.getTrainingSets().get(trainingToExercise.getTrainingSets().size() - 1).getValue1(),
                            trainingToExercise.getTrainingSets().get(trainingToExercise.getTrainingSets().size() - 1).getValue2());
                } else {
                    set = new TrainingExSet(null, trainingToExercise.getId(), new Date().getTime(), 0d, 0d);
                }
                // The database insert runs first; the set is added to the dialog's list after
                // that.
                dbHelper.WRITE.insertTrainingExSet(set);
                setItemAdapter.addSet(set);
            }
        });

        // The OK button only cancels the dialog; set edits are handled by SetItemAdapter, not
        // here.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialoglayout);

        final AlertDialog dialog = builder.create();

        dialoglayout.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });

        dialog.show();

        Display display = parentFragment.getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Fixes the dialog window at 320dp wide and 425dp tall, converted to pixels for this
        // screen's density; this must happen after show(), when the window's size can be set.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 425,
                context.getResources().getDisplayMetrics());

        dialog.getWindow().setLayout((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320,
                context.getResources().getDisplayMetrics()), height);

        // Clearing these flags lets EditTexts inside the dialog take focus and open the keyboard,
        // and the keyboard is asked to show when the dialog opens.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * getIdentifier returns 0 when no resource has that name; -1 is returned only if the lookup
     * throws.
     */
    private int getResourceId(String pVariableName, String pResourcename, String pPackageName) {
        int id;
        try {
            // Return 0 if resource is not available
            id = context.getResources().getIdentifier(pVariableName, pResourcename, pPackageName);
        } catch (Exception e) {
            e.printStackTrace();
            id = -1;
        }
        return id;
    }

    /**
     * Keeps the training's date and its seconds and milliseconds, and replaces only hour and
     * minute; e.g. a training at 09:30:42 moved to 18:05 becomes 18:05:42 on the same day. The
     * result is written to the CREATE_TIME column of that row in the trainings table and to the
     * shown training, and the list is redrawn.
     */
    private void updateTrainingTime(Training tr, int h, int m) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(tr.getCreateTime()));

        calendar.set(Calendar.HOUR_OF_DAY, h);
        calendar.set(Calendar.MINUTE, m);

        ContentValues cv = new ContentValues();
        cv.put("CREATE_TIME", calendar.getTime().getTime());
        db.update("trainings", cv, "ID=" + tr.getId(), null);
        tr.setCreateTime(calendar.getTime().getTime());
        notifyDataSetChanged();
    }

    /**
     * Picks the first technique among 1 to 4 that is non-null, non-empty and not "0", and loads
     * the drawable named "i" plus that value into the current row's icon.
     */
    private void setImageForExercise(Exercise exercise){
        String exerciseTeh = null;

        if (exercise.getTechnique_1() != null && !exercise.getTechnique_1().isEmpty() && !exercise.getTechnique_1().equals("0")) {
            exerciseTeh = exercise.getTechnique_1();
        } else if (exercise.getTechnique_2() != null && !exercise.getTechnique_2().isEmpty() && !exercise.getTechnique_2().equals("0")) {
            exerciseTeh = exercise.getTechnique_2();
        } else if (exercise.getTechnique_3() != null && !exercise.getTechnique_3().isEmpty() && !exercise.getTechnique_3().equals("0")) {
            exerciseTeh = exercise.getTechnique_3();
        } else if (exercise.getTechnique_4() != null && !exercise.getTechnique_4().isEmpty() && !exercise.getTechnique_4().equals("0")) {
            exerciseTeh = exercise.getTechnique_4();
        }

        // With a technique name, Glide loads the local drawable. Without one, the stored technique
        // bytes are used if present, or else the exercise type's icon resource.
        if (exerciseTeh != null) {
            ImageView imageView = (ImageView) v.findViewById(R.id.icon);
            RequestOptions requestOptions = new RequestOptions().dontTransform();

            try {
                // local
                int imageResourceId = parentFragment.getContext().getResources().getIdentifier("i" + exerciseTeh,
                        "drawable", parentFragment.getContext().getPackageName());
                if (imageResourceId == 0) throw new IllegalStateException("No drawable for i" + exerciseTeh);
                Glide.with(AndroidApplication.getAppContext()).load(imageResourceId).apply(requestOptions).into(imageView);

            } catch (Exception e) {
                // The fallback inside this catch runs only if the local lookup or Glide call
                // throws.
                Log.e("HistoryDayAdapter", e.getMessage());

                // server
                try {
                    String urlPath = "http://fitness-images.example/img/origs/" + exerciseTeh + ".jpg";
                    Glide.with(AndroidApplication.getAppContext()).load(urlPath).apply(requestOptions).into(imageView);

                } catch (Exception e2) {
                    Log.e("HistoryDayAdapter", e2.getMessage());
                }
            }
        } else {
            if (exercise.isTechniqueBytes1Avaible()) {
                // Stored technique image bytes are decoded directly into a Bitmap for the icon.
                Bitmap bmp = BitmapFactory.decodeByteArray(exercise.getTechniqueBytes1(), 0, exercise.getTechniqueBytes1().length);
                ((ImageView) v.findViewById(R.id.icon)).setImageBitmap(bmp);
            } else {
                ((ImageView) v.findViewById(R.id.icon)).setImageResource(context.getResources().getIdentifier(exercise.getType().getIcon().getIconResName(), "drawable",
                        context.getPackageName()));
                ((ImageView) v.findViewById(R.id.icon)).setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
        }
    }

}
