/*
 * Reuses the weighted MaxRepDataProvider unchanged, including its getValues, under the same simple
 * name in another package.
 */
package ru.sollenix.gymapplib.main.graph.exalgorithm.dataprovider.power.withoutweight;

import ru.sollenix.gymapplib.db.DBHelper;

/**
 * The parent is fully qualified because its simple name clashes with this class.
 */
public class MaxRepDataProvider extends ru.sollenix.gymapplib.main.graph.exalgorithm.dataprovider.power.weight.MaxRepDataProvider {

    public MaxRepDataProvider(DBHelper dbHelper) {
        super(dbHelper);
    }
}
