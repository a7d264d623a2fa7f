/*
 * Hosts the add-exercise screen: it reads the tr_id and optional training_idd extras from the
 * launching intent and, when tr_id is usable, places an AddExercisePageFragment built from them in
 * the fragment container. It also offers a settings and pro-upgrade menu and reports each resume
 * to the analytics tracker as a screen view. Leaving through back or the up button sets
 * RESULT_CANCELED for the caller.
 */
package ru.sollenix.gymapplib.excercise;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Map;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.main.AbstractAnimateTransitionActivity;
import ru.sollenix.gymapplib.main.AddExercisePageFragment;
import ru.sollenix.gymapplib.market.AppProMarketPage;
import ru.sollenix.gymapplib.market.GuideProMarketPage;
import ru.sollenix.gymapplib.pro.AboutProDialog;
import ru.sollenix.gymapplib.settings.SettingsActivity;

public class AddExerciseActivity extends AbstractAnimateTransitionActivity {

	private Tracker mTracker;
	/**
	 * -1 means no training day was given; it stays -1 when the intent carries no extras, and then
	 * no fragment is added.
	 */
	private long tr_id = -1;
	private Long trainingId;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_add_excercise);

		Toolbar toolbar = findViewById(R.id.plain_toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		final ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		try {
			// getExtras() returns null when the intent has no extras, and the caught exception
			// leaves tr_id at -1 and trainingId null; if extras exist without tr_id, getLong
			// yields 0, which passes the check below.
			tr_id = getIntent().getExtras().getLong("tr_id");
			// trainingId stays null unless the key is present, so the fragment can tell an absent
			// training from any real id.
			if (getIntent().getExtras().containsKey("training_idd")) {
				trainingId = getIntent().getExtras().getLong("training_idd");
			} else {
				trainingId = null;
			}
		} catch (NullPointerException ignored) {

		}

		if (tr_id >= 0) {
			FragmentTransaction t = getSupportFragmentManager()
					.beginTransaction();
			t.replace(R.id.fragment_container,
					AddExercisePageFragment.newInstance(trainingId, tr_id));
			t.commit();
		}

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
			Intent intentStat = new Intent(AddExerciseActivity.this,
					SettingsActivity.class);
			startActivity(intentStat);
		} else if (i == android.R.id.home) {
			// Routing up through onBackPressed means the up button also sets RESULT_CANCELED.
			onBackPressed();
		} else if (i == R.id.action_disable_ads) {
			// The dialog's positive button sends the user to a pro purchase page, and isGymGuide
			// picks which of the two market pages opens.
			AboutProDialog aboutProDialog = AboutProDialog.newInstance(new MapPositiveClickListener() {
				@Override
				public void positiveClick(Map<String, Object> map) {
					AndroidApplication androidApplication = AndroidApplication.getInstance();
					if (androidApplication.isGymGuide()) {
						new GuideProMarketPage().open(AddExerciseActivity.this);
					} else {
						new AppProMarketPage().open(AddExerciseActivity.this);
					}
				}
			});
			aboutProDialog.show(getSupportFragmentManager(), "");
		} else {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onBackPressed() {
		// The result is set before super finishes the activity, so the caller receives a cancelled
		// result.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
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
