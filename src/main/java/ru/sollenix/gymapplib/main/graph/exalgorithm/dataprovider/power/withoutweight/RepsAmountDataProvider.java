/*
 * Reuses the weighted RepsAmountDataProvider unchanged, including its getValues, under the same
 * simple name in another package.
 */
package ru.sollenix.gymapplib.main.graph.exalgorithm.dataprovider.power.withoutweight;

import ru.sollenix.gymapplib.db.DBHelper;

/**
 * The parent is fully qualified because its simple name clashes with this class.
 */
public class RepsAmountDataProvider extends ru.sollenix.gymapplib.main.graph.exalgorithm.dataprovider.power.weight.RepsAmountDataProvider {

    public RepsAmountDataProvider(DBHelper dbHelper) {
        super(dbHelper);
    }
}
