/*
 * Shows an exercise's images in a full-screen pager, opened with "ex_id" and the starting page
 * "cur_tab" in the intent extras. The exercise's is_striked flag picks the source. When it is
 * false, images come as byte arrays from the exercise and are decoded in place. When it is true,
 * up to four technique image URLs plus a muscle image URL are built and loaded with Glide.
 * ImageAdapter reads userPhotoMode and whichever list was filled, so both must be set before the
 * adapter is attached.
 */
package ru.sollenix.gymapplib.excercise;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import ru.sollenix.guide.view.HackyViewPager;
import ru.sollenix.gymapplib.AndroidApplication;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.main.AbstractAnimateTransitionActivity;
import ru.sollenix.gymapplib.touch.TouchImageView;

public class ExerciseImageActivity extends AbstractAnimateTransitionActivity {
    private static final String TAG = "GG.ExerciseImageA";
    /**
     * Bundle key for the pager's lock state.
     */
    private static final String ISLOCKED_ARG = "isLocked";
    private ViewPager mViewPager;
    /**
     * Chosen once in onCreate; true means the pages come from imagesAsBytes, false means from
     * urlList.
     */
    boolean userPhotoMode;
    ProgressBar progress;
    private Long ex_id;

    /**
     * Only one of these two lists is filled, the one matching userPhotoMode.
     */
    ArrayList<String> urlList = new ArrayList<String>();
    List<byte[]> imagesAsBytes = new ArrayList<byte[]>();
    private Tracker mTracker;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The lock state is saved only when the pager is a HackyViewPager.
        if (isViewPagerActive()) {
            outState.putBoolean(ISLOCKED_ARG, ((HackyViewPager) mViewPager).isLocked());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme and the full-screen layout flag are applied before super.onCreate and
        // setContentView.
        setTheme(R.style.AppTheme);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_image);

        ex_id = getIntent().getExtras().getLong("ex_id");
        // If "cur_tab" is absent, getInt returns 0 and the pager opens on the first page.
        int currentItem = getIntent().getExtras().getInt("cur_tab");

        Exercise exercise = DBHelper.getInstance(AndroidApplication.getAppContext()).READ.getExerciseById(ex_id);
        // The flag is inverted: a striked exercise switches to remote images.
        userPhotoMode = !exercise.getIs_striked();

        if (userPhotoMode) {
            imagesAsBytes = exercise.getAllTechniqueBytes();
        } else {
            getPhotosURLs(exercise);
        }

        mViewPager = (HackyViewPager) findViewById(R.id.pager_photo_fullscreen);
        progress = (ProgressBar) findViewById(R.id.loading_photo_fullscreen);
        ImageAdapter adapter = new ImageAdapter(this, exercise);
        mViewPager.setAdapter(adapter);
        // Called after setAdapter so the pager has a page count; ViewPager clamps an index past
        // the end to the last page.
        mViewPager.setCurrentItem(currentItem);

        AndroidApplication application = (AndroidApplication) getApplication();
        mTracker = application.getDefaultTracker();

        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExerciseImageActivity.this.finish();
            }
        });
    }

    private boolean isViewPagerActive() {
        return (mViewPager != null && mViewPager instanceof HackyViewPager);
    }

    /**
     * Fills urlList in a fixed order, technique 1 to 4 and then the muscle image, so page index
     * follows that order. A technique value is skipped if it is null, empty or "0". Example:
     * technique_1 "12", technique_2 "0", the others null and primary muscle id 5 give two pages,
     * origs/12.jpg then muscles/5.png.
     */
    private void getPhotosURLs(Exercise exercise) {
        if (exercise.getTechnique_1() != null && !exercise.getTechnique_1().isEmpty() && !exercise.getTechnique_1().equals("0")) {
            urlList.add("http://images.example/img/origs/" + exercise.getTechnique_1() + ".jpg");
        }
        if (exercise.getTechnique_2() != null && !exercise.getTechnique_2().isEmpty() && !exercise.getTechnique_2().equals("0"))
            urlList.add("http://images.example/img/origs/" + exercise.getTechnique_2() + ".jpg");
        if (exercise.getTechnique_3() != null && !exercise.getTechnique_3().isEmpty() && !exercise.getTechnique_3().equals("0"))
            urlList.add("http://images.example/img/origs/" + exercise.getTechnique_3() + ".jpg");
        if (exercise.getTechnique_4() != null && !exercise.getTechnique_4().isEmpty() && !exercise.getTechnique_4().equals("0"))
            urlList.add("http://images.example/img/origs/" + exercise.getTechnique_4() + ".jpg");
        // add muscle photo
        if (exercise.getPrimary_muscle() != null)
            urlList.add("http://images.example/img/site/muscles/" + exercise.getPrimary_muscle().getId() + ".png");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // analytics
        if (mTracker != null) {
            mTracker.setScreenName("Image~" + this.getClass().getSimpleName());
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    private class ImageAdapter extends PagerAdapter {
        Context context;
        Exercise exercise;

        ImageAdapter(Context context, Exercise exercise) {
            this.context = context;
            this.exercise = exercise;
        }

        @Override
        public int getCount() {
            // Page count comes from the list that userPhotoMode selects.
            return userPhotoMode ? imagesAsBytes.size() : urlList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its own image view, so the view and the key always match.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Every page gets a new zoomable image view, even when the pager re-creates a page it
            // had before.
            final TouchImageView imageView = new TouchImageView(context);
            imageView.setVisibility(View.GONE);

            if (userPhotoMode) {
                // Decodes on the calling thread, and position indexes imagesAsBytes directly.
                ByteArrayInputStream imageStream = new ByteArrayInputStream(imagesAsBytes.get(position));
                Bitmap theImage = BitmapFactory.decodeStream(imageStream);
                imageView.setImageBitmap(theImage);
                imageView.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);

            } else {
                // One progress bar serves all pages, so the first remote load to finish or fail
                // hides it for every page.
                progress.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.VISIBLE);
                // The target only places the bitmap; hiding progress is left to the listener
                // below.
                SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        imageView.setImageBitmap(resource);
                    }
                };
                RequestOptions requestOptions = new RequestOptions().fitCenter();
                // Both listener callbacks return false, so Glide still passes the result on to the
                // target.
                Glide.with(context).asBitmap().load(urlList.get(position)).
                        apply(requestOptions).
                        listener(new RequestListener<Bitmap>() {

                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Bitmap> target, boolean b) {
                                // On failure the progress bar is hidden and the page stays empty.
                                progress.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap bitmap, Object o, Target<Bitmap> target, DataSource dataSource, boolean b) {
                                progress.setVisibility(View.GONE);
                                return false;
                            }
                        }).into(target);
            }

            // The view is added to the container before being returned as the page key.
            container.addView(imageView, 0);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key object is the view itself, so the cast removes exactly the view added in
            // instantiateItem.
            container.removeView((ImageView) object);
        }
    }
}
