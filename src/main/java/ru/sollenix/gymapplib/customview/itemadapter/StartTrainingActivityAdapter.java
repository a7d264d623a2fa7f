/*
 * Drives the start screen's RecyclerView. Position 0 is a body-measurement card, position 1 is a
 * "recent training" heading, and every later position is a training card; the type comes from the
 * position alone. Items must keep that layout: a body param at index 0, a placeholder at index 1
 * added by addTraining or addTrainings, then trainings. The measurement card's menu and add dialog
 * act on current_body_param_id, which refresh and the card's click listener set before each use.
 * Training cards look up their program in the built-in catalog first, then in the database.
 */
package ru.sollenix.gymapplib.customview.itemadapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.BodyParam;
import ru.sollenix.gymapplib.db.entity.BodyParamValue;
import ru.sollenix.gymapplib.db.entity.Program;
import ru.sollenix.gymapplib.db.entity.ProgramDay;
import ru.sollenix.gymapplib.db.entity.Training;
import ru.sollenix.gymapplib.dialog.CurrentDateBodyParamFragmentDialog;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.history.TrainingDayHistoryActivity;
import ru.sollenix.gymapplib.main.BodyParamHistoryActivity;
import ru.sollenix.gymapplib.main.BodyParamsActivity;
import ru.sollenix.gymapplib.main.GraphMainActivity;
import ru.sollenix.gymapplib.programcatalog.CatalogProgramFactory;
import ru.sollenix.gymapplib.programcatalog.MockProgram;
import ru.sollenix.gymapplib.programcatalog.MockProgramDay;
import ru.sollenix.gymapplib.utils.QuickActionFactory;

public class StartTrainingActivityAdapter extends RecyclerView.Adapter<StartTrainingActivityAdapter.ViewHolder> {
    /**
     * Action ids for the measurement card's menu, matched in onItemClick.
     */
    private static final int ID_HISTORY_BODY_PARAM = 9;
    private static final int ID_ADD_BODY_PARAM = 7;
    private static final int ID_GRAPH_BODY_PARAM = 10;
    /**
     * View types; getItemViewType maps position 0 to MEASURE_CARD, 1 to LAST_TRAINING_TITLE_CARD
     * and 2 or more to TRAINING_CARD.
     */
    private static final int MEASURE_CARD = 0;
    private static final int LAST_TRAINING_TITLE_CARD = 1;
    private static final int TRAINING_CARD = 2;
    private Context context;
    private List<Object> items;
    private Typeface typeGroup;
    private Typeface typeDay;
    private SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private SimpleDateFormat sdfDate = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
    private final DBHelper dbHelper;
    /**
     * Body param the menu and add dialog act on. refresh sets it to the most recently measured
     * param, or 1, and tapping a param on the card replaces it.
     */
    private Long current_body_param_id;
    /**
     * Replaced each time the measurement card is bound; refresh's card listener shows it.
     */
    private QuickAction actionTools;
    private FragmentManager fragmentManager;

    public StartTrainingActivityAdapter(Context context, FragmentManager fragmentManager, List<Object> items) {
        this.context = context;
        this.items = items;
        this.fragmentManager = fragmentManager;
        dbHelper = DBHelper.getInstance(context);
        typeGroup = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
        typeDay = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
    }

    @Override
    public StartTrainingActivityAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Starts as a heading TextView, which is kept only for LAST_TRAINING_TITLE_CARD; the other
        // two types replace it with an inflated layout.
        View v = new TextView(context);
        ((TextView) v).setText(R.string.recent_training);
        if (viewType == TRAINING_CARD) {
            v = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.training_title_row_bottom_margin, parent, false);
        }
        if (viewType == MEASURE_CARD) {
            v = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.last_measurement_layout, parent, false);

        }

        StartTrainingActivityAdapter.ViewHolder vh = new StartTrainingActivityAdapter.ViewHolder(v, viewType);
        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on position, so items must hold the measurement entry at 0 and a
        // placeholder at 1 for training cards to start at 2.
        switch (position) {
            case 0:
                return MEASURE_CARD;
            case 1:
                return LAST_TRAINING_TITLE_CARD;
            default:
                return TRAINING_CARD;

        }

    }

    @Override
    public void onBindViewHolder(final StartTrainingActivityAdapter.ViewHolder viewHolder, @SuppressLint("RecyclerView") int position) {
        // Binding picks a branch by the item's class; the Integer placeholder at index 1 matches
        // neither branch, so the heading stays as created.
        Object obj = items.get(position);

        if (obj instanceof Training) {
            final Training tr = (Training) obj;
            Date date = new Date(tr.getCreateTime());
            // Date and time on two lines: dd.MM.yyyy above HH:mm.
            viewHolder.tfDate.setText(sdfDate.format(date) + "\n" + sdfTime.format(date));
            viewHolder.training_day.setText(tr.getDayName());
            viewHolder.training_day.setVisibility(View.VISIBLE);
            View dataContainer = viewHolder.itemView.findViewById(R.id.data_container);
            // Restores the gravity saved when the holder was created, because the no-program
            // branch below switches it to CENTER_VERTICAL and a recycled holder would keep that.
            LinearLayout.LayoutParams containerParams = (LinearLayout.LayoutParams) dataContainer.getLayoutParams();
            containerParams.gravity = viewHolder.dataContainerGravity;
            dataContainer.setLayoutParams(containerParams);

            viewHolder.training_group.setTypeface(typeGroup);
            viewHolder.training_day.setTypeface(typeDay);

            MockProgram mockProgram;
            // Catalog programs are checked first; the database is read only when the catalog has
            // no day with this id.
            MockProgramDay mockProgramDay = CatalogProgramFactory.getInstance().fetchMockProgramObject().getProgramDayById(tr.getDayId());
            if (mockProgramDay != null) {
                mockProgram = CatalogProgramFactory.getInstance().fetchMockProgramObject().getProgramById(mockProgramDay.getProgramId());
                String childImageUrl = mockProgram.getPhoto();
                // Turns the photo path into a drawable name: a path ending in /abc.png gives
                // "abc", which is looked up as drawable "iabc" in this package.
                String fileNameWithoutExtn = childImageUrl.substring(childImageUrl.lastIndexOf('/') + 1, childImageUrl.lastIndexOf('.'));
                int imageRes = getResourceId("i" + fileNameWithoutExtn, "drawable", context.getPackageName());
                RequestOptions requestOptions = new RequestOptions()
                        .dontTransform();
                Glide.with(AndroidApplication.getAppContext()).load(imageRes)
                    .apply(requestOptions).into(viewHolder.training_logo);
                viewHolder.training_group.setText(mockProgram.getName());
            } else {
                ProgramDay programDay = dbHelper.READ.getProgramDayByIdForSync(tr.getDayId());

                if (programDay != null) {
                    Program program = dbHelper.READ.getProgramByIdForSync(programDay.getProgramId());
                    viewHolder.training_group.setText(program.getLocalisedName());
                    if (program.isPhotoBytesAvailable()) {
                        // Clears any Glide load on this recycled image view so that an earlier
                        // catalog image request cannot replace the bitmap set next.
                        Glide.with(AndroidApplication.getAppContext()).clear(viewHolder.training_logo);
                        Bitmap bmp = BitmapFactory.decodeByteArray(program.getPhotoBytes(), 0, program.getPhotoBytes().length);
                        viewHolder.training_logo.setImageBitmap(bmp);
                    } else {
                        viewHolder.training_logo.setImageResource(R.drawable.ic_default_training);
                    }
                } else {
                    // No program in the catalog or the database: hides the day line, shows the
                    // default logo and centres the text vertically.
                    viewHolder.training_day.setVisibility(View.GONE);
                    viewHolder.training_group.setText(R.string.training_without_program);
                    viewHolder.training_logo.setImageResource(R.drawable.ic_default_training);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                            viewHolder.itemView.findViewById(R.id.data_container).getLayoutParams();
                    params.gravity = Gravity.CENTER_VERTICAL;
                    viewHolder.itemView.findViewById(R.id.data_container).setLayoutParams(params);
                }
            }

            // Opens the day history with history_type 0 and the training's creation date.
            viewHolder.itemView.findViewById(R.id.card_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intentOpenHistoryDetails = new Intent(context, TrainingDayHistoryActivity.class);
                    intentOpenHistoryDetails.putExtra("history_type", 0);
                    intentOpenHistoryDetails.putExtra("date", new Date(tr.getCreateTime()));
                    context.startActivity(intentOpenHistoryDetails);
                }
            });
        }
        if (obj instanceof BodyParam) {
            // The menu is rebuilt before refresh, because the card listener set up in refresh
            // shows actionTools.
            createBodyParamTools(viewHolder.bodyParam);
            refresh(viewHolder.bodyParam);

            viewHolder.btnGo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent(context, BodyParamsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    Handler handler = new Handler();
                    // Starts the activity 150 ms after the tap rather than at once.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            context.startActivity(intent);
                        }
                    }, 150L);
                }
            });
            viewHolder.bodyParam.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the add dialog for whatever current_body_param_id holds at tap time.
                    addBodyParam(viewHolder.bodyParam);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private CardView cardView;
        TextView training_group;
        TextView training_day;
        ImageView training_logo;
        FrameLayout calendarBtn;
        TextView tfDate;
        private View bodyParam;
        private Button btnGo;
        int dataContainerGravity;

        /**
         * Looks up only the views of its own type, and the others stay null; a heading holder has
         * none. The data container's gravity is saved here so onBindViewHolder can restore it.
         */
        public ViewHolder(View v, int viewType) {
            super(v);
            if (viewType == MEASURE_CARD) {
                btnGo = v.findViewById(R.id.btnGo);
                bodyParam = v.findViewById(R.id.bodyParam);
            }
            if (viewType == TRAINING_CARD) {
                training_group = v.findViewById(R.id.trainig_group);
                training_day = v.findViewById(R.id.training_day);
                tfDate = v.findViewById(R.id.tfDate);
                training_logo = v.findViewById(R.id.training_logo);
                calendarBtn = v.findViewById(R.id.calendar_button);
                dataContainerGravity = ((LinearLayout.LayoutParams) v.findViewById(R.id.data_container).getLayoutParams()).gravity;
            }
        }

    }

    /**
     * Returns what getIdentifier gives, which is 0 when no such resource exists, or -1 if the
     * lookup throws.
     */
    private int getResourceId(String pVariableName, String pResourcename, String pPackageName) {
        try {
            return context.getResources().getIdentifier(pVariableName, pResourcename, pPackageName);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Menu order is add, graph, history. Each click loads the body param for the
     * current_body_param_id of that moment; the graph and history actions open their activities
     * with that param's id.
     */
    private void createBodyParamTools(View bodyParamV) {
        Resources resources = context.getResources();
        ActionItem addItem = new ActionItem(ID_ADD_BODY_PARAM, resources.getString(R.string.add));
        ActionItem historyItem = new ActionItem(ID_HISTORY_BODY_PARAM, resources.getString(R.string.history));
        ActionItem graphItem = new ActionItem(ID_GRAPH_BODY_PARAM, resources.getString(R.string.graph));

        actionTools = QuickActionFactory.getInstance(context);
        actionTools.addActionItem(addItem);
        actionTools.addActionItem(graphItem);
        actionTools.addActionItem(historyItem);

        actionTools.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction quickAction, int pos, int actionId) {
                final BodyParam bodyParam = DBHelper.getInstance(AndroidApplication.getAppContext())
                        .READ.getBodyParamById(current_body_param_id);
                final BodyParamValue bodyParamValue = DBHelper.getInstance(AndroidApplication.getAppContext())
                        .READ.getLastBodyParamValue(current_body_param_id);

                switch (actionId) {
                    case ID_ADD_BODY_PARAM:
                        addBodyParam(bodyParamV);
                        break;

                    case ID_GRAPH_BODY_PARAM:
                        startGraphActivity(bodyParam.getId());
                        break;
                    case ID_HISTORY_BODY_PARAM:
                        Intent intentStat = new Intent(context, BodyParamHistoryActivity.class);
                        intentStat.putExtra("body_param_id", bodyParam.getId());
                        context.startActivity(intentStat);
                        break;
                }
            }
        });

    }

    /**
     * Opens the graph screen with type 2 and the body param id as entity_id.
     */
    private void startGraphActivity(Long measureId) {
        final Intent activity = new Intent(context, GraphMainActivity.class);
        activity.putExtra("type", 2);
        activity.putExtra("entity_id", measureId);
        context.startActivity(activity);
    }

    /**
     * Shows the value dialog for the current body param, seeded with its last value. On confirm,
     * the returned value is written through replaceBodyParamValue under its own id and this
     * param's id. The card is then refreshed and a delayed sync is requested.
     */
    private void addBodyParam(View bodyParamV) {
        final BodyParam bodyParam = DBHelper.getInstance(AndroidApplication.getAppContext())
                .READ.getBodyParamById(current_body_param_id);
        BodyParamValue bodyParamValue = DBHelper.getInstance(AndroidApplication.getAppContext())
                .READ.getLastBodyParamValue(current_body_param_id);
        CurrentDateBodyParamFragmentDialog.newInstance(
                new MapPositiveClickListener() {
                    @Override
                    public void positiveClick(Map<String, Object> map) {
                        BodyParamValue value = (BodyParamValue) map.get("value");
                        DBHelper.getInstance(AndroidApplication.getAppContext())
                                .WRITE.replaceBodyParamValue(value.getId(), bodyParam.getId(), value.getCreate_date().getTime(), value.getValue(),
                                Long.valueOf(0), Long.valueOf(0), null);
                        refresh(bodyParamV);
                        AndroidApplication.getInstance().delayedSync();
                    }
                },
                bodyParam, bodyParamValue)
                .show(fragmentManager, "");

    }

    /**
     * Picks the param of the most recent value and uses id 1 when the query gives null or 0. It
     * then loads that param with all its values and redraws the card; if no body param has that
     * id, the card is left unchanged.
     */
    private void refresh(View bodyParam) {
        DBHelper dbHelper = DBHelper.getInstance(AndroidApplication.getAppContext());

        current_body_param_id = getLastBodyParamId(dbHelper.getReadableDatabase());
        if (current_body_param_id == null || current_body_param_id == 0) {
            current_body_param_id = 1L;
        }
        BodyParam bodyParamItem = dbHelper.READ.getBodyParamById(current_body_param_id);

        List<BodyParamValue> values = dbHelper.READ.getBodyValuesById(current_body_param_id);
        if (bodyParamItem != null) {
            bodyParamItem.setValues(values);

            BodyParamItemAdapter.fillBodyParam(context, bodyParam, bodyParamItem, true, new MapPositiveClickListener() {
                @Override
                public void positiveClick(Map<String, Object> map) {
                    final View v = (View) map.get("view");
                    current_body_param_id = (Long) map.get("body_param_id");
                    actionTools.show(v);
                }
            });
        }
    }

    /**
     * Returns one aggregate row over all values joined to their params; SQLite takes the bare b.ID
     * from the row holding the max CREATE_DATE, giving the param measured most recently. The
     * finally block closes both the cursor and the database passed in, so callers must not reuse
     * that handle.
     */
    public Long getLastBodyParamId(SQLiteDatabase db) {
        String b = "b";
        String bv = "bv";
        String querySql = "SELECT " + b + ".ID, max(" + bv + ".CREATE_DATE) FROM BODYPARAMSVALUE " + bv +
                ", BODYPARAMS " + b +
                " WHERE " + bv + ".BODY_PARAM_ID=" + b + ".ID";

        Cursor c = db.rawQuery(querySql, null);
        try {
            if (c.moveToNext())
                return c.getLong(c.getColumnIndex("ID"));
            else return null;

        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
            if (db != null && db.isOpen()) db.close();
        }
    }

    public void addTraining(Training training) {
        if (items.size() == 1) {
            // With only the measurement item present, adds an Integer placeholder at index 1 for
            // the heading row, so trainings land at position 2 and later. Does not notify the
            // adapter.
            items.add(0);
        }
        items.add(training);
    }

    public void addTrainings(List<Training> trainings) {
        // An empty list adds nothing, not even the placeholder, so the heading row appears only
        // once there are trainings.
        if (trainings.size() > 0) {
            if (items.size() == 1) {
                items.add(0);
            }
            items.addAll(trainings);
        }
    }

    public void clearTrainings() {
        if (items.size() > 1) {
            // Keeps only the measurement item in a new list, dropping the placeholder and all
            // trainings; the list passed to the constructor is no longer referenced. With one item
            // or none the list is left as is, but the adapter is still notified.
            ArrayList<Object> newItems = new ArrayList<>();
            newItems.add(items.get(0));
            items = newItems;
        }
        notifyDataSetChanged();
    }

}
