/*
 * Body measurement parameter entity together with the table and column name constants for
 * BODYPARAMS, plus a nested holder of column names for BODYPARAMLANG. An instance carries its own
 * name, an optional user-entered name, its Measure, an ordering position and a list of recorded
 * BodyParamValue entries. getLocalisedName picks which of the two names to show, and getValues
 * hands out a list that is created on first use.
 */
package ru.sollenix.gymapplib.db.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ru.sollenix.gymapplib.utils.Log;

public class BodyParam implements Serializable {


    public static final String TABLE_NAME = "BODYPARAMS";
    public static final String ID = "ID";
    public static final String MASTER_ID = "MASTER_ID";
    public static final String USER_NAME = "USER_NAME";
    public static final String MEASURE_ID = "MEASURE_ID";
    public static final String IS_CHOSEN = "IS_CHOSEN";
    public static final String POSITION = "POSITION";

    private Long id;
    private String user_name;
    private String name;
    private Long masterId;
    private List<BodyParamValue> values;
    private Measure measure;
    private Long position;

    /**
     * Returns user_name when it is non-null and non-empty, otherwise name, which may itself be
     * null; for example user_name "" falls through to name. Each call also logs which of the two
     * was chosen under the tag RETURN_NAME.
     */
    public String getLocalisedName() {
        String name;
        if (user_name != null && !user_name.isEmpty()) {
            Log.d("RETURN_NAME", "user_name: " + user_name);
            name = user_name;
        } else {
            Log.d("RETURN_NAME", "lang_name: " + this.name);
            name = this.name;
        }

        return name;
    }


    public void setValues(List<BodyParamValue> values) {
        this.values = values;
    }

    /**
     * Values and position are not set here; position stays null until setPosition is called.
     */
    public BodyParam(Long id, Measure measure, String name, String user_name, Long masterId) {
        this.masterId = masterId;
        this.measure = measure;
        this.name = name;
        this.user_name = user_name;
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Measure getMeasure() {
        return measure;
    }

    public void setMeasure(Measure measure) {
        this.measure = measure;
    }

    public Long getMasterId() {
        return masterId;
    }

    public void setMasterId(Long masterId) {
        this.masterId = masterId;
    }

    /**
     * Inner class used only as a holder for the BODYPARAMLANG table and column name constants.
     */
    public class BodyParamLang {
        public static final String TABLE_NAME = "BODYPARAMLANG";

        public static final String BODY_PARAM_ID = "BODY_PARAM_ID";
        public static final String LANG_ID = "LANG_ID";
        public static final String NAME = "NAME";

    }

    /**
     * Lazily creates an empty list and keeps it, so items a caller adds to the returned list stay
     * attached to this object.
     */
    public List<BodyParamValue> getValues() {
        if (values == null) {
            values = new ArrayList<>();
        }
        return values;
    }

    public Long getPosition() {
        return position;
    }

    public void setPosition(Long position) {
        this.position = position;
    }

    /**
     * Prints the values field directly, so it shows null until getValues or setValues has run;
     * position is not included.
     */
    @Override
    public String toString() {
        return "BodyParam{" +
                "id=" + id +
                ", user_name='" + user_name + '\'' +
                ", name='" + name + '\'' +
                ", masterId=" + masterId +
                ", values=" + values +
                ", measure=" + measure +
                '}';
    }
}
