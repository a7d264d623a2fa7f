package ru.sollenix.guide;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.sollenix.gymapp.TestSupport;

import static org.junit.Assert.assertEquals;

/** The calculators' formulas where the screen's cases don't reach: results that can't be, and the female branch. */
@RunWith(RobolectricTestRunner.class)
public class DataParserTest {

    private DataParser parser;

    @Before
    public void setUp() {
        parser = new DataParser(TestSupport.app());
    }

    @Test
    public void impossibleResultsAreZero() {
        assertEquals(0, result(0, 100, 40), 0); // too many repetitions for the one-rep formulas
        assertEquals(0, result(1, 100, 40), 0);
        assertEquals(0, result(2, 80, 100), 0); // a weight above the maximum
        assertEquals(0, result(2, 100, 0), 0);
        assertEquals(0, result(3, 0, 80), 0);
    }

    @Test
    public void caloriesOfAWomanLosingWeight() {
        assertEquals("1522.05 kcal/day, Fats:33, Protein:125, Carbohydrates:178",
                parser.getResultForCaloriesCalc(30, 60, 165, 1, 0, 0));
        assertEquals(parser.getSavedResultForCaloriesCalc(), "1522.05 kcal/day, Fats:33, Protein:125, Carbohydrates:178");
    }

    private double result(int id, double first, double second) {
        Calculator calculator = parser.allCalculators.get(id);
        calculator.firstParamValue = first;
        calculator.secondParamValue = second;
        return parser.getCalcResult(calculator);
    }
}
