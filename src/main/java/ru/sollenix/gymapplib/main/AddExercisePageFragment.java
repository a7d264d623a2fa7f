/*
 * Lists exercise catalogs in an expandable list and works in two modes. When a program day (tr_id)
 * or a training (trainingId) is given, it lets the user check exercises and append them to that
 * target. Otherwise it lets the user browse and open exercise details. Data arrives through
 * LoadExerciseTask or SearchTask, each run on the serial executor, and each replaces the adapter
 * contents on the UI thread. A popup of actions and a deletion dialog operate on cur_ex_id, which
 * every click handler sets before showing them. tr_id and trainingId must be set by a newInstance
 * factory before onCreateView, because the view setup picks the click behaviour from them.
 */
package ru.sollenix.gymapplib.main;

import android.app.Activity;
import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.customview.itemadapter.AddExerciseExpListCatalogAdapter;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Catalog;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.db.entity.ExerciseType;
import ru.sollenix.gymapplib.db.entity.Measure;
import ru.sollenix.gymapplib.db.entity.Training;
import ru.sollenix.gymapplib.db.entity.TrainingToExercise;
import ru.sollenix.gymapplib.dialog.DialogProvider;
import ru.sollenix.gymapplib.dialog.EditExerciseDialog;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.dialog.MapPositiveNegativeClickListener;
import ru.sollenix.gymapplib.excercise.ExerciseHistoryActivity;
import ru.sollenix.gymapplib.excercise.ExerciseViewActivity;
import ru.sollenix.gymapplib.excercise.Exercises;
import ru.sollenix.gymapplib.excercise.wizard.ui.AddExerciseWizardActivity;
import ru.sollenix.gymapplib.statistic.StatisticActivity;
import ru.sollenix.gymapplib.utils.Log;
import ru.sollenix.gymapplib.utils.PriorityAsyncTask;
import ru.sollenix.gymapplib.utils.QuickActionFactory;

public class AddExercisePageFragment extends Fragment implements SearchView.OnQueryTextListener,
		AddExerciseExpListCatalogAdapter.OnItemClickListener {
	/**
	 * Action ids that the popup listener in createExcerciseTools dispatches on; the popup built
	 * there holds only the view, rename and history items.
	 */
	private static final int ID_REMOVE_EXERCISE = 6;
	private static final int ID_RENAME_EXERCISE = 5;
	private static final int ID_STAT_EXERCISE = 8;
	private static final int ID_VIEW_EXERCISE = 7;
	private static final int ID_HISTORY_EXERCISE = 9;
	private static final int ID_GRAPH_BODY_PARAM = 10;
	/**
	 * Program-day id; a positive value puts the fragment in check-to-add mode and is passed to the
	 * catalog queries and the adapter; -1 means no program day.
	 */
	private long tr_id = -1;

	private EditExerciseDialog editExerciseDialog;

	private QuickAction exerciseActionTools;
	/**
	 * Exercise picked by the last child click, long click or tool click; the popup actions and the
	 * deletion dialog read it when they run, so it must be set before either is shown.
	 */
	private long cur_ex_id;
	/**
	 * Last trimmed term that search() acted on; an equal term skips the query, and
	 * initExerciseList resets it to empty.
	 */
	private String searchLastTerm = "";
	private SearchView searchView;

	private ExpandableListView exerciseList;
	private AddExerciseExpListCatalogAdapter exerciseAdapter;
	private ProgressBar searchLoader;
	/**
	 * Current filtering task; the FAB handler and search() cancel it before starting something
	 * else.
	 */
	private SearchTask searchTaskInstance;
	private MaterialDialog removeExerciseDialog;

	private MenuItem itemAdd;
	/**
	 * Training id, set only by the two-argument factory; used when tr_id is not positive, so
	 * checked exercises become TrainingToExercise rows.
	 */
	private Long trainingId;
	/**
	 * Filled by LoadExerciseTask when tr_id is positive and shown in the toast after an exercise
	 * is created.
	 */
	private String trainingName;
	/**
	 * Last started load; refreshList cancels it before starting a new one so only the newest
	 * result is shown.
	 */
	private LoadExerciseTask loadExerciseTask;

	/**
	 * Leaves tr_id at -1 and trainingId null, so the fragment opens in browse mode where a child
	 * click shows details.
	 */
	public static AddExercisePageFragment newInstance() {
		AddExercisePageFragment fragment = new AddExercisePageFragment();
		return fragment;
	}

	/**
	 * Program-day mode: checked exercises are added through Exercises.add when the add action is
	 * pressed.
	 */
	public static AddExercisePageFragment newInstance(long tr_id) {
		AddExercisePageFragment fragment = new AddExercisePageFragment();
		fragment.setTr_id(tr_id);
		return fragment;
	}

	/**
	 * When tr_id is also positive, the program-day path wins in onOptionsItemSelected and
	 * trainingId only affects the list filtering.
	 */
	public static AddExercisePageFragment newInstance(Long trainingId, long tr_id) {
		AddExercisePageFragment fragment = new AddExercisePageFragment();
		fragment.setTr_id(tr_id);
		fragment.trainingId = trainingId;
		return fragment;
	}

	public AddExercisePageFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so onCreateOptionsMenu runs and itemAdd exists before checkedItemCount can touch
		// it.
		setHasOptionsMenu(true);
	}

	@Override
	public void setMenuVisibility(boolean visible) {
		// The search view belongs to the activity and is shared between pages, so it is hidden
		// whenever this page's menu is hidden.
		super.setMenuVisibility(visible);
		if (searchView != null) {
			if (visible)
				searchView.setVisibility(View.VISIBLE);
			else
				searchView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.add_exercise_menu, menu);
		itemAdd = menu.findItem(R.id.action_add_exercise);
		// Starts hidden; checkedItemCount shows it once at least one exercise is checked.
		itemAdd.setVisible(false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// exerciseAdapter is only created in onCreateView, so this relies on the view having been
		// built.
		exerciseAdapter.destroyAdapter();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_add_exercise: {
				HashSet<Long> checkedID = exerciseAdapter.getCheckedID();
				// Program day takes precedence; with both targets set only this loop runs.
				if (tr_id > 0) {
					for (Long id : checkedID) {
						Exercises.add(id, tr_id);
					}
				} else if (trainingId != null) {
					for (Long id : checkedID) {
						// The position comes from the training's current link count, re-read on
						// every pass after the previous insert. With three links already present,
						// the first checked exercise gets position 3.
						TrainingToExercise trainingToExercise = new TrainingToExercise(null, id, trainingId,
								DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getTrainingToExerciseCount(trainingId), false, null, null);
						DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.insertTrainingToExercise(trainingToExercise);
					}
				}
				// Reports success to the caller and closes the picker; the action is only visible
				// while something is checked.
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			}
			// The add case has no break and reaches here too, so both paths return the superclass
			// result.
			default:
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_page_exercise, null);
		// The popup and deletion dialog are built first because the list callbacks set up below
		// show them.
		createExcerciseTools();
		createDeletionDialog();
		// ListView
		this.exerciseList = (ExpandableListView) view.findViewById(R.id.exercise_list);
		editExerciseDialog = new EditExerciseDialog();
		// setIndicatorBoundsRelative exists only from API 18, so older devices use the absolute
		// bounds call.
		if (Build.VERSION.SDK_INT < 18)
			this.exerciseList.setIndicatorBounds(5, 40);
		else
			this.exerciseList.setIndicatorBoundsRelative(5, 40);

		// Creates the adapter with an empty list; the real data comes from refreshList at the end
		// of this method.
		initExerciseList(tr_id);
		FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before opening the wizard, a running search is cancelled, the search view
				// collapsed and the full list reloaded. The wizard result returns through
				// onActivityResult with INTENT_CREATE_EXERCISSE_CODE.
				if (searchTaskInstance != null && !searchTaskInstance.isCancelled()) {
					searchTaskInstance.cancel(false);
					searchView.setIconified(true);
					searchView.clearFocus();
					refreshList();
				}
				Intent intent = new Intent(getActivity(), AddExerciseWizardActivity.class);
				startActivityForResult(intent, INTENT_CREATE_EXERCISSE_CODE);
			}
		});
		// Browse mode: a child click opens details only when the exercise has a non-empty
		// description and a first technique entry, otherwise a toast is shown.
		if (tr_id <= 0 && trainingId == null) {
			exerciseList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
					Exercise ex = (Exercise) exerciseList.getExpandableListAdapter().getChild(groupPosition, childPosition);
					cur_ex_id = ex.getId();
					if (ex.getDescription() != null && !ex.getDescription().isEmpty() &&
							ex.getTechnique_1() != null) {
						startExerciseViewActivity(ex);
					} else {
						Toast.makeText(getActivity(), R.string.no_description, Toast.LENGTH_SHORT).show();
					}
					return true;
				}
			});
		} else {
			// Selection mode: a click toggles the row's checkbox in the adapter, which reports the
			// new count through checkedItemCount.
			exerciseList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
					exerciseAdapter.selectCheckBox(v, groupPosition, childPosition);
					return true;
				}
			});
		}

		View emptyView = view.findViewById(R.id.empty_view);
		exerciseList.setEmptyView(emptyView);

		// Looked up in the activity layout, so it may be null; every later use except search()
		// checks for that.
		this.searchView = (SearchView) getActivity().findViewById(R.id.search_view);
		if (searchView != null) {
			searchView.setIconified(true);
			searchView.setOnQueryTextListener(this);
			searchView.clearFocus();
		}
		searchLoader = (ProgressBar) view.findViewById(R.id.search_loader);
		refreshList();
		return view;
	}

	/**
	 * Sends the chosen id plus the ids of all catalog exercises; ArrayUtils.toPrimitive turns the
	 * Long array into the long[] the extra holds.
	 */
	private void startExerciseViewActivity(Exercise exercise) {
		Intent intent = new Intent(getActivity(), ExerciseViewActivity.class);
		intent.putExtra("ex_id", exercise.getId());
		List<Long> longList = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getAllExerciseIdByCatalogs();
		intent.putExtra("exercise_array", ArrayUtils.toPrimitive(longList.toArray(new Long[longList.size()])));
		startActivity(intent);
	}

	/**
	 * Appends one exercise to the end of program day tr_id. An SQLException is logged and
	 * swallowed, the database is closed in finally, and a sync is scheduled even after a failure.
	 */
	private void addExercise(final long ex_id) {
		SQLiteDatabase db = DBHelper.getInstance(AndroidApplication.getAppContext()).getWritableDatabase();
		try {
			DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.insertExerciseInProgramDayAtEnd(db, tr_id, ex_id);
		} catch (SQLException e) {
			Log.e("LOG_TAG", "Error while adding exercise", e);
		} finally {
			DBHelper.getInstance(AndroidApplication.getAppContext()).closeDatabase();
		}
		AndroidApplication.getInstance().delayedSync();
	}

	public long getTr_id() {
		return tr_id;
	}

	public void setTr_id(long tr_id) {
		this.tr_id = tr_id;
	}

	/**
	 * Listener for a create-exercise dialog. It stores the exercise and, when tr_id is positive,
	 * also attaches it to the program day. The list is reloaded only in the other case.
	 */
	private MapPositiveNegativeClickListener createCreateExerciseDialogListener() {
		MapPositiveNegativeClickListener createExerciseDialogListener = new MapPositiveNegativeClickListener() {

			@Override
			public void positiveClick(Map<String, Object> map) {
				Exercise exercise = (Exercise) map.get("exercise");
				createExercise(exercise);
				if (tr_id > 0) {
					Toast.makeText(getActivity(),
							getResources().getString(R.string.exercise_was_created_and_added_totraining,
									exercise.getLocalisedName(), trainingName), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(),
							getResources().getString(R.string.exercise_created,
									exercise.getLocalisedName()), Toast.LENGTH_SHORT).show();
					refreshList();
				}
			}

			@Override
			public void negativeClick() {
			}
		};

		return createExerciseDialogListener;
	}

	/**
	 * Listener for the edit dialog. Each key containing "measure" updates the measure of the type
	 * stored under "exType", and each key containing "exercise" renames that exercise and
	 * schedules a sync. The map's key order decides the order of these writes, and the toast and
	 * reload follow regardless.
	 */
	private MapPositiveNegativeClickListener createEditExerciseDialoglistener() {
		MapPositiveNegativeClickListener editExerciseDialoglistener = new MapPositiveNegativeClickListener() {

			@Override
			public void positiveClick(Map<String, Object> map) {
				for (String key : map.keySet()) {
					if (key.contains("measure")) {
						ExerciseType exerciseType = (ExerciseType) map.get("exType");
						Measure measure = (Measure) map.get(key);
						DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.updateTypeMeasure(exerciseType.getId(), measure);
					}
					if (key.contains("exercise")) {
						Exercise exercise = (Exercise) map.get(key);
						DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.renameExercise(exercise.getId(), exercise.getName());
						AndroidApplication.getInstance().delayedSync();
					}
				}
				Toast.makeText(getActivity(), R.string.successfully_edited, Toast.LENGTH_SHORT).show();
				refreshList();
			}

			@Override
			public void negativeClick() {

			}
		};
		return editExerciseDialoglistener;
	}

	/**
	 * Built once per view. The popup sets the message for the current exercise before each show.
	 * The positive button deletes cur_ex_id together with its statistics, and a false result gives
	 * a failure toast with no reload.
	 */
	private void createDeletionDialog() {
		String title = getResources().getString(R.string.delete_exercise);
		String cancelButton = getResources().getString(R.string.cancel_1);
		String btnDel = getResources().getString(R.string.delete_2);

		removeExerciseDialog = DialogProvider.createSimpleDialog(getActivity(), title, null, btnDel, cancelButton,
				new DialogProvider.SimpleDialogClickListener() {

					@Override
					public void onPositiveClick() {
						if (!DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.deleteExerciseWithStat(cur_ex_id)) {
							Toast.makeText(getActivity(), R.string.failure_to_delete, Toast.LENGTH_SHORT).show();
						} else {
							AndroidApplication.getInstance().delayedSync();
							refreshList();
							Toast.makeText(getActivity(), R.string.deleted, Toast.LENGTH_SHORT).show();

						}
					}

					@Override
					public void onNegativeClick() {
						removeExerciseDialog.cancel();
					}
				});
	}

	/**
	 * Cancels the previous load with interruption, then queues a new one. The serial executor runs
	 * loads one after another, and a cancelled task gets onCancelled instead of onPostExecute, so
	 * its stale list is never applied.
	 */
	private void refreshList() {
		if (loadExerciseTask != null && !loadExerciseTask.isCancelled())
			loadExerciseTask.cancel(true);
		loadExerciseTask = new LoadExerciseTask();
		loadExerciseTask.executeOnExecutor(
				AsyncTask.SERIAL_EXECUTOR);
	}

	/**
	 * Loads all catalogs for the current mode off the UI thread; onPreExecute, onPostExecute and
	 * onCancelled toggle the list and the loader around it.
	 */
	public class LoadExerciseTask extends PriorityAsyncTask<Void, Void, List<Catalog>> {
		@Override
		protected List<Catalog> doInBackground(Void... params) {
			List<Catalog> exercises = null;
			try {
				// Captured here so the creation toast can name the program day.
				if (tr_id > 0) {
					trainingName = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getProgramDayById(tr_id).getLocalisedName();
				}
				Long start = System.currentTimeMillis();
				exercises = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseCatalogsExceptExInTr(tr_id);
				// For a training, each catalog keeps only exercises not yet linked to it, compared
				// by id value. A copy is edited while the original is indexed, so removals never
				// shift the loop. Example: catalog [1, 2, 3] with exercise 2 linked becomes [1,
				// 3].
				if (trainingId != null) {
					removeLinkedExercises(exercises);
				}
				// Logs how long the query and filtering took in milliseconds.
				Log.d("LONG_EX_QUERY", "DUR: " + (System.currentTimeMillis() - start));
			} catch (Exception ex) {
				Log.e("LOG_TAG", ex.getMessage(), ex);
				exercises = null;
			}
			return exercises;
		}

		@Override
		protected void onPostExecute(List<Catalog> catalogs) {
			try {
				// Skips the update if the task was cancelled, the fragment lost its activity, or
				// the views were never created.
				if (!isCancelled() && exerciseAdapter != null && searchLoader != null && getActivity() != null) {
					if (catalogs != null) {
						exerciseAdapter.clear();
						exerciseAdapter.addAll(catalogs);
						exerciseAdapter.notifyDataSetChanged();
					}
					searchLoader.setVisibility(View.GONE);
					exerciseList.setVisibility(View.VISIBLE);
				}
			} catch (Exception ex) {
				Log.e("LOG_TAG", ex.getMessage(), ex);
			}

			super.onPostExecute(catalogs);
		}

		@Override
		protected void onPreExecute() {
			// Hides the list and shows the loader; onPostExecute and onCancelled reverse this.
			exerciseList.setVisibility(View.INVISIBLE);
			searchLoader.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			searchLoader.setVisibility(View.GONE);
			exerciseList.setVisibility(View.VISIBLE);
		}

		@Override
		protected int getPriority() {
			return 4;
		}
	}

	/**
	 * The parameter shadows the field and is handed to the adapter together with trainingId. The
	 * tool-click callback reads "view" and "ex_id" from its map, then records the exercise and
	 * shows the popup.
	 */
	private void initExerciseList(long tr_id) {
		searchLastTerm = "";
		exerciseAdapter = new AddExerciseExpListCatalogAdapter(trainingId, tr_id, this, getActivity(), new ArrayList<Catalog>(),
				new MapPositiveClickListener() {
					@Override
					public void positiveClick(Map<String, Object> map) {
						Log.d("LOG_TAG", "ex tool click");
						View v = (View) map.get("view");
						Long ex_id = (Long) map.get("ex_id");
						exerciseActionTools.show(v);
						cur_ex_id = ex_id;
					}
				});
		exerciseList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The long-click id is a packed position. For a child row the exercise is looked
				// up and the popup is shown. A group row does nothing visible but still counts as
				// consumed.
				int itemType = ExpandableListView.getPackedPositionType(id);
				if (itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
					int childPosition = ExpandableListView.getPackedPositionChild(id);
					int groupPosition = ExpandableListView.getPackedPositionGroup(id);

					Exercise ex = (Exercise) exerciseAdapter.getChild(groupPosition, childPosition);
					cur_ex_id = ex.getId();
					exerciseActionTools.show(view);

				} else if (itemType == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
					long groupPosition = ExpandableListView.getPackedPositionGroup(id);

				}

				// Return true if we consumed the click, false if not
				return itemType == ExpandableListView.PACKED_POSITION_TYPE_GROUP
						|| itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD;
			}
		});
		exerciseList.setAdapter(exerciseAdapter);
	}

	/**
	 * Inserts a new exercise through replaceExercise with a null id and only name, description and
	 * type id set. When tr_id is positive, the returned row id is appended to the program day and
	 * a sync is scheduled. Errors are logged, and the database is always closed.
	 */
	protected void createExercise(Exercise exercise) {
		SQLiteDatabase db = DBHelper.getInstance(AndroidApplication.getAppContext()).getWritableDatabase();
		try {
			long ex_id = DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.replaceExercise(db,
					null, exercise.getName(),
					exercise.getDescription(),
					exercise.getType().getId(),
					null, null, null, null,
					null, null, null, null,
					null, null, null, null, 0l, 0l, null, null, null, null, false);
			if (tr_id > 0) {
				DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE.insertExerciseInProgramDayAtEnd(db, tr_id, ex_id);
				AndroidApplication.getInstance().delayedSync();
			}
		} catch (SQLException e) {
			Log.e("LOG_TAG", "Error while adding exercise", e);
		} finally {
			DBHelper.getInstance(AndroidApplication.getAppContext()).closeDatabase();
		}
	}

	/**
	 * Builds the popup with details, edit and history in that order. Its listener switches on the
	 * action id and reads cur_ex_id at click time, not when the popup was built.
	 */
	private void createExcerciseTools() {
		ActionItem renameItem = new ActionItem(ID_RENAME_EXERCISE, getResources().getString(R.string.edit));
		ActionItem historyItem = new ActionItem(ID_HISTORY_EXERCISE, getResources().getString(R.string.history));
		ActionItem viewItem = new ActionItem(ID_VIEW_EXERCISE, getResources().getString(R.string.details));

		exerciseActionTools = QuickActionFactory.getInstance(getActivity());
		exerciseActionTools.addActionItem(viewItem);
		exerciseActionTools.addActionItem(renameItem);
		exerciseActionTools.addActionItem(historyItem);

		exerciseActionTools.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

			@Override
			public void onItemClick(QuickAction quickAction, int pos, int actionId) {
				ActionItem actionItem = quickAction.getActionItem(pos);
				switch (actionId) {
					case ID_RENAME_EXERCISE:
						// Loads a fresh copy from the database so the dialog edits stored values,
						// not the list's copy.
						Exercise exercise = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseById(cur_ex_id);
						editExerciseDialog.create(getActivity(), R.string.edit_exercise, createEditExerciseDialoglistener(), exercise)
								.build().show();
						break;
					case ID_REMOVE_EXERCISE:
						Exercise ex = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseById(cur_ex_id);
						// The shared deletion dialog gets its message for this exercise just
						// before it is shown.
						removeExerciseDialog.setMessage(String.format(getResources().
										getString(R.string.are_you_sure_you_want_to_completely_delete_exercise),
								ex.getLocalisedName()));
						removeExerciseDialog.show();
						break;
					case ID_VIEW_EXERCISE:
						Exercise exercise1 = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseById(cur_ex_id);
						// Same rule as the browse-mode child click: details need a non-empty
						// description and a first technique entry.
						if (exercise1.getDescription() == null || exercise1.getDescription().isEmpty() || exercise1.getTechnique_1() == null) {
							Toast.makeText(getActivity(), R.string.no_description, Toast.LENGTH_SHORT).show();
						} else {
							startExerciseViewActivity(exercise1);
						}
						break;
					case ID_HISTORY_EXERCISE:
						openHistoryDetailActivity(cur_ex_id);
						break;
					case ID_STAT_EXERCISE:
						openStatActivity(cur_ex_id);
						break;
					case ID_GRAPH_BODY_PARAM:
						// Switches the main pager to its page at index 5 without animation, and
						// asks that page's registered fragment to show the exercise if it is a
						// GraphPageFragment.
						ViewPager viewPager = (ViewPager) getActivity().findViewById(R.id.pager);
						if (viewPager != null) {
							PagerAdapter adapter = viewPager.getAdapter();
							if (adapter instanceof MainFragmentPagerAdapter) {
								if (adapter != null) {
									viewPager.setCurrentItem(5, false);
									Fragment fr = ((MainFragmentPagerAdapter) adapter).getRegisteredFragment(5);
									if (fr instanceof GraphPageFragment) {
										((GraphPageFragment) fr).showExercise(cur_ex_id);
									}
								}
							}
						}
						break;
				}
			}
		});
	}

	private void openHistoryDetailActivity(long ex_id) {
		Intent intentOpenAct = new Intent(getActivity(), ExerciseHistoryActivity.class);
		intentOpenAct.putExtra("ex_id", ex_id);
		// The ExerciseHistoryActivity reads this extra together with ex_id.
		intentOpenAct.putExtra("history_type", 1);
		startActivity(intentOpenAct);
	}

	private void openStatActivity(long ex_id) {
		Intent intentOpenAct = new Intent(getActivity(), StatisticActivity.class);
		intentOpenAct.putExtra("ex_id", ex_id);
		startActivity(intentOpenAct);
	}


	@Override
	public boolean onQueryTextSubmit(String s) {
		search();
		searchView.clearFocus();
		return false;
	}

	/**
	 * Manage search action searchLastTerm and searchTaskInstance
	 */
	public void search() {
		// An unchanged term does nothing, so repeated submits and debounced calls with the same
		// text do not query again. An empty term still runs SearchTask, which then returns the
		// unfiltered catalogs. The older task is cancelled without interruption.
		String term = searchView.getQuery().toString().trim();

		if (!term.equals(searchLastTerm)) {
			searchLastTerm = term;

			if (searchTaskInstance != null && !searchTaskInstance.isCancelled()) {
				searchTaskInstance.cancel(false);
			}
			searchTaskInstance = new SearchTask();
			searchTaskInstance.executeOnExecutor(
					AsyncTask.SERIAL_EXECUTOR, searchLastTerm);

			if (searchLastTerm.equals("")) {
				searchView.clearFocus();
			}
		}
	}

	/**
	 * One watcher per instance of this fragment; a new one starts only when this instance has
	 * none running.
	 */
	private AsyncTask textChangeControllThread = null;
	/**
	 * Time of the latest keystroke, read by the watcher thread to detect a pause.
	 */
	public long lastKeyInterTime = 0;

	/**
	 * Debounces typing. A watcher checks every 600 ms and searches once more than 600 ms have
	 * passed since the last key. Example: keys at 0, 300 and 500 ms; at 600 only 100 ms have
	 * passed, and at 1200 the gap is 700, so it posts a search and stops.
	 */
	@Override
	public boolean onQueryTextChange(String s) {
		lastKeyInterTime = System.currentTimeMillis();
		if (textChangeControllThread == null || textChangeControllThread.getStatus() != AsyncTask.Status.RUNNING) {
			textChangeControllThread = new AsyncTask<Object, Object, Object>() {

				@Override
				protected Object doInBackground(Object... params) {
					try {
						while (true) {
							Thread.sleep(600);
							if (!isAdded())
								break;
							if (isAdded() && System.currentTimeMillis() - lastKeyInterTime > 600) {
								if (getActivity() == null)
									Log.d("LOG_TAG", "ExercisePageFragment.this.getActivity() null");
								getActivity().runOnUiThread(new DelayedSearchAction(AddExercisePageFragment.this));
								break;
							}
						}
					} catch (InterruptedException e) {
					}
					return null;
				}
			};
			textChangeControllThread.execute();
		}
		return false;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			updateSearchViewState();
		}
	}

	/**
	 * Posted to the UI thread by the watcher because search() reads and changes views.
	 */
	private class DelayedSearchAction implements Runnable {
		AddExercisePageFragment controller;

		public DelayedSearchAction(AddExercisePageFragment controller) {
			this.controller = controller;
		}

		public void run() {
			controller.search();
		}
	}

	private void removeLinkedExercises(List<Catalog> catalogs) {
		Training training = DBHelper.getInstance().READ.getTrainingById(trainingId);
		for (Catalog catalog : catalogs) {
			if (catalog == null || catalog.getExercises() == null)
				continue;
			List<Exercise> exerciseList = new ArrayList<>(catalog.getExercises());
			for (int j = 0; j < catalog.getExercises().size(); j++) {
				Exercise exercise = (Exercise) catalog.getExercises().get(j);
				for (TrainingToExercise tte : training.getTrainingToExerciseList()) {
					if (tte.getExerciseId().longValue() == exercise.getId().longValue()) {
						exerciseList.remove(exercise);
					}
				}
			}
			catalog.setExercises(exerciseList);
		}
	}

	public void updateSearchViewState() {
		if (searchView != null) {
			String string = searchView.getQuery().toString();
			if (TextUtils.isEmpty(string)) {
				searchView.setIconified(true);
			}
		}
	}

	/**
	 * Reloads the catalogs on every run and filters them in the background, so a cleared term
	 * restores the full list.
	 */
	public class SearchTask extends PriorityAsyncTask<String, Void, List<Catalog>> {
		protected String term = "";

		@Override
		protected List<Catalog> doInBackground(String... Params) {
			term = Params[0];
			List<Catalog> catalogs = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseCatalogsExceptExInTr(tr_id);
			if (trainingId != null) {
				removeLinkedExercises(catalogs);
			}
			// Each exercise is matched by a case-insensitive substring test against its name,
			// description, user name, equipment, mechanics and muscles, joined with spaces, so a
			// term can also span two adjacent fields. Non-matching exercises are dropped, then
			// null, empty or emptied catalogs. Removal is deferred so indexes stay valid during
			// the loops.
			if (!term.equals("")) {
				List<Exercise> exToRemove = new ArrayList<>();
				List<Catalog> catToRemove = new ArrayList<>();
				for (int i = 0; i < catalogs.size(); i++) {
					Catalog catalog = catalogs.get(i);
					if (catalog == null) {
						catToRemove.add(catalog);
					} else {
						List<Exercise> exercises = catalog.getExercises();
						if (exercises != null && exercises.size() > 0) {
							// Reused for each catalog, so it is cleared before collecting that
							// catalog's misses.
							exToRemove.clear();
							for (int j = 0; j < exercises.size(); j++) {
								Exercise exercise = exercises.get(j);
								String cmp = "";
								if (exercise.getName() != null) {
									cmp += " " + exercise.getName();
								}
								if (exercise.getDescription() != null) {
									cmp += " " + exercise.getDescription();
								}
								if (exercise.getUser_name() != null) {
									cmp += " " + exercise.getUser_name();
								}
								if (exercise.getEquipment() != null) {
									cmp += " " + exercise.getEquipment();
								}
								if (exercise.getMechanics() != null) {
									cmp += " " + exercise.getMechanics();
								}
								if (exercise.getPrimary_muscle() != null) {
									cmp += " " + exercise.getPrimary_muscle();
								}
								if (exercise.getSecondary_muscles() != null) {
									cmp += " " + exercise.getSecondary_muscles();
								}
								if (!StringUtils.containsIgnoreCase(cmp, term))
									exToRemove.add(exercise);
							}
							// Edits the catalog's own exercise list, which is what the adapter
							// receives.
							exercises.removeAll(exToRemove);

							if (exercises.size() <= 0)
								catToRemove.add(catalog);

						} else {
							catToRemove.add(catalog);
						}

					}
				}
				catalogs.removeAll(catToRemove);
			}
			return catalogs;
		}

		@Override
		protected void onPostExecute(List<Catalog> catalogs) {
			// Same guards as in LoadExerciseTask: the result is discarded if cancelled or if the
			// fragment or its views are gone.
			if (!isCancelled() && exerciseAdapter != null && searchLoader != null && getActivity() != null) {
				exerciseAdapter.clear();
				exerciseAdapter.addAll(catalogs);
				exerciseAdapter.notifyDataSetChanged();
				searchLoader.setVisibility(View.GONE);
				exerciseList.setVisibility(View.VISIBLE);
			}

			super.onPostExecute(catalogs);
		}

		@Override
		protected void onPreExecute() {
			exerciseList.setVisibility(View.INVISIBLE);
			searchLoader.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			searchLoader.setVisibility(View.GONE);
			exerciseList.setVisibility(View.VISIBLE);
		}

		@Override
		protected int getPriority() {
			return 4;
		}
	}


	@Override
	public void checkedItemCount(int checkedCount) {
		if (checkedCount > 0)
			itemAdd.setVisible(true);
		else
			itemAdd.setVisible(false);
	}

	/**
	 * Request code for the exercise wizard started by the FAB; onActivityResult matches on it.
	 */
	public static final int INTENT_CREATE_EXERCISSE_CODE = 533;


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only after the wizard reports success, so the new exercise appears in the list.
		if (requestCode == INTENT_CREATE_EXERCISSE_CODE && resultCode == Activity.RESULT_OK) {
			refreshList();
		}
	}
}
