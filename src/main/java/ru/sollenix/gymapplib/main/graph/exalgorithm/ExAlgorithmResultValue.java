/*
 * Holds one calculated result series: parallel lists of dates (x) and float values (y), plus
 * optional Details groups, each with a description and DetailsPoint entries carrying float x and y
 * lists. Every setter and adder returns the same object for chaining. Nothing keeps x and y the
 * same length, so their indices line up only if callers add to both in step.
 */
package ru.sollenix.gymapplib.main.graph.exalgorithm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ExAlgorithmResultValue {

    private List<Date> x = new ArrayList<Date>();

    private List<Float> y = new ArrayList<Float>();

    private List<Details> details = new ArrayList<Details>();

    public List<Date> getX() {
        return x;
    }

    /**
     * The caller's list is stored by reference, so later addX calls append to that same list, and
     * after setX(null) addX throws a NullPointerException.
     */
    public ExAlgorithmResultValue setX(List<Date> x) {
        this.x = x;
        return this;
    }

    public ExAlgorithmResultValue addX(Date x) {
        this.x.add(x);
        return this;
    }

    public List<Float> getY() {
        return y;
    }

    public ExAlgorithmResultValue setY(List<Float> y) {
        this.y = y;
        return this;
    }

    public ExAlgorithmResultValue addY(Float y) {
        this.y.add(y);
        return this;
    }

    public List<Details> getDetails() {
        return details;
    }

    public ExAlgorithmResultValue setDetails(List<Details> details) {
        this.details = details;
        return this;
    }

    public ExAlgorithmResultValue addDetails(Details details) {
        this.details.add(details);
        return this;
    }

    /**
     * False both after setDetails(null) and when the list is empty, so callers can test with this
     * before reading details.
     */
    public boolean hasDetails() {
        return (details != null && details.isEmpty() == false) ? true : false;
    }



    public static class Details {
        private String description = null;
        private List<DetailsPoint> points = new ArrayList<DetailsPoint>();

        public String getDescription() {
            return description;
        }

        public Details setDescription(String description) {
            this.description = description;
            return this;
        }

        public List<DetailsPoint> getPoints() {
            return points;
        }

        public Details setPoints(List<DetailsPoint> points) {
            this.points = points;
            return this;
        }

        public Details addPoint(DetailsPoint point) {
            this.points.add(point);
            return this;
        }

        /**
         * Treats a null list, left by setPoints(null), the same as an empty one.
         */
        public boolean hasPoints() {
            return (points != null && points.isEmpty() == false) ? true : false;
        }
    }

    public static class DetailsPoint {
        private List<Float> x = new ArrayList<Float>();
        private List<Float> y = new ArrayList<Float>();

        public DetailsPoint() {    }

        /**
         * Starts each list with one value, so new DetailsPoint(2f, 5f) gives x = [2.0] and y =
         * [5.0].
         */
        public DetailsPoint(Float x, Float y) {
            this();
            this.x.add(x);
            this.y.add(y);
        }

        public List<Float> getX() {
            return x;
        }

        public DetailsPoint setX(List<Float> x) {
            this.x = x;
            return this;
        }

        public DetailsPoint addX(Float x) {
            this.x.add(x);
            return this;
        }

        public List<Float> getY() {
            return y;
        }

        public DetailsPoint setY(List<Float> y) {
            this.y = y;
            return this;
        }

        public DetailsPoint addY(Float y) {
            this.y.add(y);
            return this;
        }
    }

}
