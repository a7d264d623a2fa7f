/*
 * Shows the active calculators as a list of expandable cards with a floating add button.
 * onCreateView inflates the layout, builds the adapter, makes the button open an add-calculator
 * dialog, and hooks up drag and drop so a row can be dragged only after enableDraggingForPosition
 * marks it. Scrolling up slides the button's bottom margin to 24dp and scrolling down to -224dp,
 * with isAnimatingFab blocking overlapping slides. onClick opens or closes a card, runs a resize
 * animation on it and then scrolls to it. draggingPosition is shared by enableDraggingForPosition,
 * the drag-start check and the drop handler, which resets it to -1.
 */
package ru.sollenix.guide;

import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import ru.sollenix.guide.view.CalcInfoDialogFragment;
import ru.sollenix.gymapp.R;
import ru.sollenix.gymapplib.AddCalcDialogFragment;

public class CalcMainFragment extends ListFragment {

    private static final String TAG = "gg.CalcMainFragment";

    private static final String ADD_CALC_DIALOG_FRAGMENT_TAG = "AddCalcDialogFragmentTag";
    private static final String CALC_INFO_DIALOG_FRAGMENT_TAG = "CalcInfoDialogFragmentTag";

    /**
     * Built anew on each onCreateView and also passed to every ResizeAnimation.
     */
    public CalcsListAdapter adapter;
    private DragNDropListView listView;
    /**
     * Adapter position of the single row allowed to start dragging; -1 after a drop, 0 before any
     * call, with dragging off until then.
     */
    private int draggingPosition;


    /**
     * True while a button slide runs, so the scroll handlers start no new slide.
     */
    private boolean isAnimatingFab;

    /**
     * Attaches an empty arguments bundle; no arguments are read back.
     */
    public static CalcMainFragment newInstance() {
        CalcMainFragment fragment = new CalcMainFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_calc_main, container, false);
        listView = (DragNDropListView) view.findViewById(android.R.id.list);

        // Receives this fragment along with the activity and inflater.
        this.adapter = new CalcsListAdapter(getActivity(), this, inflater);
        isAnimatingFab = false;

        final QuickReturnFrameLayout fab = (QuickReturnFrameLayout) view.findViewById(R.id.fab);
        fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.primary_orange)));

        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final AddCalcDialogFragment dialogFragment = new AddCalcDialogFragment();
                // The dialog keeps a direct reference to this fragment before it is shown.
                dialogFragment.fragment = CalcMainFragment.this;
                dialogFragment.show(getFragmentManager(), ADD_CALC_DIALOG_FRAGMENT_TAG);
            }
        });

        listView.setDragNDropAdapter(this.adapter);

        listView.setOnItemDragNDropListener(new DragNDropListView.OnItemDragNDropListener() {
            @Override
            public boolean itemShouldStartDragging(DragNDropListView parent, View view, int position) {
                // Adds the first visible position to the given position before comparing; e.g.
                // first visible 5 and position 2 match a draggingPosition of 7.
                return (listView.getFirstVisiblePosition() + position) == draggingPosition;
            }

            @Override
            public void onItemDrag(DragNDropListView parent, View view, int position, long id) {

            }

            // Returns the card's elevation to 2dp (on the view too from Lollipop), then clears the
            // row and disables dragging, so each new drag needs another enableDraggingForPosition
            // call.
            @Override
            public void onItemDrop(DragNDropListView parent, View view, int startPosition, int endPosition, long id) {
                ((CardView) view).setCardElevation(dipsToPixels(2));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    view.setElevation(dipsToPixels(2));
                }
                draggingPosition = -1;
                listView.setDraggingEnabled(false);

            }
        });
        // Dragging starts off; enableDraggingForPosition turns it on for one row.
        listView.setDraggingEnabled(false);
        listView.setOnDetectScrollListener(new DragNDropListView.OnDetectScrollListener() {
            @Override
            public void onUpScrolling() {
                Log.d(TAG, String.valueOf(((RelativeLayout.LayoutParams) fab.getLayoutParams()).bottomMargin));
                // Skips if a slide is running or the margin already equals 24dp in pixels.
                if (!isAnimatingFab && ((RelativeLayout.LayoutParams) fab.getLayoutParams()).bottomMargin != dipsToPixels(24)) {
                    final int newLeftMargin = dipsToPixels(24);
                    Animation fabAnimation = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) fab.getLayoutParams();
                            // The margin goes linearly from 0 to the target, not from the current
                            // margin; e.g. at density 2 the target is 48px and halfway gives 24px.
                            param.bottomMargin = (int) ((float) newLeftMargin
                                    * interpolatedTime);
                            fab.setLayoutParams(param);
                        }
                    };
                    // Showing takes 100 ms, hiding 500 ms.
                    fabAnimation.setDuration(100);
                    fab.startAnimation(fabAnimation);
                    // Set just after startAnimation; it still receives the start callback because
                    // the animation begins on the next drawn frame.
                    fabAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            isAnimatingFab = true;
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            isAnimatingFab = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
                Log.d(TAG, "downScrolled");
            }

            @Override
            public void onDownScrolling() {
                // Same checks as scrolling up with -224dp as the target; at density 2 that is
                // -447.5, which the int cast truncates toward zero to -447.
                if (!isAnimatingFab && ((RelativeLayout.LayoutParams) fab.getLayoutParams()).bottomMargin != dipsToPixels(-224)) {
                    final int newLeftMargin = dipsToPixels(-224);
                    Animation fabAnimation = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) fab.getLayoutParams();
                            param.bottomMargin = (int) ((float) newLeftMargin
                                    * interpolatedTime);
                            fab.setLayoutParams(param);
                        }
                    };
                    fabAnimation.setDuration(500);
                    fab.startAnimation(fabAnimation);
                    fabAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            isAnimatingFab = true;
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            isAnimatingFab = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
                Log.d(TAG, "upScrolled");
            }

            @Override
            public void onTopScrolled() {
                Log.d(TAG, "topScrolled");
            }

            @Override
            public void onBottomScrolled() {
                Log.d(TAG, "bottomScrolled");
            }
        });
        return view;
    }

    /**
     * Returns the on-screen child for a visible position, or else a new view built by the adapter;
     * e.g. first visible 10 with 4 children covers 10 to 13, so 12 maps to child 2 and 15 goes to
     * the adapter.
     */
    private View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * Scales by display density and adds 0.5 before the cast so positive values round to nearest;
     * e.g. 24dp at density 1.5 gives 36.5, then 36.
     */
    private int dipsToPixels(int dps) {
        final float scale = getResources().getDisplayMetrics().density;
        int pixels = (int) (dps * scale + 0.5f);
        return pixels;
    }

    /**
     * Takes a card view and its index in DataParser's active calculators; the view must be a
     * CardView and the calculator must already have a holder.
     */
    public void onClick(final View view, final int position) {

        final Calculator listItem = DataParser.getInstance().activeCalculators.get(position);
        // Stores the card on the holder, which toggleAnimation reads, so this must happen before
        // the animation starts.
        listItem.holder.containter = (CardView) view;
        listItem.isOpen = !listItem.isOpen;
        listItem.holder.editingContainer.setVisibility(listItem.isOpen ? View.VISIBLE : View.GONE);

        // Assumes calculator id 0 is shown with a CalcListHolder; its percent text is fetched
        // again each time it is toggled.
        if (listItem.id == 0) {
            ((CalcListHolder) listItem.holder).percentTextView.setVisibility(listItem.isOpen ? View.VISIBLE : View.GONE);
            ((CalcListHolder) listItem.holder).percentTextView.setText(
                    DataParser.getInstance().getPercentStringForMaxCalc()
            );
        }
        // Passes WRAP_CONTENT as both start and end height and asks to scroll to the row
        // afterwards.
        toggleAnimation(listItem, position, AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT, true);
    }

    public void showInfoDialog(String title, String description) {
        final CalcInfoDialogFragment dialogFragment = CalcInfoDialogFragment.newInstance(title, description);
        dialogFragment.show(getFragmentManager(), CALC_INFO_DIALOG_FRAGMENT_TAG);
    }

    /**
     * Runs a ResizeAnimation on the stored card at its current width; when it ends, resets the
     * card's layout and, if asked, scrolls to the row.
     */
    private void toggleAnimation(final Calculator listItem, final int position, int initHeight, int newHeight, final boolean goToItem) {

        ResizeAnimation resizeAnimation = new ResizeAnimation(adapter, listItem, listItem.holder.containter.getLayoutParams().width,
                initHeight, listItem.holder.containter.getLayoutParams().width,
                newHeight);
        resizeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {
            }
            @Override public void onAnimationRepeat(Animation animation) {
            }
            @Override public void onAnimationEnd(Animation animation) {
                // Posting defers the layout change until the animation-end callback has returned.
                new Handler().post(new Runnable() {
                    public void run() {
                        // New AbsListView params with the same width and WRAP_CONTENT height
                        // replace whatever the animation left, so the card fits its content.
                        listItem.holder.containter.setLayoutParams(new AbsListView.LayoutParams(listItem.holder.containter.getLayoutParams().width,
                                AbsListView.LayoutParams.WRAP_CONTENT));
                        if (goToItem) {
                            goToItem(position);
                        }
                    }
                });
            }
        });
        listItem.holder.containter.startAnimation(resizeAnimation);

    }

    /**
     * Posts to the list so the scroll runs after pending layout; if smoothScrollToPosition throws,
     * setSelection jumps there at once instead.
     */
    private void goToItem(final int position) {
        listView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    listView.smoothScrollToPosition(position);
                } catch (Exception e) {
                    listView.setSelection(position);
                }
            }
        });

    }
    /**
     * Marks the one adapter position that itemShouldStartDragging will accept and turns dragging
     * on; a drop resets both.
     */
    public void enableDraggingForPosition(int position) {
        Log.d(TAG, String.valueOf(position));
        draggingPosition = position;
        listView.setDraggingEnabled(true);
    }
}
