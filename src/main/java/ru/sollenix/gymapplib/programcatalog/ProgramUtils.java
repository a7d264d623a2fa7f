/*
 * Static lookups that turn numeric catalog ids into string resource ids and a display order. One
 * maps tag type ids 2 to 6 to headings, one reorders those type ids, and one maps tag ids 14 to 31
 * to labels. Both name lookups return 0 for ids they do not cover.
 */
package ru.sollenix.gymapplib.programcatalog;

import ru.sollenix.gymapplib.R;

public class ProgramUtils {

    /**
     * Type ids outside 2 to 6 match no case and return the initial 0.
     */
    public static int toPrettyTypeNameId(int tagTypeId) {
        int prettyNameId = 0;
        switch (tagTypeId) {
            case 2:
                prettyNameId = R.string.main_goal;
                break;
            case 3:
                prettyNameId = R.string.target_gender;
                break;
            case 4:
                prettyNameId = R.string.training_level;
                break;
            case 5:
                prettyNameId = R.string.workout_type;
                break;
            case 6:
                prettyNameId = R.string.days_per_week;
                break;

        }
        return prettyNameId;
    }

    public static int getTypeNameIdOrder(int tagTypeId) {
        // Starting from the input means any uncovered id keeps its own value as its position.
        int prettyNameIdPosition = tagTypeId;
        // The positions are a permutation of 2 to 6: sorting types 2, 3, 4, 5 and 6 by these
        // values gives 2, 4, 5, 6, 3, moving type 3 to the end.
        switch (tagTypeId) {
            case 2:
                prettyNameIdPosition = 2;
                break;
            case 3:
                prettyNameIdPosition = 6;
                break;
            case 4:
                prettyNameIdPosition = 3;
                break;
            case 5:
                prettyNameIdPosition = 4;
                break;
            case 6:
                prettyNameIdPosition = 5;
                break;

        }
        return prettyNameIdPosition;
    }

    /**
     * Despite the parameter name, the cases are tag ids. Every value from 14 to 31 has exactly one
     * case, and any other value returns 0.
     */
    public static int toPrettyTagNameId(int tagTypeId) {
        int prettyNameId = 0;
        switch (tagTypeId) {
            case 30:
                prettyNameId = R.string.tag_1_day;
                break;
            case 17:
                prettyNameId = R.string.tag_2_day;
                break;
            case 18:
                prettyNameId = R.string.tag_3_day;
                break;
            case 21:
                prettyNameId = R.string.tag_4_day;
                break;
            case 29:
                prettyNameId = R.string.tag_5_day;
                break;
            case 24:
                prettyNameId = R.string.tag_6_day;
                break;
            case 19:
                prettyNameId = R.string.split;
                break;
            case 20:
                prettyNameId = R.string.fullbody;
                break;
            case 28:
                prettyNameId = R.string.female_1;
                break;
            case 31:
                prettyNameId = R.string.male_1;
                break;
            // Tags 25, 22, 16 and 26 reuse the string resources that ProgramCategory uses as names
            // for BEGINNER, ADVANCED, STRENGTH and SINGLE_MUSCLE_GROUP.
            case 25:
                prettyNameId = R.string.beginner;
                break;
            case 27:
                prettyNameId = R.string.intermediate;
                break;
            case 22:
                prettyNameId = R.string.advanced;
                break;
            case 23:
                prettyNameId = R.string.male_female;
                break;
            case 14:
                prettyNameId = R.string.muscule_building_1;
                break;
            case 16:
                prettyNameId = R.string.increase_strength;
                break;
            case 15:
                prettyNameId = R.string.fat_loss_1;
                break;
            case 26:
                prettyNameId = R.string.single_muscle;
                break;
        }
        return prettyNameId;
    }
}
