/*
 * Groups one wheel view with its adapter and a role; the role decides how the adapter is cast and
 * read.
 */
package ru.sollenix.gymapplib.result;

import kankan.wheel.widget.adapters.WheelViewAdapter;

import ru.sollenix.gymapplib.customview.wheel.EditableWheelView;

public class MeasureWheel {
    public WheelType type;
    public WheelViewAdapter wheelAdapter;
    public EditableWheelView wheelView;
}
