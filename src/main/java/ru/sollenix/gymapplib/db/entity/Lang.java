/*
 * Holds a language's id, code and name and gives the column names of the LANG table.
 */
package ru.sollenix.gymapplib.db.entity;

import java.io.Serializable;

public class Lang implements Serializable {

    private Long id;
    private String code;
    private String name;

    public static final String TABLE_NAME = "LANG";

    public static final String ID = "ID";
    public static final String NAME = "NAME";
    public static final String CODE = "CODE";
    public static final String MASTER_ID = "MASTER_ID";
}
