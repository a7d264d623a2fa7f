/*
 * Lists the user's body measurements in a drag-sortable list and lets the user record values, open
 * history or graphs, reorder, remove and add measurements. Every change goes through DBHelper and
 * then refreshList, which cancels any pending LoadTask and queues a new one. That task reads the
 * list, renumbers positions, writes them back and refills the adapter on the UI thread. The
 * long-click listener and the adapter callback store the chosen row in current_body_param_id and
 * cur_drag_handler before showing the shared quick-action menu, whose listener reads both.
 */
package ru.sollenix.gymapplib.main;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.melnykov.fab.FloatingActionButton;
import com.mobeta.android.dslv.DragSortListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.customview.itemadapter.BodyParamItemAdapter;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.BodyParam;
import ru.sollenix.gymapplib.db.entity.BodyParamValue;
import ru.sollenix.gymapplib.dialog.CurrentDateBodyParamFragmentDialog;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.excercise.BodyParamActivity;
import ru.sollenix.gymapplib.utils.Log;
import ru.sollenix.gymapplib.utils.PriorityAsyncTask;
import ru.sollenix.gymapplib.utils.QuickActionFactory;

public class BodyParamsPageFragment extends Fragment
{

    /**
     * Holds the rows on screen; the drop listener reorders its backing list in place, and LoadTask
     * replaces its contents.
     */
    private BodyParamItemAdapter adapter;
    private DragSortListView bodyParamList;

    /**
     * A single menu built once in createBodyParamTools; each show() anchors it to the row that was
     * tapped.
     */
    private QuickAction actionTools;

    /**
     * Action IDs that the menu listener's switch matches on; the menu's display order comes from
     * the addActionItem calls, not from these values.
     */
    private static final int ID_ADD_BODY_PARAM = 7;
    private static final int ID_MOVE_BODY_PARAM = 8;
    private static final int ID_HISTORY_BODY_PARAM = 9;
    private static final int ID_GRAPH_BODY_PARAM = 10;

    private static final int ID_REMOVE_BODY_PARAM = 6;
    /**
     * Id of the row whose menu was opened last; the menu listener uses it to load the parameter
     * and its latest value.
     */
    private Long current_body_param_id;

    private ProgressBar loader;

    /**
     * Drag handle of the row whose menu was opened last; the move action shows it and a drop hides
     * it again.
     */
    private View cur_drag_handler;


    private LoadTask loadTask;
    private long tr_id = -1;

    public static BodyParamsPageFragment newInstance() {
        BodyParamsPageFragment createPostcardPageFragment = new BodyParamsPageFragment();

        return createPostcardPageFragment;
    }

    public BodyParamsPageFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_page_body_params, null);
        bodyParamList = (DragSortListView) view.findViewById(R.id.body_param_list);
        loader = (ProgressBar) view.findViewById(R.id.loader);

        List<BodyParam> bodyParams = new ArrayList<BodyParam>();
        // The adapter's callback passes the clicked view under "view" and the row id under
        // "body_param_id"; the drag handle is looked up in the view's parent because the clicked
        // view sits inside the row.
        adapter = new BodyParamItemAdapter(getActivity(), bodyParams, true, new MapPositiveClickListener()
        {
            @Override
            public void positiveClick(Map<String, Object> map)
            {
                final View v = (View) map.get("view");
                current_body_param_id = (Long) map.get("body_param_id");
                cur_drag_handler = ((View) v.getParent()).findViewById(R.id.drag_handler);
                Log.d("LOG_TAG", "cur_drag_handler: " + cur_drag_handler);
                actionTools.show(v);
            }
        });
        bodyParamList.setAdapter(adapter);
        bodyParamList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // A tap opens the value dialog prefilled with the latest stored value; on confirm
                // the value is saved with the current parameter id and its date in milliseconds,
                // then the list reloads and a delayed sync is scheduled.
                final BodyParam bodyParam = adapter.getItem(position);
                BodyParamValue val = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getLastBodyParamValue(bodyParam.getId());
                CurrentDateBodyParamFragmentDialog.newInstance(new MapPositiveClickListener()
                {
                    @Override
                    public void positiveClick(Map<String, Object> val)
                    {
                        BodyParamValue value = (BodyParamValue) val.get("value");
                        DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.replaceBodyParamValue(value.getId(), bodyParam.getId(), value.getCreate_date().getTime(), value.getValue(), Long.valueOf(0), Long.valueOf(0),null);
                        BodyParamsPageFragment.this.refreshList();
                        AndroidApplication.getInstance().delayedSync();
                    }
                }, bodyParam, val).show(getFragmentManager(),"");
            }

        });

        // Returning true consumes the long press, so a normal item click does not also fire.
        bodyParamList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                BodyParam item = adapter.getItem(position);
                current_body_param_id = item.getId();
                cur_drag_handler = view.findViewById(R.id.drag_handler);
                Log.d("LOG_TAG", "cur_drag_handler: " + cur_drag_handler);
                actionTools.show(view);
                return true;
            }
        });


        bodyParamList.setDropListener(new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {

                Log.d("LOG_TAG","drop from: " + from + " to:" + to);
                List<BodyParam> items = adapter.getItems();
                // shift the items between the two positions and put the dragged one at its target
                if (to  > from) {
                    BodyParam from_item = items.get(from);
                    for (int i = from ; i < to ; i++) {
                        items.set(i, items.get(i + 1));
                    }
                    items.set(to, from_item);
                } else  if (from  > to){
                    BodyParam from_item = items.get(from);
                    for (int i = from ; i > to ; i--) {
                        items.set(i, items.get(i - 1));
                    }
                    items.set(to, from_item);
                }

                // Positions are renumbered before they are written, so the stored order matches
                // the new list order.
                makeOrder(items);
                DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.changeBodyParamsPosition(items);

                refreshList();
                // Relies on the move action having set cur_drag_handler for the row being dragged.
                cur_drag_handler.setVisibility(View.GONE);
                AndroidApplication.getInstance().delayedSync();
            }


        });


        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
        fab.attachToListView(bodyParamList);
        fab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getActivity(), BodyParamActivity.class);
                // The result comes back in onActivityResult, which ignores the request code and
                // acts only on a "bodyParam" extra.
                startActivityForResult(intent, 1);
            }
        });



        createBodyParamTools();
        refreshList();

        return view;
    }

    private void createBodyParamTools() {
        ActionItem addItem   = new ActionItem(ID_ADD_BODY_PARAM, getResources().getString(R.string.add));
        ActionItem historyItem   = new ActionItem(ID_HISTORY_BODY_PARAM, getResources().getString(R.string.history));
        ActionItem graphItem   = new ActionItem(ID_GRAPH_BODY_PARAM, getResources().getString(R.string.graph));
        ActionItem moveItem   = new ActionItem(ID_MOVE_BODY_PARAM, getResources().getString(R.string.move_1));
        ActionItem removeItem   = new ActionItem(ID_REMOVE_BODY_PARAM, getResources().getString(R.string.delete_1));

        actionTools = QuickActionFactory.getInstance(getActivity());
        actionTools.addActionItem(addItem);
        actionTools.addActionItem(graphItem);
        actionTools.addActionItem(historyItem);
        actionTools.addActionItem(moveItem);
        actionTools.addActionItem(removeItem);

        actionTools.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {

                // Both lookups run before the switch, so every action, including move, reads the
                // parameter and its latest value first.
                final BodyParam bodyParam = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getBodyParamById(current_body_param_id);
                final BodyParamValue val = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getLastBodyParamValue(current_body_param_id);

                switch (actionId) {
                    case ID_REMOVE_BODY_PARAM:

                        // The row is not deleted: the fifth argument is 0 here, whereas
                        // onActivityResult writes 1, and the reload then shows whatever
                        // getBodyParamsUserChosen(true) returns.
                        DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.updateBodyParam(bodyParam.getId(), null, null, Long.valueOf(0), 0,null);
                        refreshList();
                        Toast.makeText(getActivity(), R.string.the_body_measure_successfully_removed, Toast.LENGTH_SHORT).show();
                        break;
                    case ID_ADD_BODY_PARAM:

                        CurrentDateBodyParamFragmentDialog.newInstance(new MapPositiveClickListener()
                        {
                            @Override
                            public void positiveClick(Map<String, Object> valMap)
                            {
                                BodyParamValue value = (BodyParamValue) valMap.get("value");
                                DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.replaceBodyParamValue(value.getId(), bodyParam.getId(), value.getCreate_date().getTime(), value.getValue(), Long.valueOf(0), Long.valueOf(0),null);
                                BodyParamsPageFragment.this.refreshList();
                                AndroidApplication.getInstance().delayedSync();
                            }
                        }, bodyParam, val).show(getFragmentManager(),"");
                        break;
                    case ID_MOVE_BODY_PARAM:

                        // Only shows the handle; the actual reorder happens when DragSortListView
                        // calls the drop listener.
                        cur_drag_handler.setVisibility(View.VISIBLE);
                        break;
                    case ID_HISTORY_BODY_PARAM:
                        Intent intentStat = new Intent(getActivity(), BodyParamHistoryActivity.class);
                        intentStat.putExtra("body_param_id",bodyParam.getId());

                        startActivity(intentStat);
                        break;
                    case ID_GRAPH_BODY_PARAM:
                        startGraphActivity(bodyParam.getId());
                        break;
                }
            }
        });
    }


    public void startGraphActivity(Long measureId)
    {
        Intent activity = new Intent(getActivity(), GraphMainActivity.class);
        // The graph screen gets the kind of entity in "type" and the measurement id in
        // "entity_id".
        activity.putExtra("type", 2);
        activity.putExtra("entity_id", measureId);
        startActivity(activity);
    }


    public void onPause() {
        Log.d("PARCELABLE_PROBLEM","onPause");
        // Open dialogs are dismissed before the fragment pauses, so none stays attached across the
        // pause.
        AndroidApplication.dismissAllDialogs(getFragmentManager());
        super.onPause();

    }






    /**
     * Requests a reload without blocking. Any earlier task is cancelled without interrupting its
     * thread, and the new task goes to the serial executor, so loads started here run one after
     * another.
     */
    public void refreshList(){
        Log.d("BODY_PARAM_LAGS","refreshList start");
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(false);
        }
        loadTask = new LoadTask();
        loadTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        Log.d("BODY_PARAM_LAGS","refreshList end");
    }

    // positions descend: the first item gets the highest value
    private void makeOrder(List<BodyParam> items) {

        for (int i = 0; i < items.size(); i++ ) {
            long pos = items.size() - i;
            items.get(i).setPosition(pos);
        }

    }

    public void onStart() {
        Log.d("LOG_TAG","BodyParamsPageFragment.onStart");
        // onCreateView has already started a load, so this call cancels that one and queues a
        // fresh load.
        refreshList();
        super.onStart();
    }


    public class LoadTask extends PriorityAsyncTask<Void, Void, List<BodyParam>> {

        @Override
        protected int getPriority() {
            return 4;
        }

        @Override
        protected List<BodyParam> doInBackground(Void... voids) {
            List<BodyParam> bodyParams = null;
            try {
                Log.d("BODY_PARAM_LAGS","doInBackground start");
                bodyParams = DBHelper.getInstance
                        (AndroidApplication.getAppContext()).READ.getBodyParamsUserChosen(true);
                makeOrder(bodyParams);
                DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.changeBodyParamsPosition (bodyParams);
                Log.d("BODY_PARAM_LAGS","doInBackground end");
            } catch (Exception ex) {
                Log.e("LOG_TAG",ex.getMessage(), ex);
                bodyParams = null;
            }

            return bodyParams;
        }

        @Override
        protected void onPostExecute(List<BodyParam> bodyParams) {

            try {
                Log.d("BODY_PARAM_LAGS","onPostExecute start");
                // A null result keeps the old rows, but the loader is still hidden and the list is
                // shown.
                if (bodyParams != null) {
                    // Turning off auto-notify stops clear and addAll from each redrawing the list;
                    // one notifyDataSetChanged follows.
                    adapter.setNotifyOnChange(false);
                    adapter.clear();
                    adapter.addAll(bodyParams);
                    adapter.notifyDataSetChanged();
                }
                loader.setVisibility(View.GONE);
                bodyParamList.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                Log.e("LOG_TAG",ex.getMessage(), ex);
            }
            Log.d("BODY_PARAM_LAGS","onPostExecute end");
            super.onPostExecute(bodyParams);
        }

        @Override
        protected void onPreExecute() {
            bodyParamList.setVisibility(View.GONE);
            loader.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            // Restores the list when a load is cancelled, so the spinner shown by onPreExecute
            // does not stay visible.
            loader.setVisibility(View.GONE);
            bodyParamList.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("LOG_TAG","onActivityResult: "+ requestCode +  " " + resultCode  + " ");
        if (data != null && data.getExtras() != null) {
            Serializable b = data.getExtras().getSerializable("bodyParam");
            if (b != null) {
                BodyParam bodyParam = (BodyParam) b;
                // Saves the returned parameter's user name, measure id and master id with the
                // fifth argument 1, then reloads. super is called only when this extra is present.
                DBHelper.getInstance
                    (AndroidApplication.getAppContext()).WRITE
                    .updateBodyParam(bodyParam.getId(), bodyParam.getUser_name(), bodyParam.getMeasure().getId(), null, 1, bodyParam.getMasterId());
                refreshList();
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
