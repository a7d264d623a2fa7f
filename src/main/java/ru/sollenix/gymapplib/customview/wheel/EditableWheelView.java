/*
 * Wraps a WheelView with an EditText laid over its center, so a tapped item can be replaced by a
 * typed number. A tap on the wheel shows the field, fills it from the adapter when that adapter
 * implements AbstractTextEditableAdapter, raises the soft keyboard and subscribes to wheel
 * scrolling. The edit ends on Enter, loss of focus, a scroll, getCurrentItem or lockInput. Ending
 * it parses the text, lets the adapter insert it and moves the wheel to the returned index. The
 * inEdit flag links the two phases, and most other public methods simply forward to the wheel.
 */
package ru.sollenix.gymapplib.customview.wheel;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelClickedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.WheelViewAdapter;

import ru.sollenix.gymapplib.R;

public class EditableWheelView extends RelativeLayout implements OnWheelClickedListener, OnWheelScrollListener {

    private WheelView wheelView = null;
    private EditText editText = null;
    /**
     * True from the tap that opens the field until finishEditing runs; finishEditing does nothing
     * while it is false.
     */
    private boolean inEdit = false;
    /**
     * While set, taps on the wheel no longer open the field; lockInput sets it and unlockInput
     * clears it.
     */
    private boolean inputLocked = false;

    public EditableWheelView(Context context) {
        super(context);
        initialize();
    }

    public EditableWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public EditableWheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * Adds the wheel first and the edit field second. The field starts hidden, spans the full
     * width at the center, and is brought to front so it draws over the wheel when shown.
     */
    protected void initialize() {

        wheelView = new WheelView(getContext());
        ViewGroup.LayoutParams lpWheel = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        wheelView.setLayoutParams(lpWheel);
        // This view handles wheel taps itself, and a tap is what starts an edit.
        wheelView.addClickingListener(this);
        addView(wheelView);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // Fills the editText field through the lazy getter before its layout and listeners are
        // set.
        getEditText();
        editText.setLayoutParams(lp);
        editText.setVisibility(GONE);
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the field commits what was typed, the same as pressing Enter.
                if(!hasFocus) {
                    finishEditing();
                }
            }
        });
        addView(editText);
        EditableWheelView.this.bringChildToFront(editText);

    }

    /**
     * Get editText view
     *
     * @return the editText
     */
    public EditText getEditText() {

        // Once created, the same instance is returned every time, so initialize and outside
        // callers share one field.
        if(editText != null) {
            return editText;
        }
        editText = new EditText(getContext());
        editText.setGravity(Gravity.CENTER);
        editText.setTextSize(24);
        editText.setTextColor(getResources().getColor(R.color.wheelview_edittext_text));
        editText.setLines(1);
        editText.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        // The keyboard offers only digits; finishEditing also drops any text that does not parse
        // as an int.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setBackgroundResource(R.drawable.wheelview_edittext_background);
        editText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean done = false;
                // Only the key-down of Enter is consumed, and it commits the edit. Every other
                // key, and Enter's key-up, returns false and is passed on.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            finishEditing();
                            done = true;
                            break;
                    }
                }
                return done;

            }
        });
        return editText;
    }

    /**
     * Set the the specified scrolling interpolator
     *
     * @param interpolator the interpolator
     */
    public void setInterpolator(Interpolator interpolator) {
        wheelView.setInterpolator(interpolator);
    }

    /**
     * Gets count of visible items
     *
     * @return the count of visible items
     */
    public int getVisibleItems() {
        return wheelView.getVisibleItems();
    }

    /**
     * Sets the number of visible items
     *
     * @param visibleItems the number of visible items
     */
    public void setVisibleItems(int visibleItems) {
        wheelView.setVisibleItems(visibleItems);
    }

    /**
     * Gets view adapter
     *
     * @return the view adapter
     */
    public WheelViewAdapter getViewAdapter() {
        return wheelView.getViewAdapter();
    }

    /**
     * Sets view adapter and redraws the view.
     *
     * @param viewAdapter the view adapter
     */
    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        wheelView.setViewAdapter(viewAdapter);
        invalidate();

    }

    /**
     * Adds wheel changing listener
     *
     * @param listener the listener
     */
    public void addChangingListener(OnWheelChangedListener listener) {
        wheelView.addChangingListener(listener);
    }

    /**
     * Removes wheel changing listener
     *
     * @param listener the listener
     */
    public void removeChangingListener(OnWheelChangedListener listener) {
        wheelView.removeChangingListener(listener);
    }

    /**
     * Adds wheel scrolling listener
     *
     * @param listener the listener
     */
    public void addScrollingListener(OnWheelScrollListener listener) {
        wheelView.addScrollingListener(listener);
    }

    /**
     * Removes wheel scrolling listener
     *
     * @param listener the listener
     */
    public void removeScrollingListener(OnWheelScrollListener listener) {
        wheelView.removeScrollingListener(listener);
    }

    /**
     * Adds onClicking listener
     *
     * @param listener the listener
     */
    public void addClickingListener(OnWheelClickedListener listener) {
        wheelView.addClickingListener(listener);
    }

    /**
     * Removes onClicking listener
     *
     * @param listener the listener
     */
    public void removeClickingListener(OnWheelClickedListener listener) {
        wheelView.removeClickingListener(listener);
    }

    public int getCurrentItem() {
        // Commits a pending edit first, without animation, so the returned index reflects a value
        // still being typed.
        finishEditing(true);
        return wheelView.getCurrentItem();
    }

    public void setCurrentItem(int index, boolean animated) {
        wheelView.setCurrentItem(index, animated);
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
        invalidate();
    }

    public boolean isCyclic() {
        return wheelView.isCyclic();
    }

    public void setCyclic(boolean isCyclic) {
        wheelView.setCyclic(isCyclic);
        invalidate();
    }

    /**
     * Invalidates wheel
     *
     * @param clearCaches if true then cached views will be clear
     */
    public void invalidateWheel(boolean clearCaches) {
        wheelView.invalidateWheel(clearCaches);
    }

    /**
     * Scroll the wheel
     *
     * @param itemsToScroll items to scroll
     * @param time          scrolling duration
     */
    public void scroll(int itemsToScroll, int time) {
        wheelView.scroll(itemsToScroll, time);
    }

    /**
     * Stops scrolling
     */
    public void stopScrolling() {
        wheelView.stopScrolling();
    }

    public void finishEditing() {
        finishEditing(false);
    }

    public void finishEditing(boolean forced) {

        // Acts only while an edit is open, so calls from Enter, the focus listener and scrolling
        // can overlap without harm.
        if(this.inEdit) {
            // Cleared before the field is hidden, so a nested call, such as the focus listener
            // firing as the field goes away, returns at once.
            this.inEdit = false;
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.editText.getWindowToken(), 0);
            editText.setVisibility(GONE);
            // Scrolling stops ending edits once this one is done; onItemClicked adds the listener
            // again on the next tap.
            wheelView.removeScrollingListener(this);
            WheelViewAdapter adapter = wheelView.getViewAdapter();
            if(adapter instanceof AbstractTextEditableAdapter) {
                String strValue = editText.getText().toString();
                // Empty text leaves the wheel where it was.
                if(strValue != null && !strValue.isEmpty()) {
                    // Any exception in this block, including text that does not parse as an int
                    // (such as a number past int range), drops the edit and leaves the wheel
                    // unchanged.
                    try {
                        // only numeric input is accepted
                        Integer.parseInt(strValue);
                        AbstractTextEditableAdapter editableAdapter = (AbstractTextEditableAdapter) adapter;
                        // The adapter stores the typed text and returns the index the wheel moves
                        // to.
                        int newIndex = editableAdapter.addItemAfterEdit(strValue);
                        // The move is animated only when the edit ends normally; forced ends from
                        // getCurrentItem and lockInput jump straight to the index.
                        wheelView.setCurrentItem(newIndex, !forced);
                    } catch (Throwable t) {
                    }
                }

            }

            this.inEdit = false;
        }

    }

    @Override
    public void onItemClicked(WheelView wheel, int itemIndex) {
        // Taps are ignored while input is locked, so the field never opens.
        if(inputLocked) {
            return;
        }

        editText.setVisibility(VISIBLE);
        editText.requestFocus();
        // Subscribing here means a scroll during the edit ends it through onScrollingStarted.
        wheel.addScrollingListener(this);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Opens the soft keyboard for the field that just took focus; finishEditing hides it
        // again.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        WheelViewAdapter adapter = wheel.getViewAdapter();
        // Without an editable adapter the field keeps its previous text, and finishEditing commits
        // nothing.
        if(adapter instanceof AbstractTextEditableAdapter) {
            AbstractTextEditableAdapter editableAdapter = (AbstractTextEditableAdapter) adapter;
            editText.setText(editableAdapter.getItemStartEditText(itemIndex));
            // Puts the cursor after the prefilled text.
            editText.setSelection(editText.getText().toString().length());
        }
        this.inEdit = true;

    }

    @Override
    public void onScrollingStarted(WheelView wheel) {
        // A scroll during an edit commits it, with animation.
        finishEditing();
    }

    @Override
    public void onScrollingFinished(WheelView wheel) {

    }

    public void lockInput(){
        // Commits any open edit at once, before locking, so no field stays on screen while input
        // is locked.
        finishEditing(true);
        this.inputLocked = true;
    }

    public void unlockInput(){
        // Only re-enables taps; it does not reopen an edit.
        this.inputLocked = false;
    }
}
