// Stand-in for kankan.wheel.widget.OnWheelScrollListener (android-wheel): told when scrolling starts and ends.
package kankan.wheel.widget;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
