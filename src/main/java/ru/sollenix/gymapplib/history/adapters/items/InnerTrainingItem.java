/*
 * Binds one training session in the history list. It shows the session's time, day name, program
 * name and logo, plus a nested list of its exercises. It also wires the card's popup menu to add
 * an exercise, edit the time or delete the training. onBindViewHolder first looks the program up
 * in the catalog object from CatalogProgramFactory, then in the database, and otherwise shows a
 * "without program" label. It then calls the base initFloatWindow, fillTraining and
 * initFloatingWindowListeners in that order, because the listener is set on the popup that
 * initFloatWindow builds. Each menu click calls the adapter's subscribeAll, and cancelling a
 * delete calls unsubscribeAll.
 */
package ru.sollenix.gymapplib.history.adapters.items;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.common.base.Preconditions;

import java.util.Date;
import java.util.Map;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Program;
import ru.sollenix.gymapplib.db.entity.ProgramDay;
import ru.sollenix.gymapplib.db.entity.Training;
import ru.sollenix.gymapplib.dialog.MapPositiveNegativeClickListener;
import ru.sollenix.gymapplib.dialog.RemoveTrainingSetFragmentDialog;
import ru.sollenix.gymapplib.excercise.AddExerciseActivity;
import ru.sollenix.gymapplib.history.HistoryItemType;
import ru.sollenix.gymapplib.history.TrainingDayHistoryActivity;
import ru.sollenix.gymapplib.history.adapters.TrainingAdapter;
import ru.sollenix.gymapplib.history.interfaces.adapters.IHistoryItemAdapter;
import ru.sollenix.gymapplib.history.interfaces.controllers.ITrainingController;
import ru.sollenix.gymapplib.programcatalog.CatalogProgramFactory;
import ru.sollenix.gymapplib.programcatalog.MockProgram;
import ru.sollenix.gymapplib.programcatalog.MockProgramDay;

public class InnerTrainingItem extends AbstractHistoryItem<Training> implements ITrainingController {

    private ImageView trainingLogo;
    private TextView trainingDate, trainingGroup, trainingDay;
    private RecyclerView trainingExercises;
    /**
     * Taken from the adapter in the constructor rather than loaded per bind, so every bind reuses
     * the same Typeface instances.
     */
    private Typeface robotoMediumTypeface, robotoLightTypeface;

    public InnerTrainingItem(@NonNull View itemView,
                             @NonNull HistoryItemType itemType,
                             @NonNull IHistoryItemAdapter historyItemAdapter) {
        super(itemView, itemType, historyItemAdapter);

        trainingLogo = (ImageView) itemView.findViewById(R.id.training_logo);
        // moreButton is a base-class field that each item type fills from its own layout.
        moreButton = (ImageView) itemView.findViewById(R.id.more_button);
        trainingDate = (TextView) itemView.findViewById(R.id.training_date);
        trainingGroup = (TextView) itemView.findViewById(R.id.training_group);
        trainingDay = (TextView) itemView.findViewById(R.id.training_day);
        trainingExercises = (RecyclerView) itemView.findViewById(R.id.training_exercises);

        robotoMediumTypeface = historyItemAdapter.getRobotoMediumTypeface();
        robotoLightTypeface = historyItemAdapter.getRobotoLightTypeface();
    }

    @Nullable
    @Override
    public Date getCreateDate() {
        Preconditions.checkNotNull(getEntity(), "expected entity not null");
        return new Date(getEntity().getCreateTime());
    }

    /**
     * Forwards the chosen hour and minute together with the entity and its id to the database
     * write. The checks make a missing entity or id fail immediately instead of inside the write.
     */
    @Override
    public void setDate(int h, int m) {
        Preconditions.checkNotNull(getEntity(), "expected entity not null");
        Preconditions.checkNotNull(getId(), "expected id not null");
        DBHelper.getInstance().WRITE.updateTrainingTime(getEntity(), getId(), h, m);
    }

    /**
     * The action id is the ordinal of CardAction.ADD, which is the value the click handler
     * compares actionId against.
     */
    @Override
    protected ActionItem addFirstItem() {
        return new ActionItem(CardAction.ADD.ordinal(), AndroidApplication.getAppContext().getString(R.string.add).toUpperCase());
    }

    @Override
    public void onBindViewHolder() {
        final Training training = getEntity();

        final DBHelper dbHelper = DBHelper.getInstance();

        final Date date = new Date(training.getCreateTime());
        trainingDate.setText(sdfTime.format(date));
        trainingDay.setText(training.getDayName());
        // Reset to VISIBLE on every bind because view holders are recycled and the no-program
        // branch below sets it to GONE.
        trainingDay.setVisibility(View.VISIBLE);

        trainingGroup.setTypeface(robotoMediumTypeface);
        trainingDay.setTypeface(robotoLightTypeface);
        // A null result means the day id is not a day in the catalog object, so the database
        // branch is tried instead.
        MockProgramDay mockProgramDay = CatalogProgramFactory.getInstance().fetchMockProgramObject().getProgramDayById(training.getDayId());


        if (mockProgramDay != null) {
            MockProgram mockProgram =
                    CatalogProgramFactory.getInstance().fetchMockProgramObject().getProgramById(mockProgramDay.getProgramId());
            String childImageUrl = mockProgram.getPhoto();
            // Takes the text between the last '/' and the last '.'. For example,
            // "img/programs/split.png" gives "split". The photo path must contain a '.' after its
            // last '/', otherwise substring throws.
            String fileNameWithoutExtn = childImageUrl.substring(childImageUrl.lastIndexOf('/') + 1, childImageUrl.lastIndexOf('.'));

            // The drawable looked up in the app package is named "i" plus the file stem, e.g.
            // "isplit" for the example above.
            int imageRes = getResourceId("i" + fileNameWithoutExtn, "drawable", AndroidApplication.getAppContext().getPackageName());
            // dontTransform makes Glide put the image into the view without applying a crop or fit
            // transformation.
            RequestOptions requestOptions = new RequestOptions().dontTransform();
            Glide.with(AndroidApplication.getAppContext())
                    .load(imageRes)
                    .apply(requestOptions)
                    .into(trainingLogo);
            trainingGroup.setText(mockProgram.getName());
        } else {

            // Day id not found in the catalog, so the program day is read from the database.
            ProgramDay programDay = dbHelper.READ.getProgramDayById(training.getDayId());

            if (programDay != null) {
                // Assumes a stored program day always has a matching program; program is
                // dereferenced without a null check.
                Program program = dbHelper.READ.getProgramById(programDay.getProgramId());
                trainingGroup.setText(program.getLocalisedName());
                // Photo bytes stored with the program are decoded directly; without them the
                // default training drawable is loaded instead.
                if (program.isPhotoBytesAvailable()) {
                    Bitmap bmp = BitmapFactory.decodeByteArray(program.getPhotoBytes(), 0, program.getPhotoBytes().length);
                    trainingLogo.setImageBitmap(bmp);
                } else {
                    RequestOptions requestOptions = new RequestOptions().dontTransform();
                    Glide.with(AndroidApplication.getAppContext())
                            .load(R.drawable.ic_default_training)
                            .apply(requestOptions)
                            .into(trainingLogo);
                }
            } else {
                // No program day was found anywhere, so the day name is hidden and a default label
                // and logo are shown.
                trainingDay.setVisibility(View.GONE);
                trainingGroup.setText(R.string.training_without_program);
                RequestOptions requestOptions = new RequestOptions().dontTransform();
                Glide.with(AndroidApplication.getAppContext())
                        .load(R.drawable.ic_default_training)
                        .apply(requestOptions)
                        .into(trainingLogo);
            }

        }

        // Must run before initFloatingWindowListeners, which sets its listener on
        // super.floatWindow.
        super.initFloatWindow();

        // Rebuilds the nested exercise list for this training on every bind.
        fillTraining(trainingExercises);

        initFloatingWindowListeners();
    }

    @Override
    public void initFloatingWindowListeners() {
        // Only the DELETE, ADD and EDIT_TIME ids are handled; any other id just dismisses the
        // popup and subscribes.
        super.floatWindow.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                Preconditions.checkNotNull(historyItemAdapter, "expected historyItemAdapter not null");
                Preconditions.checkNotNull(floatWindow, "expected floatWindow not null");
                Preconditions.checkNotNull(getEntity(), "expected entity not null");
                Preconditions.checkNotNull(getId(), "expected id not null");
                Preconditions.checkNotNull(TrainingDayHistoryActivity.activity, "expected activity not null");
                floatWindow.dismiss();
                // Called for every item before acting on it. The delete dialog's negativeClick
                // undoes it with unsubscribeAll.
                historyItemAdapter.subscribeAll();

                if (actionId == CardAction.DELETE.ordinal()) {
                    RemoveTrainingSetFragmentDialog removeTrainingDialog =
                            RemoveTrainingSetFragmentDialog.newInstance(new RemoveTrainingListener());
                    // hideDialog receives the new dialog before it is shown through the activity's
                    // fragment manager.
                    TrainingDayHistoryActivity.activity.hideDialog(removeTrainingDialog);
                    removeTrainingDialog.showRemoveTraining(TrainingDayHistoryActivity.activity.getSupportFragmentManager(),
                            TrainingDayHistoryActivity.activity, getId());
                }
                if (actionId == CardAction.ADD.ordinal()) {

                    Intent intentOpenAddEx = new Intent(TrainingDayHistoryActivity.activity, AddExerciseActivity.class);
                    // "tr_id" carries the training's day id, not its own id; the training row id
                    // goes in "training_idd".
                    intentOpenAddEx.putExtra("tr_id", getEntity().getDayId());
                    intentOpenAddEx.putExtra("training_idd", getId());
                    // Request code 92 is what the activity receives back with this screen's
                    // result.
                    TrainingDayHistoryActivity.activity.startActivityForResult(intentOpenAddEx, 92);

                }

                if (actionId == CardAction.EDIT_TIME.ordinal()) {
                    // updateTime is a base-class method; the new hour and minute reach the
                    // database through setDate above.
                    updateTime();
                }

            }
        });
    }

    /**
     * Answers the delete confirmation. Yes removes the training row by id and schedules a delayed
     * sync; no only reverses the subscribeAll made when the menu item was clicked.
     */
    private class RemoveTrainingListener implements MapPositiveNegativeClickListener {
        @Override
        public void positiveClick(Map<String, Object> resultSetMap) {
            Preconditions.checkNotNull(getEntity(), "expected entity not null");
            Preconditions.checkNotNull(getId(), "expected id not null");
            DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.removeTraining(getId());
            AndroidApplication.getInstance().delayedSync();
        }

        @Override
        public void negativeClick() {
            Preconditions.checkNotNull(historyItemAdapter, "expected historyItemAdapter not null");
            historyItemAdapter.unsubscribeAll();
        }
    }


    /**
     * Returns true only when the training has at least one exercise link. A null list and an empty
     * list both hide the RecyclerView and return false. Each call installs a fresh TrainingAdapter
     * and LinearLayoutManager, so a recycled holder never keeps the previous training's exercises.
     */
    @Override
    public boolean fillTraining(@NonNull RecyclerView trainingExercises) {
        boolean hasExercise = false;
        if (getEntity().getTrainingToExerciseList() != null && !getEntity().getTrainingToExerciseList().isEmpty()) {

            TrainingAdapter trainingAdapter =
                    new TrainingAdapter(getEntity().getTrainingToExerciseList(), historyItemAdapter);

            trainingExercises.setVisibility(View.VISIBLE);
            RecyclerView.LayoutManager manager =
                    new LinearLayoutManager(AndroidApplication.getAppContext());
            trainingExercises.setLayoutManager(manager);
            trainingExercises.setAdapter(trainingAdapter);
            hasExercise = true;
        } else {
            trainingExercises.setVisibility(View.GONE);
        }

        return hasExercise;
    }
}
