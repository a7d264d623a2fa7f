/*
 * Holds one calculator's text, icon resource and two numeric inputs, plus its open state and the
 * holder of the card showing it; CalcMainFragment flips isOpen and reads holder when a card is
 * clicked.
 */
package ru.sollenix.guide;

public class Calculator {

    public int id;
    public boolean isOpen;
    public String title;
    public int drawable;
    public String description;
    public String firstParamName;
    public String secondParamName;
    public String resultName;
    public double firstParamValue;
    public double secondParamValue;
    public CalcListBaseHolder holder;

    /**
     * Starts closed; both parameter values stay 0.0 and holder stays null until assigned.
     */
    public Calculator(int id, String title, int drawable, String description,
                      String firstParamName, String secondParamName, String resultName) {
        this.id = id;
        this.isOpen = false;
        this.title = title;
        this.drawable = drawable;
        this.description = description;
        this.firstParamName = firstParamName;
        this.secondParamName = secondParamName;
        this.resultName = resultName;
    }
}
