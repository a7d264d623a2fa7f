/*
 * Chart data provider that only passes the DBHelper to AbstractDataProvider and keeps every
 * inherited behaviour unchanged.
 */
package ru.sollenix.gymapplib.main.graph.exalgorithm.dataprovider.cardio;

import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.main.graph.exalgorithm.dataprovider.AbstractDataProvider;

public class MaxDistanceDataProvider extends AbstractDataProvider {

    public MaxDistanceDataProvider(DBHelper dbHelper) {
        super(dbHelper);
    }
}
