// Stand-in for kankan.wheel.widget.OnWheelClickedListener (android-wheel): told when the current item is tapped.
package kankan.wheel.widget;

public interface OnWheelClickedListener {
    void onItemClicked(WheelView wheel, int itemIndex);
}
