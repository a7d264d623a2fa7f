/*
 * Displays one exercise from a training-day history list and lets the user edit or remove it. On
 * bind, the holder reads the exercise and its measures from the database, fills the name, comment
 * and column headers, picks an icon, and builds a horizontal list of the recorded sets. A popup
 * menu on the "more" button opens three flows: editing the sets, editing the comment, and deleting
 * the entry. The caller must call setTrainingToExercise and setId before onBindViewHolder and
 * before any menu action. Opening any menu action calls subscribeAll on the shared adapter, and
 * the cancel and negative paths call unsubscribeAll.
 */
package ru.sollenix.gymapplib.history.adapters.items;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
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
import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.db.entity.TrainingToExercise;
import ru.sollenix.gymapplib.dialog.MapPositiveNegativeClickListener;
import ru.sollenix.gymapplib.dialog.RemoveTrainingSetFragmentDialog;
import ru.sollenix.gymapplib.history.TrainingDayHistoryActivity;
import ru.sollenix.gymapplib.history.adapters.TrainingSetAdapter;
import ru.sollenix.gymapplib.history.common.AlertDialogHolder;
import ru.sollenix.gymapplib.history.common.MaterialDialogHolder;
import ru.sollenix.gymapplib.history.entities.TrainingSet;
import ru.sollenix.gymapplib.history.interfaces.adapters.ITrainingAdapter;
import ru.sollenix.gymapplib.history.interfaces.common.CallbackListener;
import ru.sollenix.gymapplib.history.interfaces.items.IExerciseItem;
import ru.sollenix.gymapplib.result.utils.ResultStringFormatter;
import ru.sollenix.gymapplib.utils.QuickActionFactory;

import static com.google.common.base.Preconditions.checkNotNull;

public class ExerciseItem extends RecyclerView.ViewHolder implements IExerciseItem {
    /**
     * Entity shown by this holder; onBindViewHolder dereferences it without a null check, so it
     * must be set before binding.
     */
    private TrainingToExercise trainingToExercise;
    /**
     * Key passed to every database write here (comment update, set insert, removal, reload on
     * cancel); the menu handlers fail fast through checkNotNull when it is unset.
     */
    private Long id;

    //Graphics
    private ImageView icon;
    private ImageView moreButton;
    private TextView exerciseName;
    private TextView comment;
    private TextView measureName;
    private TextView firstValue;
    private TextView secondValue;
    private RecyclerView sets;

    /**
     * Popup menu for the "more" button; initFloatWindow creates a new one on each bind and
     * overwrites the previous one.
     */
    private QuickAction floatWindow;
    private ITrainingAdapter trainingAdapter;

    private Typeface robotoMediumTypeface;
    private Typeface robotoLightTypeface;

    /**
     * Looks up every child view once and caches the two typefaces from the adapter, so binding
     * does not repeat these lookups.
     */
    public ExerciseItem(View itemView, @NonNull ITrainingAdapter trainingAdapter) {
        super(itemView);
        this.trainingAdapter = trainingAdapter;
        icon = (ImageView) itemView.findViewById(R.id.icon);
        moreButton = (ImageView) itemView.findViewById(R.id.more_button);
        exerciseName = (TextView) itemView.findViewById(R.id.exercise_name);
        comment = (TextView) itemView.findViewById(R.id.comment);
        measureName = (TextView) itemView.findViewById(R.id.measure_name);
        firstValue = (TextView) itemView.findViewById(R.id.first_value);
        secondValue = (TextView) itemView.findViewById(R.id.second_value);
        sets = (RecyclerView) itemView.findViewById(R.id.sets);
        robotoMediumTypeface = trainingAdapter.getRobotoMediumTypeface();
        robotoLightTypeface = trainingAdapter.getRobotoLightTypeface();
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public void onBindViewHolder() {
        // Everything shown is read from the database on each bind, so the view always reflects the
        // stored exercise and measures, not cached copies.
        DBHelper dbHelper = DBHelper.getInstance();
        List<TrainingExSet> setList = trainingToExercise.getTrainingSets();
        Exercise exercise = dbHelper.READ.getExerciseById(trainingToExercise.getExerciseId());
        List<Measure> measures = dbHelper.READ.getMeasuresInExercise(exercise.getId());

        // The first measure is required: an empty measure list makes get(0) throw. A single
        // measure hides the second column header.
        firstValue.setText(capitalize(measures.get(0).getLocalisedName()));
        if (measures.size() == 1) {
            secondValue.setVisibility(View.GONE);
        } else {
            secondValue.setVisibility(View.VISIBLE);
            secondValue.setText(capitalize(measures.get(1).getLocalisedName()));
        }

        exerciseName.setTypeface(robotoMediumTypeface);
        comment.setTypeface(robotoLightTypeface);

        // Uses the exercise's own name when it is non-empty, and otherwise falls back to the
        // user-supplied name.
        if (exercise.getName() != null && !exercise.getName().isEmpty()) {
            exerciseName.setText(capitalize(exercise.getName()));
        } else
            exerciseName.setText(capitalize(exercise.getUser_name()));

        if (trainingToExercise.getComment() != null && !trainingToExercise.getComment().isEmpty()) {
            comment.setVisibility(View.VISIBLE);
            comment.setText(trainingToExercise.getComment());
        } else
            comment.setVisibility(View.GONE);

        setImageForExercise(exercise);

        // Turns each stored set into a display row with a 1-based count. For example, three stored
        // sets become rows numbered 1, 2 and 3, each carrying its stored id.
        ArrayList<TrainingSet> trainingSets = new ArrayList<>();
        if (setList != null && !setList.isEmpty()) {
            for (int i = 1; i <= setList.size(); i++) {
                TrainingSet trainingSet = new TrainingSet();
                trainingSet.setCount((long) i);
                trainingSet.setId(setList.get(i - 1).getId());
                // Temporal values are stored as milliseconds and shown as minutes:seconds, with
                // hours discarded by the modulo. For example, 125000 ms becomes "2:05", and
                // 3725000 ms (62 min 5 s) also becomes "2:05".
                if (measures.get(0).getType() == MeasureType.Temporal) {
                    int millis = setList.get(i - 1).getValue1().intValue();
                    String ms = String.format(Locale.getDefault(), "%d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1), TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1));
                    trainingSet.setFirst(ms);
                } else
                    trainingSet.setFirst(ResultStringFormatter.formatDouble(setList.get(i - 1).getValue1()));

                // The second value is formatted only when the exercise has a second measure;
                // otherwise the row's second field is left unset.
                if (measures.size() > 1) {
                    if (measures.get(1).getType() == MeasureType.Temporal) {
                        int millis = setList.get(i - 1).getValue2().intValue();
                        String ms = String.format(Locale.getDefault(), "%d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1), TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1));
                        trainingSet.setSecond(ms);
                    } else {
                        trainingSet.setSecond(ResultStringFormatter.formatDouble(setList.get(i - 1).getValue2()));
                    }
                }
                trainingSets.add(trainingSet);
            }
        }
        // A new horizontal layout manager and adapter are attached on every bind, replacing any
        // set list left from a previously bound item.
        RecyclerView.LayoutManager manager = new LinearLayoutManager(AndroidApplication.getAppContext(), LinearLayoutManager.HORIZONTAL, false);
        sets.setLayoutManager(manager);
        TrainingSetAdapter adapter = new TrainingSetAdapter(trainingSets);
        sets.setAdapter(adapter);

        // The menu and its click listener are rebuilt on each bind, so the action handlers act on
        // the current entity and id.
        initFloatWindow();
        initFloatingWindowListeners();
    }

    /**
     * The first technique value that is non-null, non-empty and not "0" is checked in the order 1
     * to 4. It names either a bundled drawable (prefixed with "i") or a remote image.
     */
    private void setImageForExercise(Exercise exercise) {
        String exerciseTeh = null;
        if (exercise.getTechnique_1() != null && !exercise.getTechnique_1().isEmpty() && !exercise.getTechnique_1().equals("0"))
            exerciseTeh = exercise.getTechnique_1();
        else if (exercise.getTechnique_2() != null && !exercise.getTechnique_2().isEmpty() && !exercise.getTechnique_2().equals("0"))
            exerciseTeh = exercise.getTechnique_2();
        else if (exercise.getTechnique_3() != null && !exercise.getTechnique_3().isEmpty() && !exercise.getTechnique_3().equals("0"))
            exerciseTeh = exercise.getTechnique_3();
        else if (exercise.getTechnique_4() != null && !exercise.getTechnique_4().isEmpty() && !exercise.getTechnique_4().equals("0"))
            exerciseTeh = exercise.getTechnique_4();
        // A technique name takes priority over stored bytes and the exercise-type icon.
        if (exerciseTeh != null) {
            Context context = AndroidApplication.getAppContext();
            try {
                int imageResourceId = context.getResources()
                        .getIdentifier("i" + exerciseTeh, "drawable", context.getPackageName());
                // getIdentifier returns 0 when no drawable matches, so an exception is thrown here
                // to reach the remote-image branch below.
                if (imageResourceId == 0)
                    throw new Resources.NotFoundException("i" + exerciseTeh);
                icon.setImageResource(imageResourceId);
            } catch (Exception e) {
                // Any failure to find a local drawable loads the image through Glide instead. The
                // default training drawable shows as a placeholder while it loads, and the image
                // is not transformed.
                RequestOptions requestOptions = new RequestOptions()
                        .placeholder(R.drawable.ic_default_training) // resource or drawable
                        .dontTransform();
                Glide.with(context)
                        .load("http://images.example/img/origs/" + exerciseTeh + ".jpg")
                        .apply(requestOptions)
                        .into(icon);
            }
        } else {
            // Without a technique name, decoded stored image bytes are used if they exist. Failing
            // that, the drawable named by the exercise type's icon is used and scaled to fit.
            if (exercise.isTechniqueBytes1Avaible()) {
                Bitmap bmp = BitmapFactory.decodeByteArray(exercise.getTechniqueBytes1(), 0, exercise.getTechniqueBytes1().length);
                icon.setImageBitmap(bmp);
            } else {
                icon.setImageResource(AndroidApplication.getAppContext().getResources().
                        getIdentifier(exercise.getType().getIcon().getIconResName(), "drawable",
                                AndroidApplication.getAppContext().getPackageName()));
                icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }

        }
    }

    /**
     * Uppercases only the first character and leaves the rest as is; for example, "bench press"
     * becomes "Bench press". An empty string throws StringIndexOutOfBoundsException from
     * substring.
     */
    @Override
    public String capitalize(@NonNull String input) {
        return input.substring(0, 1).toUpperCase() + input.substring(1);
    }

    @Override
    public void initFloatingWindowListeners() {
        // Action ids equal CardAction ordinals on both sides, the ActionItems and these
        // comparisons, so only one of the branches below matches a click.
        floatWindow
                .setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

                    @Override
                    public void onItemClick(QuickAction source, int pos, final int actionId) {
                        checkNotNull(floatWindow, "expected floatWindow not null");
                        checkNotNull(trainingToExercise, "expected entity not null");
                        checkNotNull(id, "expected id not null");
                        checkNotNull(trainingAdapter, "expected adapter not null");
                        // The popup is closed and the adapter subscribed before any dialog opens.
                        // Each dialog's cancel or negative path then calls unsubscribeAll to undo
                        // this.
                        floatWindow.dismiss();
                        trainingAdapter.subscribeAll();
                        // Delete opens a confirmation dialog. RemoveTrainingToExerciseListener
                        // handles its buttons, and the extra callback unsubscribes the adapter.
                        if (actionId == CardAction.DELETE.ordinal()) {
                            RemoveTrainingSetFragmentDialog dialog = RemoveTrainingSetFragmentDialog.newInstance(new RemoveTrainingToExerciseListener());
                            TrainingDayHistoryActivity.activity.hideDialog(dialog);
                            dialog.showRemoveTrSetList(TrainingDayHistoryActivity.activity.getSupportFragmentManager(),
                                    TrainingDayHistoryActivity.activity, id, new CallbackListener() {
                                        @Override
                                        public void callback() {
                                            checkNotNull(trainingAdapter, "expected adapter not null");
                                            trainingAdapter.unsubscribeAll();
                                        }
                                    });
                        }
                        // Edit comment opens a text field prefilled with the current comment. With
                        // autoDismiss(false), each button hides the dialog itself.
                        if (actionId == CardAction.EDIT_COMMENT.ordinal()) {
                            final EditText input = new EditText(TrainingDayHistoryActivity.activity);
                            input.setText(trainingToExercise.getComment());
                            MaterialDialog dialog = new MaterialDialog.Builder(TrainingDayHistoryActivity.activity)
                                    .title(R.string.comment)
                                    .customView(input, false)
                                    .positiveText(R.string.ok)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            checkNotNull(id, "expected id not null");
                                            Editable value = input.getText();
                                            DBHelper dbHelper = DBHelper.getInstance();
                                            // Saves the text to the database by id and schedules a
                                            // delayed sync. The bound entity is not updated here,
                                            // so the new comment appears on a later bind.
                                            dbHelper.WRITE.updateTrainingToExerciseComment(id, value.toString());
                                            AndroidApplication.getInstance().delayedSync();
                                            dialog.hide();
                                        }
                                    })
                                    .negativeText(R.string.cancel_1)
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            checkNotNull(trainingAdapter, "expected adapter not null");
                                            trainingAdapter.unsubscribeAll();
                                            dialog.hide();
                                        }
                                    })
                                    .autoDismiss(false)
                                    .build();
                            MaterialDialogHolder dialogHolder = new MaterialDialogHolder(dialog);
                            TrainingDayHistoryActivity.activity.hideDialog(dialogHolder);
                            dialog.show();
                        }

                        // Edit sets is handled in showEditSetDialog, which owns its own
                        // unsubscribe path.
                        if (actionId == CardAction.EDIT_SET.ordinal()) {
                            showEditSetDialog();
                        }
                    }
                });
    }

    @Override
    public TrainingToExercise getTrainingToExercise() {
        return trainingToExercise;
    }

    @Override
    public void setTrainingToExercise(TrainingToExercise trainingToExercise) {
        this.trainingToExercise = trainingToExercise;
    }

    /**
     * Creates the three menu entries (edit sets, change comment, remove) with uppercased labels,
     * then wires the "more" button to show the popup anchored on that button.
     */
    private void initFloatWindow() {
        checkNotNull(moreButton, "expected more button not null");
        Context context = AndroidApplication.getAppContext();
        floatWindow = QuickActionFactory.getInstance(context);
        ActionItem editSetItem = new ActionItem(CardAction.EDIT_SET.ordinal(), context.getString(R.string.edit_sets).toUpperCase());
        ActionItem editCommentItem = new ActionItem(CardAction.EDIT_COMMENT.ordinal(), context.getString(R.string.change_comment).toUpperCase());
        ActionItem deleteItem = new ActionItem(CardAction.DELETE.ordinal(), context.getString(R.string.remove_1).toUpperCase());
        floatWindow.addActionItem(editSetItem);
        floatWindow.addActionItem(editCommentItem);
        floatWindow.addActionItem(deleteItem);


        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                floatWindow.show(v);
            }
        });
    }

    /**
     * Builds a dialog listing this entry's sets through SetItemAdapter, with headers taken from
     * the exercise's measures and an add button. It uses the history activity as its context
     * because a dialog needs an activity rather than the application context.
     */
    private void showEditSetDialog() {
        final DBHelper dbHelper = DBHelper.getInstance();

        final Context context = TrainingDayHistoryActivity.activity;
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Exercise exercise = dbHelper.READ.getExerciseById(trainingToExercise.getExerciseId());
        List<Measure> measures = dbHelper.READ.getMeasuresInExercise(exercise.getId());

        final View dialoglayout = vi.inflate(R.layout.edit_set_dialog, null);

        ((TextView) dialoglayout.findViewById(R.id.set_title)).setText(context.getString(R.string.set).toUpperCase());

        ((TextView) dialoglayout.findViewById(R.id.first_value)).setText(measures.get(0).getLocalisedName().toUpperCase());

        // Same measure rule as binding: the first measure is required, and a single measure hides
        // the second header.
        if (measures.size() == 1) {
            dialoglayout.findViewById(R.id.second_value).setVisibility(View.GONE);
        } else
            ((TextView) dialoglayout.findViewById(R.id.second_value)).setText(measures.get(1).getLocalisedName().toUpperCase());


        final SetItemAdapter setItemAdapter = new SetItemAdapter(context, trainingToExercise);

        ((ListView) dialoglayout.findViewById(R.id.list_view)).setAdapter(setItemAdapter);

        ((dialoglayout.findViewById(R.id.add_btn))).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkNotNull(trainingToExercise, "expected entity not null");
                checkNotNull(id, "expected id not null");
                TrainingExSet set;
                // A new set copies both values from the last existing set, so it starts prefilled
                // for repetition; for example, after a 60 x 10 set the new one is also 60 x 10.
                // With no sets it starts at 0 and 0. It is stamped with the current time and
                // linked by this item's id.
                if (trainingToExercise.getTrainingSets().size() > 0) {
                    set = new TrainingExSet(
                            null,
                            id,
                            new Date().getTime(),
                            trainingToExercise.getTrainingSets().get(trainingToExercise.getTrainingSets().size() - 1).getValue1(),
                            trainingToExercise.getTrainingSets().get(trainingToExercise.getTrainingSets().size() - 1).getValue2());
                } else
                    set = new TrainingExSet(
                            null,
                            id,
                            new Date().getTime(),
                            0d,
                            0d);
                // The set is written to the database first and then appended to the list adapter,
                // so the dialog shows it at once.
                dbHelper.WRITE.insertTrainingExSet(set);
                setItemAdapter.addSet(set);
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialoglayout);

        final AlertDialog dialog = builder.create();
        AlertDialogHolder dialogHolder = new AlertDialogHolder(dialog);
        AppCompatButton button = dialoglayout.findViewById(R.id.ok_btn);
        // The OK button only calls the activity's hideDialog with null. Reloading and
        // unsubscribing happen in the cancel listener.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrainingDayHistoryActivity.activity.hideDialog(null);
            }
        });

        // On cancel, the entry is reloaded from the database by id and handed to notifyUpdate so
        // that its sets are refreshed elsewhere, and the adapter subscription opened by the menu
        // click is released.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                checkNotNull(trainingAdapter, "expected adapter not null");
                checkNotNull(id, "expected id not null");
                TrainingToExercise tr = dbHelper.READ.getTrainingToExercisesById(id);
                dbHelper.WRITE.notifyUpdate(tr);
                trainingAdapter.unsubscribeAll();
            }
        });

        TrainingDayHistoryActivity.activity.hideDialog(dialogHolder);
        dialog.show();
        Display display = TrainingDayHistoryActivity.activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // The window size is fixed at 320 x 425 dp, converted to pixels for the current display;
        // at a density of 2.0 this gives 640 x 850 px. The size must be set after show(), when the
        // window exists.
        dialog.getWindow().setLayout(
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, context.getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 425, context.getResources().getDisplayMetrics()));
        // Clearing these flags lets the dialog window take focus and receive the soft keyboard for
        // its text fields, and the soft input mode asks for the keyboard to be shown at once.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * Handles the delete confirmation for this item. The map argument of positiveClick is not
     * read.
     */
    private class RemoveTrainingToExerciseListener implements MapPositiveNegativeClickListener {

        @Override
        public void positiveClick(Map<String, Object> map) {
            checkNotNull(trainingToExercise, "expected entity not null");
            checkNotNull(id, "expected id not null");

            // Removes the entry by id and schedules a delayed sync. Nothing here calls
            // unsubscribeAll; the negative path below does, and the delete flow also passes an
            // unsubscribe callback when the dialog is shown.
            DBHelper dbHelper = DBHelper.getInstance(AndroidApplication.getAppContext());
            dbHelper.WRITE.removeTrainingToExercise(id);
            AndroidApplication.getInstance().delayedSync();
        }

        @Override
        public void negativeClick() {
            // Declining the removal releases the subscription taken when the menu item was
            // clicked.
            checkNotNull(trainingAdapter, "expected adapter not null");
            trainingAdapter.unsubscribeAll();
        }
    }
}
