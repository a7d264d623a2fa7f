/*
 * Lists the body measures the user has chosen and lets the user pick one, which goes back to the
 * calling activity as the bodyParam extra with RESULT_OK. Each row's adapter callback records that
 * row's id in current_body_param_id and opens a popup anchored at the row. The popup's actions
 * read that id to open the measure's history or clear the measure. The screen also has a settings
 * and pro-upgrade menu and reports each resume to the analytics tracker.
 */
package ru.sollenix.gymapplib.excercise;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;
import java.util.Map;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.customview.itemadapter.BodyParamItemAdapter;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.BodyParam;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.main.AbstractAnimateTransitionActivity;
import ru.sollenix.gymapplib.main.BodyParamHistoryActivity;
import ru.sollenix.gymapplib.market.AppProMarketPage;
import ru.sollenix.gymapplib.market.GuideProMarketPage;
import ru.sollenix.gymapplib.pro.AboutProDialog;
import ru.sollenix.gymapplib.settings.SettingsActivity;
import ru.sollenix.gymapplib.utils.QuickActionFactory;

public class BodyParamActivity extends AbstractAnimateTransitionActivity {

	/**
	 * Popup with history and delete actions, built once in createBodyParamTools and shown by the
	 * adapter callback next to whichever row asked for it.
	 */
	private QuickAction actionTools;

	private Tracker mTracker;
	private long tr_id = -1;
	/**
	 * Action ids given to the ActionItems and matched in the popup's switch; they only need to
	 * differ from each other.
	 */
	private static final int ID_REMOVE_BODY_PARAM = 6;
	private static final int ID_HISTORY_BODY_PARAM = 9;

	/**
	 * Written by the adapter callback and read by the popup listener; it is null until some row's
	 * callback has fired.
	 */
	private Long current_body_param_id;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.body_params_activity);

		final ListView bodyParamList = findViewById(R.id.body_param_list);
		// The list is read once, when the activity is created; false is passed straight to
		// getBodyParamsUserChosen.
		List<BodyParam> bodyParams = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getBodyParamsUserChosen(false);

		final BodyParamItemAdapter adapter = new BodyParamItemAdapter(this, bodyParams, false, new MapPositiveClickListener() {
			@Override
			public void positiveClick(Map<String, Object> map) {
				// The adapter passes the row's view and its measure id under the keys "view" and
				// "body_param_id"; the id is stored before show, so the popup actions apply to
				// this row.
				View v = (View) map.get("view");
				current_body_param_id = (Long) map.get("body_param_id");
				actionTools.show(v);
			}
		});

		// Set the adapter between the ListView and its backing data.
		bodyParamList.setAdapter(adapter);

		Toolbar toolbar = findViewById(R.id.plain_toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Capture ListView item click
		bodyParamList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				// The tapped measure is returned under the key bodyParam, and finish closes the
				// screen so the caller's result handler receives RESULT_OK.
				BodyParam bodyParam = (BodyParam) adapter.getItem(position);

				Intent intent = new Intent();
				intent.putExtra("bodyParam", bodyParam);

				setResult(RESULT_OK, intent);

				finish();
			}
		});

		View emptyView = findViewById(R.id.empty_view);
		// When the list has no chosen measures, the list is hidden and empty_view is shown
		// instead.
		bodyParamList.setEmptyView(emptyView);

		// Runs during onCreate, before any row can be tapped, so actionTools exists by the time
		// the adapter callback calls show on it.
		createBodyParamTools();

		AndroidApplication application = (AndroidApplication) getApplication();
		mTracker = application.getDefaultTracker();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.buy_menu, menu);

		// Pro users see no ads, so the disable-ads item is hidden for them.
		if (AndroidApplication.getInstance().isProVersion()) {
			menu.findItem(R.id.action_disable_ads).setVisible(false);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		int i = item.getItemId();
		if (i == R.id.action_settings) {
			Intent intentStat = new Intent(this, SettingsActivity.class);
			startActivity(intentStat);
		} else if (i == android.R.id.home) {
			// onBackPressed is not overridden here, so up finishes without a result and the caller
			// sees RESULT_CANCELED.
			onBackPressed();
		} else if (i == R.id.action_disable_ads) {
			// The dialog's positive button opens a pro purchase page, and isGymGuide picks which
			// of the two market pages opens.
			AboutProDialog aboutProDialog = AboutProDialog.newInstance(new MapPositiveClickListener() {
				@Override
				public void positiveClick(Map<String, Object> map) {
					AndroidApplication androidApplication = AndroidApplication.getInstance();
					if (androidApplication.isGymGuide()) {
						new GuideProMarketPage().open(BodyParamActivity.this);
					} else {
						new AppProMarketPage().open(BodyParamActivity.this);
					}
				}
			});
			aboutProDialog.show(getSupportFragmentManager(), "");
		} else {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	private void createBodyParamTools() {

		ActionItem history = new ActionItem(ID_HISTORY_BODY_PARAM,
				getResources().getString(R.string.history));

		ActionItem remove = new ActionItem(ID_REMOVE_BODY_PARAM,
				getResources().getString(R.string.delete_1));

		actionTools = QuickActionFactory.getInstance(this);
		actionTools.addActionItem(history);
		actionTools.addActionItem(remove);

		actionTools
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					public void onItemClick(QuickAction quickAction, int pos,
											int actionId) {
						// The measure is loaded fresh by the id the adapter callback stored, so
						// the chosen action applies to the row whose popup was opened.
						BodyParam bodyParam = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getBodyParamById(current_body_param_id);
						DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getLastBodyParamValue(current_body_param_id);

						switch (actionId) {

							case ID_HISTORY_BODY_PARAM:
								// Opens the history screen, passing the measure's id under
								// body_param_id.
								Intent intentStat = new Intent(BodyParamActivity.this,
										BodyParamHistoryActivity.class);
								intentStat.putExtra("body_param_id",
										bodyParam.getId());
								startActivity(intentStat);
								break;

							case ID_REMOVE_BODY_PARAM:
								// Clearing the user's choice removes the measure from this list
								DBHelper.getInstance(AndroidApplication.getAppContext()).WRITE
										.updateBodyParam(bodyParam.getId(), null, null, null, 0, null);
								Toast.makeText(BodyParamActivity.this,
										R.string.the_body_measure_successfully_removed,
										Toast.LENGTH_SHORT).show();
								break;

						}
					}
				});

	}



	@Override
	protected void onResume() {
		super.onResume();
		// mTracker is assigned at the end of onCreate; the null check covers an application that
		// supplies no tracker.
		if (mTracker != null) {
			// Set screen name.
			mTracker.setScreenName("Image~" + getClass().getSimpleName());

			// Send a screen view.
			mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
	}

}
