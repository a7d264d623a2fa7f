/*
 * Binds one training session into a history list row: its time, program name and logo, day name
 * and a nested list of its exercises, plus a popup menu of actions. onBindViewHolder looks for the
 * program first in a built-in catalog day matching the training's day ID. It then tries a day
 * stored in the database, and otherwise falls back to a no-program display. After that it builds
 * the popup through the base class, fills the nested list and attaches the click listener. Each
 * popup action dismisses the popup and calls subscribeAll on the adapter; delete and add open
 * dialogs whose cancel callbacks call unsubscribeAll.
 */
package ru.sollenix.gymapplib.history.adapters.items;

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
import ru.sollenix.gymapplib.dialog.ChooseTrainingToExerciseFragmentDialog;
import ru.sollenix.gymapplib.dialog.MapPositiveNegativeClickListener;
import ru.sollenix.gymapplib.dialog.RemoveTrainingSetFragmentDialog;
import ru.sollenix.gymapplib.history.HistoryItemType;
import ru.sollenix.gymapplib.history.TrainingDayHistoryActivity;
import ru.sollenix.gymapplib.history.adapters.TrainingAdapter;
import ru.sollenix.gymapplib.history.interfaces.adapters.IHistoryItemAdapter;
import ru.sollenix.gymapplib.history.interfaces.controllers.ITrainingController;
import ru.sollenix.gymapplib.programcatalog.CatalogProgramFactory;
import ru.sollenix.gymapplib.programcatalog.MockProgram;
import ru.sollenix.gymapplib.programcatalog.MockProgramDay;

/**
 * Also implements ITrainingController, whose fillTraining populates the nested exercise
 * RecyclerView.
 */
public class TrainingItem extends AbstractHistoryItem<Training> implements ITrainingController {

    private ImageView trainingLogo;
    private TextView trainingDate;
    private TextView trainingGroup;
    private TextView trainingDay;
    private RecyclerView trainingExercises;
    private Typeface robotoMediumTypeface;
    private Typeface robotoLightTypeface;

    public TrainingItem(@NonNull final View itemView, @NonNull final HistoryItemType itemType, @NonNull IHistoryItemAdapter historyItemAdapter) {
        super(itemView, itemType, historyItemAdapter);
        trainingLogo = itemView.findViewById(R.id.training_logo);
        moreButton = itemView.findViewById(R.id.more_button);
        trainingDate = itemView.findViewById(R.id.training_date);
        trainingGroup = itemView.findViewById(R.id.training_group);
        trainingDay = itemView.findViewById(R.id.training_day);
        trainingExercises = itemView.findViewById(R.id.training_exercises);
        // The typefaces are taken from the adapter once per holder and applied again on every
        // bind.
        robotoMediumTypeface = historyItemAdapter.getRobotoMediumTypeface();
        robotoLightTypeface = historyItemAdapter.getRobotoLightTypeface();
    }

    @Override
    @Nullable
    public Date getCreateDate() {
        Preconditions.checkNotNull(getEntity(), "expected entity not null");
        // The Date constructor reads getCreateTime as epoch milliseconds; the same value supplies
        // the time shown in onBindViewHolder.
        return new Date(getEntity().getCreateTime());
    }

    @Override
    public void setDate(int hour, int millisInSecond) {
        Preconditions.checkNotNull(getEntity(), "expected entity not null");
        Preconditions.checkNotNull(getId(), "expected id not null");

        // The stored training and its ID go to the write helper together with hour and
        // millisInSecond, which are passed on unchanged.
        DBHelper.getInstance().WRITE.updateTrainingTime(getEntity(), getId(), hour, millisInSecond);
    }

    @Override
    protected ActionItem addFirstItem() {
        // The first popup action here is ADD rather than EDIT; its ID is the ADD ordinal that the
        // click handler matches.
        return new ActionItem(CardAction.ADD.ordinal(), AndroidApplication.getAppContext().getString(R.string.add).toUpperCase());
    }

    @Override
    public void onBindViewHolder() {
        Training training = this.getEntity();
        DBHelper dbHelper = DBHelper.getInstance();
        Date date = new Date(training.getCreateTime());
        trainingDate.setText(sdfTime.format(date));

        trainingDay.setText(training.getDayName());
        // This is reset to VISIBLE on every bind because the no-program branch below sets it to
        // GONE and the view may be reused.
        trainingDay.setVisibility(View.VISIBLE);

        trainingGroup.setTypeface(robotoMediumTypeface);
        trainingDay.setTypeface(robotoLightTypeface);


        // The catalog lookup comes first; the database is consulted only when it returns null.
        MockProgramDay mockProgramDay = CatalogProgramFactory.getInstance().fetchMockProgramObject().getProgramDayById(training.getDayId());

        if (mockProgramDay != null) {

            MockProgram mockProgram = CatalogProgramFactory.getInstance().fetchMockProgramObject().getProgramById(mockProgramDay.getProgramId());


            // The file name between the last '/' and the last '.' of the photo path is taken and
            // prefixed with 'i' to form a drawable name. For example, 'img/strength.png' gives
            // 'istrength'. The path needs a '.' after its last '/' for the substring bounds to
            // hold.
            String childImageUrl = mockProgram.getPhoto();
            // Image set
            String imageName = childImageUrl.substring(childImageUrl.lastIndexOf('/') + 1, childImageUrl.lastIndexOf('.'));
            // getResourceId resolves that name among this app package's drawables, and Glide then
            // loads the resulting ID.
            int imageRes = this.getResourceId("i" + imageName, "drawable", AndroidApplication.getAppContext().getPackageName());

            // dontTransform tells Glide to apply no transformation to the loaded image.
            RequestOptions requestOptionsForImage = new RequestOptions()
                    .dontTransform();
            Glide.with(AndroidApplication.getAppContext()).load(imageRes).apply(requestOptionsForImage).into(trainingLogo);
            trainingGroup.setText(mockProgram.getName());

        } else {
            ProgramDay programDay = dbHelper.READ.getProgramDayById(training.getDayId());
            if (programDay != null) {

                Program program = dbHelper.READ.getProgramById(programDay.getProgramId());
                trainingGroup.setText(program.getLocalisedName());
                // Stored photo bytes are decoded into a bitmap directly; without them, the default
                // training drawable is loaded.
                if (program.isPhotoBytesAvailable()) {
                    Bitmap bmp = BitmapFactory.decodeByteArray(program.getPhotoBytes(), 0, program.getPhotoBytes().length);
                    trainingLogo.setImageBitmap(bmp);
                } else {
                    RequestOptions requestOptions = new RequestOptions()
                            .dontTransform();
                    Glide.with(AndroidApplication.getAppContext()).load(R.drawable.ic_default_training).apply(requestOptions).into(trainingLogo);
                }
            } else {
                // With neither a catalog day nor a database day, the day name is hidden and a
                // fixed string and the default icon are shown.
                trainingDay.setVisibility(View.GONE);
                trainingGroup.setText(R.string.training_without_program);
                RequestOptions requestOptions = new RequestOptions()
                        .dontTransform();
                Glide.with(AndroidApplication.getAppContext()).load(R.drawable.ic_default_training).apply(requestOptions).into(trainingLogo);
            }
        }

        super.initFloatWindow();
        // The popup is built first, then the nested list is filled, and the listener is attached
        // last on floatWindow.
        this.fillTraining(trainingExercises);
        this.initFloatingWindowListeners();
    }

    @Override
    public boolean fillTraining(@NonNull RecyclerView trainingExercises) {
        boolean isFill = false;
        if ((this.getEntity().getTrainingToExerciseList() != null) && (!this.getEntity().getTrainingToExerciseList().isEmpty())) {

            TrainingAdapter trainingAdapter = new TrainingAdapter(this.getEntity().getTrainingToExerciseList(), historyItemAdapter);
            trainingExercises.setVisibility(View.VISIBLE);
            RecyclerView.LayoutManager manager = new LinearLayoutManager(AndroidApplication.getAppContext());
            trainingExercises.setLayoutManager(manager);
            trainingExercises.setAdapter(trainingAdapter);
            isFill = true;
        } else {
            trainingExercises.setVisibility(View.GONE);
        }
        return isFill;
    }

    @Override
    public void initFloatingWindowListeners() {
        floatWindow.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {

                Preconditions.checkNotNull(historyItemAdapter, "expected historyItemAdapter not null");
                Preconditions.checkNotNull(floatWindow, "expected floatWindow not null");
                Preconditions.checkNotNull(getEntity(), "expected entity not null");
                Preconditions.checkNotNull(getId(), "expected id not null");

                floatWindow.dismiss();
                historyItemAdapter.subscribeAll();
                if (actionId == CardAction.DELETE.ordinal()) {
                    RemoveTrainingSetFragmentDialog removeTrainingSetFragmentDialog = RemoveTrainingSetFragmentDialog.newInstance(new RemoveTrainingListener());

                    TrainingDayHistoryActivity.activity.hideDialog(removeTrainingSetFragmentDialog);
                    // The remove dialog receives the activity and this training's ID, and reports
                    // back to RemoveTrainingListener.
                    removeTrainingSetFragmentDialog.showRemoveTraining(TrainingDayHistoryActivity.activity.getSupportFragmentManager(), TrainingDayHistoryActivity.activity, getId());
                }
                if (actionId == CardAction.ADD.ordinal()) {
                    ChooseTrainingToExerciseFragmentDialog addTrainingToExerciseDialog = ChooseTrainingToExerciseFragmentDialog.newInstance(new AddTrainingToExerciseListener());

                    TrainingDayHistoryActivity.activity.hideDialog(addTrainingToExerciseDialog);
                    // The add dialog is shown with the training entity, and its result goes to
                    // AddTrainingToExerciseListener.
                    addTrainingToExerciseDialog.show(TrainingDayHistoryActivity.activity.getSupportFragmentManager(), getEntity());
                }
                if (actionId == CardAction.EDIT_TIME.ordinal()) {
                    updateTime();
                }
            }
        });
    }

    /**
     * Confirm and cancel both only call unsubscribeAll: positiveClick ignores param and delegates
     * to negativeClick.
     */
    private class AddTrainingToExerciseListener implements MapPositiveNegativeClickListener {


        @Override
        public void positiveClick(Map<String, Object> param) {
            negativeClick();
        }

        @Override
        public void negativeClick() {
            Preconditions.checkNotNull(historyItemAdapter, "expected historyItemAdapter not null");
            historyItemAdapter.unsubscribeAll();
        }
    }

    private class RemoveTrainingListener implements MapPositiveNegativeClickListener {

        @Override
        public void positiveClick(Map<String, Object> param) {
            Preconditions.checkNotNull(getEntity(), "expected entity not null");
            Preconditions.checkNotNull(getId(), "expected id not null");

            // Confirming removes the training by ID and schedules a delayed sync; unsubscribeAll
            // is called only on cancel.
            DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.removeTraining(getId());
            AndroidApplication.getInstance().delayedSync();
        }

        @Override
        public void negativeClick() {
            Preconditions.checkNotNull(historyItemAdapter, "expected historyItemAdapter not null");
            historyItemAdapter.unsubscribeAll();
        }
    }
}
