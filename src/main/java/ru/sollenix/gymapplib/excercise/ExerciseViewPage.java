/*
 * Shows one exercise, loaded from the database by the "ex_id" argument, as a page with tabbed
 * technique photos, a muscle image, a mechanics line, secondary muscles and an HTML description.
 * onCreateView fills three maps keyed by tab tag (view, image URL, placeholder), and the
 * tab-change listener reads them to load each image when its tab is chosen, either with Glide from
 * a URL or by decoding the exercise's stored bytes. The getIs_striked flag picks between the
 * stored-bytes mode and the remote-URL mode, and also controls whether the video button shows. The
 * left and right arrows forward to an IPrevNextListener set by the pager adapter, and
 * onDestroyView clears the five photo views.
 */
package ru.sollenix.gymapplib.excercise;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.AppCompatDrawableManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.analytics.HitBuilders;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.ads.AdsController;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.db.entity.Muscle;
import ru.sollenix.gymapplib.utils.Log;

public class ExerciseViewPage extends Fragment {
    private static final String TAG = "GG.ExerciseViewPageF";
    private ImageView photo_1;
    private ImageView photo_2;
    private ImageView photo_3;
    private ImageView photo_4;
    private ImageView photo_muscles;
    private TabHost tabs;
    /**
     * True when the exercise's getIs_striked flag is false; then images come from the exercise's
     * stored technique bytes and the video button is hidden, otherwise images are fetched from
     * URLs built from the technique codes.
     */
    private boolean userPhotoMode;
    /**
     * Image view for each tab, keyed by the tab's tag string "0" to "4"; only tabs that are
     * actually added get an entry.
     */
    private HashMap<String, ImageView> imageViews = new HashMap<>();
    /**
     * Placeholder resource per tab tag; a key here sends the tab listener down the loadImage path
     * with a placeholder, while tags without one go through plain Glide loading or byte decoding.
     */
    private HashMap<String, Integer> placeholderDrawables = new HashMap<>();
    /**
     * Remote image address per tab tag, filled for remote technique photos and for the muscle
     * image.
     */
    private HashMap<String, String> imageUrls = new HashMap<>();
    /**
     * Matches an http or https scheme, a host, and a non-empty first path segment that holds no
     * slash or question mark; find() lets the match sit anywhere in the video string.
     */
    private static final Pattern urlPattern = Pattern.compile("(https?://)([^/]+)/([^/\\?]+)");
    private Exercise exercise;
    /**
     * Screen width in pixels, read in onCreateView before setParametersToPhoto uses it to size the
     * photos.
     */
    private int displayWidth;
    private IPrevNextListener navigateListener;

    /**
     * Opens ExerciseImageActivity for the same exercise; cur_tab is the tab's position among added
     * tabs, which differs from its tag when earlier photos were skipped, e.g. position 0 is tag
     * "1" when only technique 2 exists.
     */
    private View.OnClickListener clickImageListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent myIntent = new Intent(getActivity(), ExerciseImageActivity.class);
            myIntent.putExtra("ex_id", getArguments().getLong("ex_id"));
            myIntent.putExtra("cur_tab", tabs.getCurrentTab());
            getActivity().startActivity(myIntent);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_page_exercise_view, container, false);
        DBHelper dbHelper = DBHelper.getInstance(getActivity());
        // The key must match the one written by newInstance; getLong returns 0 when it is absent.
        Long ex_id = getArguments().getLong("ex_id");
        exercise = dbHelper.READ.getExerciseById(ex_id);
        // With no exercise row for the id, only the arrows and the delayed tab re-selection below
        // are set up, and the page stays unfilled.
        if (exercise != null) {
            userPhotoMode = !exercise.getIs_striked();
            displayWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
            //get photos
            List<ImageView> imageViewList = new ArrayList<>();
            photo_1 = ((ImageView) rootView.findViewById(R.id.photo_1));
            photo_2 = ((ImageView) rootView.findViewById(R.id.photo_2));
            photo_3 = ((ImageView) rootView.findViewById(R.id.photo_3));
            photo_4 = ((ImageView) rootView.findViewById(R.id.photo_4));
            photo_muscles = ((ImageView) rootView.findViewById(R.id.photo_muscles));
            // Order matters: index i in this list is the view for tab i, matching the order of
            // tabSpecList below.
            imageViewList.add(photo_1);
            imageViewList.add(photo_2);
            imageViewList.add(photo_3);
            imageViewList.add(photo_4);
            imageViewList.add(photo_muscles);
            TextView exName = (TextView) rootView.findViewById(R.id.exercise_name);
            exName.setText(exercise.getName());
            // Runs after displayWidth is set, since each photo's height is derived from it.
            setParametersToPhoto(photo_1);
            setParametersToPhoto(photo_2);
            setParametersToPhoto(photo_3);
            setParametersToPhoto(photo_4);
            setParametersToPhoto(photo_muscles);
            // Relies on userPhotoMode having been assigned above.
            setupYouTube(rootView);
            //set tabs
            tabs = ((TabHost) rootView.findViewById(R.id.tabHost));
            // setup() is required before tabs are added to a TabHost obtained through
            // findViewById.
            tabs.setup();
            // Five specs tagged "0" to "4"; the tags double as keys into the three maps, and only
            // specs passed to addTab below become visible.
            List<TabHost.TabSpec> tabSpecList = new ArrayList<>();
            TabHost.TabSpec spec1 = tabs.newTabSpec("0");
            spec1.setContent(R.id.tab1);
            tabSpecList.add(spec1);
            TabHost.TabSpec spec2 = tabs.newTabSpec("1");
            spec2.setContent(R.id.tab2);
            tabSpecList.add(spec2);
            TabHost.TabSpec spec31 = tabs.newTabSpec("2");
            spec31.setContent(R.id.tab3);
            tabSpecList.add(spec31);
            TabHost.TabSpec spec41 = tabs.newTabSpec("3");
            spec41.setContent(R.id.tab4);
            tabSpecList.add(spec41);
            TabHost.TabSpec spec51 = tabs.newTabSpec("4");
            spec51.setContent(R.id.tab5);
            tabSpecList.add(spec51);
            tabs.setCurrentTab(0);
            // short tab titles when there are more than two technique photos
            if ((exercise.getTechnique_3() != null && !exercise.getTechnique_3().isEmpty() && !exercise.getTechnique_3().equals("0")) || (exercise.getTechnique_4() != null && !exercise.getTechnique_4().isEmpty() && !exercise.getTechnique_4().equals("0"))) {
                spec1.setIndicator(getTabIndicator(tabs.getContext(), R.string.photo_1_short));
                spec2.setIndicator(getTabIndicator(tabs.getContext(), R.string.photo_2_short));
                spec31.setIndicator(getTabIndicator(tabs.getContext(), R.string.photo_3_short));
                spec41.setIndicator(getTabIndicator(tabs.getContext(), R.string.photo_4_short));
                spec51.setIndicator(getTabIndicator(tabs.getContext(), R.string.m));
            } else {
                spec1.setIndicator(getTabIndicator(tabs.getContext(), R.string.photo_1));
                spec2.setIndicator(getTabIndicator(tabs.getContext(), R.string.photo_2));
                spec31.setIndicator(getTabIndicator(tabs.getContext(), R.string.photo_3));
                spec41.setIndicator(getTabIndicator(tabs.getContext(), R.string.photo_4));
                spec51.setIndicator(getTabIndicator(tabs.getContext(), R.string.muscles));
            }
            // In stored-bytes mode the titles set above can be overridden: short titles then
            // follow the byte count (more than two) rather than the technique 3 and 4 codes.
            if (userPhotoMode) {
                List<byte[]> techBytes = exercise.getAllTechniqueBytes();
                // No stored photos: a single tab shows the default training drawable, its click
                // listener is removed so it cannot open the image screen, and that drawable is
                // registered as its placeholder.
                if (techBytes.size() == 0) {
                    tabs.addTab(spec1);
                    Drawable drawable = AppCompatDrawableManager.get().getDrawable(getActivity(), R.drawable.ic_default_training);
                    imageViewList.get(0).setImageDrawable(drawable);
                    imageViewList.get(0).setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageViewList.get(0).setOnClickListener(null);
                    imageViews.put("0", imageViewList.get(0));
                    placeholderDrawables.put("0", R.drawable.ic_default_training);
                    // The muscle tab then reuses spec2 (tag "1") and the second view, retitled as
                    // muscles; its image loads from the URL only when the tab is selected.
                    if (exercise.getPrimary_muscle() != null) {
                        spec2.setIndicator(getTabIndicator(tabs.getContext(), R.string.muscles));
                        tabs.addTab(spec2);
                        String urlAddress = "http://media.example/img/site/muscles/" + exercise.getPrimary_muscle().getId() + ".png";
                        imageViews.put("1", imageViewList.get(1));
                        imageUrls.put("1", urlAddress);
                        TextView primary_muscles = ((TextView) rootView.findViewById(R.id.primary_muscles));
                        primary_muscles.setText(exercise.getPrimary_muscle().getName());
                    }
                } else {
                    // Counts the photo tabs added, so the muscle tab takes the next free spec and
                    // view.
                    int tabsCounter = 0;
                    if(techBytes.size()>2){
                       spec1.setIndicator(getTabIndicator(tabs.getContext(), R.string.photo_1_short));
                        spec2.setIndicator(getTabIndicator(tabs.getContext(), R.string.photo_2_short));
                        spec31.setIndicator(getTabIndicator(tabs.getContext(), R.string.photo_3_short));
                        spec41.setIndicator(getTabIndicator(tabs.getContext(), R.string.photo_4_short));
                    }
                    // Tab i gets spec i and view i; e.g. two stored photos use tags "0" and "1"
                    // and leave the muscle tab at tag "2".
                    for (int i = 0; i < techBytes.size(); i++) {
                        tabs.addTab(tabSpecList.get(i));
                        tabsCounter++;
                        // Decoded now so the first tab shows at once; the tab listener decodes
                        // again from the same bytes when a tab is reselected, since these tags
                        // have no placeholder entry.
                        Bitmap theImage = BitmapFactory.decodeStream(new ByteArrayInputStream(techBytes.get(i)));
                        imageViewList.get(i).setImageBitmap(theImage);
                        imageViewList.get(i).setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imageViews.put(String.valueOf(i), imageViewList.get(i));
                    }
                    if (exercise.getPrimary_muscle() != null) {
                        int musclesRes;
                        // With three or more photos, the muscle tab gets the short title as well.
                        if (techBytes.size() > 2) musclesRes = R.string.m;
                        else musclesRes = R.string.muscles;
                        tabSpecList.get(tabsCounter).setIndicator(getTabIndicator(tabs.getContext(), musclesRes));
                        tabs.addTab(tabSpecList.get(tabsCounter));
                        String urlAddress = "http://media.example/img/site/muscles/" + exercise.getPrimary_muscle().getId() + ".png";
                        // The key techBytes.size() equals tabsCounter here, so the URL and the
                        // view share the muscle tab's tag; with two photos that is tag "2" on the
                        // third view.
                        imageViews.put(String.valueOf(techBytes.size()), imageViewList.get(tabsCounter));
                        imageUrls.put(String.valueOf(techBytes.size()), urlAddress);
                        TextView primary_muscles = ((TextView) rootView.findViewById(R.id.primary_muscles));
                        primary_muscles.setText(exercise.getPrimary_muscle().getName());
                    }
                }
            } else {
                // Remote mode: a technique code counts only when it is non-null, non-empty and not
                // "0"; technique n always goes to spec n and view n, so each tag keeps its slot
                // even when earlier ones are skipped.
                if (exercise.getTechnique_1() != null && !exercise.getTechnique_1().isEmpty() && !exercise.getTechnique_1().equals("0")) {
                    tabs.addTab(spec1);
                    String iconName = "drawable/i" + exercise.getTechnique_1();
                    // The placeholder is the bundled drawable named "i" plus the code;
                    // getIdentifier yields 0 when no such drawable exists.
                    int placeholder = getActivity().getResources().getIdentifier(iconName, "drawable", getActivity().getPackageName());
                    String urlAddress = "http://photos.example/img/thumbs/origs/" + exercise.getTechnique_1() + "/0x500x90.jpg";
                    imageViews.put("0", photo_1);
                    imageUrls.put("0", urlAddress);
                    placeholderDrawables.put("0", placeholder);
                    // Only technique 1 is loaded right away; the other technique tabs wait for the
                    // tab listener.
                    loadImage(imageUrls.get("0"), imageViews.get("0"), placeholderDrawables.get("0"));
                }
                if (exercise.getTechnique_2() != null && !exercise.getTechnique_2().isEmpty() && !exercise.getTechnique_2().equals("0")) {
                    tabs.addTab(spec2);
                    String iconName = "drawable/i" + exercise.getTechnique_2();
                    int placeholder = getActivity().getResources().getIdentifier(iconName, "drawable", getActivity().getPackageName());
                    String urlAddress = "http://photos.example/img/thumbs/origs/" + exercise.getTechnique_2() + "/0x500x90.jpg";
                    imageViews.put("1", photo_2);
                    imageUrls.put("1", urlAddress);
                    placeholderDrawables.put("1", placeholder);
                }
                if (exercise.getTechnique_3() != null && !exercise.getTechnique_3().isEmpty() && !exercise.getTechnique_3().equals("0")) {
                    tabs.addTab(spec31);
                    String iconName = "drawable/i" + exercise.getTechnique_3();
                    int placeholder = getActivity().getResources().getIdentifier(iconName, "drawable", getActivity().getPackageName());
                    String urlAddress = "http://photos.example/img/thumbs/origs/" + exercise.getTechnique_3() + "/0x500x90.jpg";
                    imageViews.put("2", photo_3);
                    imageUrls.put("2", urlAddress);
                    placeholderDrawables.put("2", placeholder);
                }
                if (exercise.getTechnique_4() != null && !exercise.getTechnique_4().isEmpty() && !exercise.getTechnique_4().equals("0")) {
                    tabs.addTab(spec41);
                    String iconName = "drawable/i" + exercise.getTechnique_4();
                    int placeholder = getActivity().getResources().getIdentifier(iconName, "drawable", getActivity().getPackageName());
                    String urlAddress = "http://photos.example/img/thumbs/origs/" + exercise.getTechnique_4() + "/0x500x90.jpg";
                    imageViews.put("3", photo_4);
                    imageUrls.put("3", urlAddress);
                    placeholderDrawables.put("3", placeholder);
                }
                // The muscle tab always uses tag "4" and gets no placeholder, so the listener
                // loads it with plain Glide.
                if (exercise.getPrimary_muscle() != null) {
                    tabs.addTab(spec51);
                    String urlAddress = "http://media.example/img/site/muscles/" + exercise.getPrimary_muscle().getId() + ".png";
                    imageViews.put("4", photo_muscles);
                    imageUrls.put("4", urlAddress);
                    TextView primary_muscles = ((TextView) rootView.findViewById(R.id.primary_muscles));
                    primary_muscles.setText(exercise.getPrimary_muscle().getName());
                }
                // setTabListener is attached only after all tabs are added, so no change event
                // loads the first tab; tag "0" was already loaded above, and any other first tab
                // is loaded here.
                String firstTag = tabs.getCurrentTabTag();
                if (firstTag != null && !firstTag.equals("0")) {
                    // A technique tab loads with its placeholder; the muscle tab, which has none,
                    // loads without one.
                    if (placeholderDrawables.containsKey(firstTag))
                        loadImage(imageUrls.get(firstTag), imageViews.get(firstTag), placeholderDrawables.get(firstTag));
                    else
                        Glide.with(AndroidApplication.getAppContext()).load(imageUrls.get(firstTag)).apply(new RequestOptions().dontTransform()).into(imageViews.get(firstTag));
                }
            }

            //get exercise type
            TextView exercise_type = ((TextView) rootView.findViewById(R.id.exercise_type));
            exercise_type.setText(exercise.getMechanics());
            //get secondary muscles
            if (exercise.getSecondary_muscles() != null && !exercise.getSecondary_muscles().isEmpty()) {
                TextView secondary_muscles = (TextView) rootView.findViewById(R.id.secondary_muscles);
                // Only reached for a non-empty list, which toString needs in order to trim its
                // trailing separator.
                secondary_muscles.setText(toString(exercise.getSecondary_muscles()));
            }

            //get description
            WebView description = ((WebView) rootView.findViewById(R.id.technique));
            // The page margin stays 0 only when a description exists and getIs_striked is true;
            // the other two cases use 20.
            String webViewText, webMargin = "0", mime = "text/html", encoding = "utf-8", descriptionText;
            // With the flag set, the description is inserted as is; otherwise its newlines become
            // </br> tags so the line breaks show in the HTML.
            if (exercise.getDescription() != null && exercise.getIs_striked()) {
                descriptionText = exercise.getDescription();
            } else if (exercise.getDescription() != null && !exercise.getIs_striked()) {
                descriptionText = exercise.getDescription().replace("\n", "</br>");
                webMargin = "20";
            } else {
                descriptionText = getResources().getString(R.string.no_description);
                webMargin = "20";
            }
            // The text goes into a fixed HTML shell with grey text on white and the chosen left
            // margin.
            webViewText = "<html><head><style type=\"text/css\">body{color: #595959; background-color: #FFF;}</style></head><body style=\"margin-left: " + webMargin + "\">" + descriptionText + "</body></html>";
            description.getSettings().setJavaScriptEnabled(true);
            description.loadDataWithBaseURL(null, webViewText, mime, encoding, null);
            // A failure here is only logged, and the tabs are then left without their
            // load-on-select listener.
            try {
                setTabListener();
            } catch (Exception e) {
                Log.e("Error with tabs", e.getMessage(), e);
            }
        }
        // One second after creation, re-selects whichever tab of the activity's TabLayout is
        // selected; this runs even when no exercise was found, and any exception, such as the
        // fragment no longer having an activity, is only logged.
        new Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        try {
                            TabLayout extabs = (TabLayout) (getActivity().findViewById(R.id.tabs));
                            extabs.getTabAt(extabs.getSelectedTabPosition()).select();
                        } catch (Exception e) {
                            Log.e("Toggle excetpion", e.getMessage(), e);
                        }
                    }
                },
                1000);

        // Navigation:

        ImageButton arrowLeft = (ImageButton) rootView.findViewById(R.id.arrowLeft);
        // Arrow clicks do nothing until setNavigateListener has been called, which
        // ExerciseViewPagerAdapter.getItem does for each page it creates.
        arrowLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(navigateListener != null){
                    navigateListener.prevOnClick();
                }
            }
        });

        ImageButton arrowRight = (ImageButton) rootView.findViewById(R.id.arrowRight);
        arrowRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(navigateListener != null){
                    navigateListener.nextOnClick();
                }
            }
        });

        return rootView;
    }

    /**
     * Builds a tab header by inflating exercise_tab_view without a parent and setting its text
     * from the title resource.
     */
    private View getTabIndicator(Context context, int title) {
        View view = LayoutInflater.from(context).inflate(R.layout.exercise_tab_view, null);
        TextView tv = (TextView) view.findViewById(R.id.textView);
        tv.setText(title);
        return view;
    }

    /**
     * The button is hidden in stored-bytes mode; otherwise a click records a statistic with the
     * video string, then pro users get the video when isVideoValid passes or a not-found toast,
     * and other users go through AdsController's full-screen ad path.
     */
    private void setupYouTube(View rootView) {
        ImageView youTube = ((ImageView) rootView.findViewById(R.id.youtubeButton));
        if (userPhotoMode) youTube.setVisibility(View.GONE);
        else {
            youTube.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AndroidApplication.getInstance().sendStatistic("user_actions", "video_click", exercise.getVideo());
                    if (AndroidApplication.getInstance().isProVersion()) {
                        if(isVideoValid())
                            AdsController.getAdsController(getActivity(), Uri.parse(exercise.getVideo())).showVideo();
                        else{
                            Toast.makeText(getActivity(), getResources().getString(R.string.video_not_found), Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        AdsController.getAdsController(getActivity(), Uri.parse(exercise.getVideo())).showFullScreenAds();
                    }
                }
            });
        }
    }

    /**
     * True when the video string contains a scheme, a host and a non-empty first path segment as
     * urlPattern requires; a string with only a host and a trailing slash fails.
     */
    private boolean isVideoValid() {
        Matcher urlMatcher = urlPattern.matcher(exercise.getVideo());
        return urlMatcher.find();
    }

    /**
     * Sets the height to three quarters of the screen width, e.g. 1080 px wide gives 810 px, and
     * attaches the image-screen click listener.
     */
    private void setParametersToPhoto(ImageView photo) {
        photo.getLayoutParams().height = displayWidth * 3 / 4;
        photo.setOnClickListener(clickImageListener);
    }

    /**
     * Binds Glide to this fragment, so the request follows the fragment's lifecycle; dontTransform
     * leaves the image untransformed, and exceptions from the call are logged rather than thrown.
     */
    private void loadImage(String imageUrl, ImageView imageView, Integer imageResourse) {
        try {
            RequestOptions requestOptions = new RequestOptions().placeholder(imageResourse).dontTransform();
            Glide
                    .with(this)
                    .load(imageUrl)
                    .apply(requestOptions)
                    .into(imageView);
        } catch (Exception e) {
            Log.e("IMAGE_LOAD_ERROR", e.getMessage(), e);
        }
    }

    /**
     * Loads a tab's image when that tab is selected, choosing the source from the maps filled in
     * onCreateView.
     */
    private void setTabListener() {
        tabs.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tag) {
                // Tags with a placeholder, which are the remote technique photos and the
                // default-drawable tab, go through loadImage.
                if (placeholderDrawables.containsKey(tag))
                    loadImage(imageUrls.get(tag), imageViews.get(tag), placeholderDrawables.get(tag));
                else {
                    // Stored-bytes mode: a tag below the byte count is a photo and is decoded
                    // again; any other tag is the muscle tab and is fetched from its URL.
                    if (userPhotoMode) {
                        List<byte[]> techBytes = exercise.getAllTechniqueBytes();
                        Log.w("ExerciseViewPAge", "tag = "+tag+" imageUrls.size = " + imageUrls.size() + " imageViews.size = " + imageViews.size() + " techBytes.size = " + techBytes.size());
                        // Tags run from "0" to "4", so parsing the tag gives the photo index.
                        if (techBytes.size() > Integer.valueOf(tag)) {
                            ByteArrayInputStream imageStream = new ByteArrayInputStream(techBytes.get(Integer.valueOf(tag)));
                            Bitmap theImage = BitmapFactory.decodeStream(imageStream);
                            imageViews.get(tag).setImageBitmap(theImage);
                        } else {
                            Log.w("ExerciseViewPAge", "display " + imageUrls.get(tag) + " into " + imageViews.get(tag));
                            RequestOptions requestOptions = new RequestOptions().dontTransform();
                            Glide.with(AndroidApplication.getAppContext()).load(imageUrls.get(tag)).apply(requestOptions).into(imageViews.get(tag));
                        }
                    } else {
                        // In remote mode a tag without a placeholder is the muscle tab "4", loaded
                        // with the application context.
                        RequestOptions requestOptions = new RequestOptions().dontTransform();
                        Glide.with(AndroidApplication.getAppContext()).load(imageUrls.get(tag)).apply(requestOptions).into(imageViews.get(tag));
                    }
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Joins the muscle names with ", " and cuts the final separator, e.g. Biceps and Deltoid give
     * "Biceps, Deltoid"; the list must be non-empty.
     */
    private String toString(List<Muscle> secondary_muscles) {
        String result = "";
        for (Muscle m : secondary_muscles) {
            result += m.getName() + ", ";
        }
        return result.substring(0, result.length() - 2);
    }

    /**
     * The fragment is being destroyed.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        Log.d("LOG_TAG", "super.onDestroy()");
        super.onDestroy();
    }

    /**
     * The fragment's UI is being destroyed; release the photo images.
     */
    @Override
    public void onDestroyView() {
        // Clears the five photo views so they no longer hold decoded bitmaps or Glide drawables;
        // each one is null-checked because the views are only looked up when the exercise loaded.
        Log.d(TAG, "onDestroyView");
        Log.d("LOG_TAG", "super.onDestroyView()");
        if(photo_1!=null) photo_1.setImageDrawable(null);
        if(photo_2!=null) photo_2.setImageDrawable(null);
        if(photo_3!=null) photo_3.setImageDrawable(null);
        if(photo_4!=null) photo_4.setImageDrawable(null);
        if(photo_muscles!=null) photo_muscles.setImageDrawable(null);
        super.onDestroyView();

    }

    /**
     * Stores the exercise id under "ex_id", the key that onCreateView and the image click listener
     * read back.
     */
    public static ExerciseViewPage newInstance(Long ex_id) {
        ExerciseViewPage hPage = new ExerciseViewPage();
        Bundle args = new Bundle();
        args.putLong("ex_id", ex_id);
        hPage.setArguments(args);
        return hPage;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Sends the view_exercise analytics event only when the page becomes visible while resumed
        // and its exercise has loaded; the label is the master id or the text "null".
        if (isVisibleToUser && isResumed() && exercise != null) {
            // Log view event here
            AndroidApplication.getInstance().getDefaultTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("user_actions")
                    .setAction("view_exercise")
                    .setLabel(String.valueOf(exercise.getMasterId() != null ? exercise.getMasterId() : "null"))
                    .setValue(1)
                    .build());
        }
    }

    /**
     * Called by ExerciseViewPagerAdapter.getItem so that arrow clicks reach the adapter.
     */
    public void setNavigateListener(IPrevNextListener listener) {
       this.navigateListener = listener;
    }
}
