/*
 * Hosts a single GraphPageFragment inside a screen with a toolbar, a navigation drawer and an ad
 * banner, and decides which graph that fragment opens. The graph type, entity id and extra
 * argument come from the launching intent when it carries a type, and otherwise from this
 * activity's private preferences. onSaveInstanceState rewrites those preferences from the live
 * fragment each time state is saved. Lifecycle callbacks forward pause and resume to the ad
 * controller, keep the drawer toggle in step with configuration changes, and send an analytics
 * screen view on each resume.
 */
package ru.sollenix.gymapplib.main;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.ads.AdsController;
import ru.sollenix.gymapplib.utils.Log;
import ru.sollenix.gymapplib.utils.ShopBannerUtil;

public class GraphMainActivity extends AbstractNavigableActivity {


	private GraphPageFragment fragment;
	private AdsController adsController = null;
	private LinearLayout adsLayout;
	private Toolbar toolbar;
	private NavigationDrawerActivityLogic navigationDrawerActivityLogic;
	private Tracker mTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_graph_main);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// -1 marks each value as absent; a negative entity id or extra argument is later turned
		// into null for the fragment factory.
		int paramType = -1;
		long entityId = -1;
		int extArg = -1;
		Bundle extras = getIntent().getExtras();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (extras != null && extras.containsKey(GraphPageFragment.PARAM_TYPE)) {
			paramType = extras.getInt(GraphPageFragment.PARAM_TYPE);
			if (extras.containsKey(GraphPageFragment.ENTITY_ID)) {
				entityId = extras.getLong(GraphPageFragment.ENTITY_ID);
			} else {
				entityId = -1;
			}
            if (extras.containsKey(GraphPageFragment.EXT_ARG)) {
                extArg = extras.getInt(GraphPageFragment.EXT_ARG);
            } else {
                extArg = -1;
            }
		} else {
			// Stored values are used only when the saved type is above zero; for example a saved
			// type 2 with entity id 15 and no stored extra argument reads extArg as -1 and opens
			// newInstance(2, 15L, null).
			if (prefs.getInt(GraphPageFragment.PARAM_TYPE, -1) > 0) {
				paramType = prefs.getInt(GraphPageFragment.PARAM_TYPE, -1);
				entityId = prefs.getLong(GraphPageFragment.ENTITY_ID, -1);
				extArg = prefs.getInt(GraphPageFragment.EXT_ARG, -1);
			}
		}
		// Without a type from either source, the no-argument factory opens the measures graph with
		// no entity.
		if (paramType >=0){
			fragment = GraphPageFragment.newInstance(
					paramType
					, entityId >= 0 ? entityId : null
                    , extArg >= 0 ? extArg : null
			);
		} else {
			fragment = GraphPageFragment.newInstance();
		}

		// After recreation the fragment manager has already restored the fragment, so the one
		// built above is dropped and the restored one is kept; adding again would put a second
		// graph into the container.
		if (savedInstanceState != null && getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof GraphPageFragment) {
			fragment = (GraphPageFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		} else {
			addFragment();
		}

		DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		navigationDrawerActivityLogic = new NavigationDrawerActivityLogic(this, mDrawerLayout, toolbar);

		adsLayout = (LinearLayout) findViewById(R.id.ads_layout);

		// The pause and resume handlers below check this controller for null before forwarding to
		// it.
		adsController = ShopBannerUtil.initShopBanner(this, adsLayout);

		// Obtain the shared Tracker instance.
		AndroidApplication application = (AndroidApplication) getApplication();
		mTracker = application.getDefaultTracker();
	}

	private void addFragment() {
		getSupportFragmentManager()
				.beginTransaction()
				.add(R.id.fragment_container, fragment)
				.commit();

	}
	/**
	 * When using the ActionBarDrawerToggle, you must call it during
	 * onPostCreate() and onConfigurationChanged()...
	 */

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		navigationDrawerActivityLogic.drawerToggle().syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggls
		navigationDrawerActivityLogic.drawerToggle().onConfigurationChanged(newConfig);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (null != adsController)
			adsController.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (null != adsController)
			adsController.onResume();

		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.llGraphs);
		// The graph list layout is handed to the drawer logic again on every resume.
		navigationDrawerActivityLogic.setFocusable(linearLayout);

		//Google Analitics
		if (mTracker != null) {
			// The screen name is the runtime class's simple name with an "Image~" prefix, which
			// for this class is Image~GraphMainActivity.
			mTracker.setScreenName("Image~" + this.getClass().getSimpleName());
			mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		}


	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The current graph is written to preferences rather than only to outState, so a later
		// launch without intent extras reopens the graph last shown; a null entity id or extra
		// argument removes its key so a stale value is not read back.
		if (fragment != null) {
			SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(GraphPageFragment.PARAM_TYPE, fragment.getType());
			if (fragment.getBehaviour().getEntityId() != null) {
				editor.putLong(GraphPageFragment.ENTITY_ID, fragment.getBehaviour().getEntityId());
			} else {
				editor.remove(GraphPageFragment.ENTITY_ID);
			}
            if (fragment.getBehaviour().getExtArg() != null) {
                editor.putInt(GraphPageFragment.EXT_ARG, fragment.getBehaviour().getExtArg());
            } else {
                editor.remove(GraphPageFragment.EXT_ARG);
            }
			Log.d("GraphMainActivity.onSaveInstanceState", String.format("PARAM_TYPE: %s ENTITY_ID: %s EXT_ARG: %s",
					fragment.getType(),
					fragment.getBehaviour().getEntityId(),
					fragment.getBehaviour().getExtArg()));

			// commit writes synchronously, so the values are stored before this method returns.
			editor.commit();
		}
	}

}
