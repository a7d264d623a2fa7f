/*
 * Shows one day's history as a list: the date from the arguments becomes a window from local
 * midnight to the next midnight, and loadData gathers trainings, nutrition values and body
 * measures in it for a HistoryItemAdapter. Icepick keeps the window across recreation.
 * onCreateView must run before onDestroy and the menu callbacks, which need the adapter and
 * RecyclerView it sets. Inside TrainingDayHistoryActivity, scrolling also hides and shows that
 * activity's floating menu.
 */
package ru.sollenix.gymapplib.history;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.github.clans.fab.FloatingActionMenu;
import com.google.common.base.Preconditions;

import icepick.Icepick;
import icepick.State;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.BodyParamValue;
import ru.sollenix.gymapplib.db.entity.SportFoodValue;
import ru.sollenix.gymapplib.db.entity.Training;
import ru.sollenix.gymapplib.db.entity.TrainingToExercise;
import ru.sollenix.gymapplib.db.observers.Entity;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.history.adapters.HistoryItemAdapter;
import ru.sollenix.gymapplib.history.controllers.DbController;
import ru.sollenix.gymapplib.history.interfaces.IHistoryPage;
import ru.sollenix.gymapplib.market.AppProMarketPage;
import ru.sollenix.gymapplib.market.GuideProMarketPage;
import ru.sollenix.gymapplib.pro.AboutProDialog;

public class HistoryPage extends Fragment implements IHistoryPage {
	private RecyclerView.Adapter adapter;
	private RecyclerView recyclerView;
	@State
	protected Date date;
	/**
	 * Epoch milliseconds: start is midnight of the date's day and end is the next midnight. Both
	 * stay null until set or restored.
	 */
	@State
	protected Long start, end;

	/**
	 * The date is stored under the "date" key that onCreate reads back. Its time of day is
	 * discarded there.
	 */
	public static HistoryPage newInstance(Date date) {
		HistoryPage hPage = new HistoryPage();
		Bundle args = new Bundle();
		args.putSerializable("date", date);
		hPage.setArguments(args);
		return hPage;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restoration runs first, so when arguments are present they win and date, start and end
		// are recomputed from them.
		Icepick.restoreInstanceState(this, savedInstanceState);
		if(getArguments() != null) {
			date = ((Date) getArguments().getSerializable("date"));
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			start = calendar.getTimeInMillis();
			// Adding a calendar day keeps end at the next local midnight even across
			// daylight-saving shifts. For example, 14:30 gives start 00:00 that day and end 00:00
			// the next.
			calendar.add(Calendar.DAY_OF_YEAR, 1);
			end = calendar.getTimeInMillis();
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.history_page, container, false);

		recyclerView = (RecyclerView) v.findViewById(R.id.main_content);
		initRecyclerView();

		// Only that activity supplies the floating menu, so other hosts get no scroll listener.
		if(getActivity() instanceof TrainingDayHistoryActivity) {
			initFab((TrainingDayHistoryActivity) getActivity(), v);
		}
		setHasOptionsMenu(true);

		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// If onCreateView never ran, checkNotNull throws NullPointerException. Any other adapter
		// type makes checkArgument throw IllegalArgumentException.
		Preconditions.checkNotNull(adapter, String.valueOf("Expected adapter not null"));
		Preconditions.checkArgument(adapter instanceof HistoryItemAdapter, String.valueOf("Expected adapter instance of HistoryItemAdapter"));
		((HistoryItemAdapter) adapter).onDestroyAdapter();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Icepick.saveInstanceState(this, outState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.buy_plus_drop_down_edit_menu, menu);
		if(AndroidApplication.getInstance().isProVersion()) {
			MenuItem item = menu.findItem(R.id.action_disable_ads);
			item.setVisible(false);
		}
		Preconditions.checkNotNull(recyclerView, "expected recyclerView not null");
		// Each menu build jumps the list back to its first item, which needs the view to exist.
		recyclerView.scrollToPosition(0);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.action_disable_ads) {
			AboutProDialog dialog = AboutProDialog.newInstance(new MapPositiveClickListener() {
				@Override
				public void positiveClick(Map<String, Object> map) {
					if(AndroidApplication.getInstance().isGymGuide()) {
						new GuideProMarketPage().open(getActivity());
					} else {
						new AppProMarketPage().open(getActivity());
					}
				}
			});
			TrainingDayHistoryActivity.activity.hideDialog(dialog);
			dialog.show(getFragmentManager(), "");
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void initRecyclerView() {
		RecyclerView.LayoutManager manager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(manager);
		adapter = new HistoryItemAdapter(loadData());
		recyclerView.setAdapter(adapter);
		recyclerView.setHasFixedSize(true);
	}

	private void initFab(final TrainingDayHistoryActivity activity, View v) {
		final FloatingActionMenu floatingActionMenu = activity.getFloatingActionMenu();
		RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.main_content);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// A positive dy (moving down the list) hides the button, a negative one shows it,
				// and zero changes nothing.
				if(dy > 0) {
					floatingActionMenu.hideMenuButton(true);
				}
				if(dy < 0) {
					floatingActionMenu.showMenuButton(true);
				}
			}
		});
	}

	@Override
	public List<Entity> loadData() {
		final DBHelper dbHelper = DBHelper.getInstance(AndroidApplication.getAppContext());
		// Trainings and their exercise links arrive mixed, so trainings are pulled out first to
		// receive the folded-in links.
		List<Entity> list = DbController.getTrainingsInPeriod(start, end);
		List<Training> trainings = DbController.get(list, Training.class);
		list.removeAll(trainings);
		Iterator<Entity> iterator = list.iterator();
		while(iterator.hasNext()) {
			Entity entity = iterator.next();
			// Example: the list holds training 1, a link to training 1 and a link to training 2.
			// Only training 2 is read from the database, both links are removed, and a further
			// link to training 2 adds nothing.
			if(entity instanceof TrainingToExercise) {
				if(trainings.isEmpty() || DbController.get(((TrainingToExercise) entity).getTrainingId(), trainings) == null) {
					trainings.add(dbHelper.READ.getTrainingById(((TrainingToExercise) entity).getTrainingId()));
				}
				iterator.remove();
			}
		}
		list.addAll(trainings);
		List<SportFoodValue> nutrition = DbController.getNutritionInPeriod(start, end);
		list.addAll(nutrition);
		List<BodyParamValue> measures = DbController.getMeasuresInPeriod(start, end);
		list.addAll(measures);
		// Drops every null element before the adapter gets the list.
		list.removeAll(Collections.singleton(null));
		return list;
	}

	@Override
	public Date getDate() {
		return date;
	}

	/**
	 * Both subscription calls cast the adapter set in onCreateView and throw before it exists.
	 */
	@Override
	public void subscribeAll() {
		((HistoryItemAdapter) adapter).subscribeAll();
	}

	@Override
	public void unsubscribeAll() {
		((HistoryItemAdapter) adapter).unsubscribeAll();
	}
}
