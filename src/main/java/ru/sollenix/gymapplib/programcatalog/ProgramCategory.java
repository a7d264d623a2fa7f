/*
 * Defines the catalog categories, each with a name string, an image drawable, the tag ids that
 * place a program in it, and a block flag. valueOf(Long) maps a tag id back to its category.
 */
package ru.sollenix.gymapplib.programcatalog;

import java.util.Arrays;
import java.util.List;

import ru.sollenix.gymapplib.R;

public enum ProgramCategory {

    MY_PROGRAM(R.string.my_programms, R.drawable.my_program, Arrays.asList(0L), false),
    WOMAN(R.string.for_women, R.drawable.woman, Arrays.asList(2L), false),
    BEGINNER(R.string.beginner, R.drawable.beginner, Arrays.asList(1L), false),
    ADVANCED(R.string.advanced, R.drawable.increase_strength, Arrays.asList(32L), true),
    PROFESSIONAL(R.string.professional, R.drawable.muscule_building, Arrays.asList(33L), true),
    STRENGTH(R.string.increase_strength, R.drawable.chest_workouts, Arrays.asList(6L), true),
    FAT_LOSS(R.string.fat_loss, R.drawable.fat_loss, Arrays.asList(4L), true),
    /**
     * This is the only constant with several tag ids, and any one of them maps to it.
     */
    SINGLE_MUSCLE_GROUP(R.string.single_muscle, R.drawable.bicep_workouts, Arrays.asList(34L, 12L, 11L, 10L, 9L, 8L, 7L), true),
    CELEBRITY(R.string.celebrity, R.drawable.celebrity, Arrays.asList(13L), true);

    private final int nameResId;
    private final int imageResId;
    /**
     * Boxed Boolean, true for six constants and false for MY_PROGRAM, WOMAN and BEGINNER.
     */
    private final Boolean isBlock;

    public int getNameResId() {
        return nameResId;
    }

    private final List<Long> programTagIds;

    ProgramCategory(int nameResId, int imageResId, List<Long> programTagIds, Boolean isBlock) {
        this.nameResId = nameResId;
        this.imageResId = imageResId;
        this.programTagIds = programTagIds;
        this.isBlock = isBlock;
    }

    /**
     * Overloads the generated valueOf(String). Returns the first category in declaration order
     * whose list contains the id, or null. For example, 10L gives SINGLE_MUSCLE_GROUP, and 5L
     * matches no list and gives null.
     */
    public static ProgramCategory valueOf(Long programTagId) {
        for (ProgramCategory category : ProgramCategory.values()) {
            // contains uses equals, so any Long with the same value matches regardless of boxing.
            if (category.getProgramTagIds().contains(programTagId)) {
                return category;
            }
        }
        return null;
    }

    public int getImageResId() {
        return imageResId;
    }

    public List<Long> getProgramTagIds() {
        return programTagIds;
    }

    public Boolean getBlock() {
        return isBlock;
    }
}
