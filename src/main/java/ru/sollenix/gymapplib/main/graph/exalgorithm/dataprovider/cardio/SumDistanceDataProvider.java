/*
 * Chart data provider that only passes the DBHelper to AbstractDataProvider and keeps every
 * inherited behaviour unchanged.
 */
package ru.sollenix.gymapplib.main.graph.exalgorithm.dataprovider.cardio;

import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.main.graph.exalgorithm.dataprovider.AbstractDataProvider;

public class SumDistanceDataProvider extends AbstractDataProvider {

    public SumDistanceDataProvider(DBHelper dbHelper) {
        super(dbHelper);
    }
}
