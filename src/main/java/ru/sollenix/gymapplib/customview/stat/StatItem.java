package ru.sollenix.gymapplib.customview.stat;

/**
 * One row of the main page statistics: which statistic and its value as shown.
 */
public class StatItem {

    private final StatisticEnum statistic;
    private final String value;

    public StatItem(StatisticEnum statistic, String value) {
        this.statistic = statistic;
        this.value = value;
    }

    public StatisticEnum getStatistic() {
        return statistic;
    }

    public String getValue() {
        return value;
    }
}
