/*
 * Supplies the light and medium Roboto typefaces to code that renders text.
 */
package ru.sollenix.gymapplib.history.interfaces.adapters;

import android.graphics.Typeface;

public interface TypefaceHolder {
    Typeface getRobotoLightTypeface();

    Typeface getRobotoMediumTypeface();
}
