/*
 * Pairs each sport-food measure with its label string and icon resource, so screens read both from
 * one constant.
 */
package ru.sollenix.gymapplib.food;

import ru.sollenix.gymapplib.R;

public enum SportFoodMapping {
    KCAL(R.string.kcal, R.drawable.icon_sport_food_kcal),
    PROTEIN(R.string.protein, R.drawable.icon_sport_food_protein);

    private int nameResId;
    private int iconResId;

    SportFoodMapping(int nameResId, int iconResId) {
        this.nameResId = nameResId;
        this.iconResId = iconResId;
    }

    public int getNameResId() {
        return nameResId;
    }

    public int getIconResId() {
        return iconResId;
    }
}
