/*
 * Maps one saved watch theme to a row of the ORMLite table TB_WATCHTHEME, holding its orientation,
 * name, theme text and date. The database generates the id when the row is inserted.
 */
package com.galletro.android.gearfit.watchstyler.db.dao;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable(tableName="TB_WATCHTHEME")
public class WatchTheme implements Serializable {

    private static final long serialVersionUID = -5812160470562111327L;

    public static final String COL_WT_ID = "id";
    public static final String COL_WT_ORIENTATION = "clock_orientation";
    public static final String COL_WT_NAME = "clock_name";
    public static final String COL_WT_THEME = "clock_theme";
    public static final String COL_WT_DATE = "date";

    /**
     * Stays 0 on objects built with either constructor until ORMLite inserts the row and writes
     * back the generated key.
     */
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * Each of these four columns is declared not-null, so inserting with a null name, theme or
     * date fails in the database.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.INTEGER)
    private int clockOrientation;
    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    private String clockName;
    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    private String clockTheme;
    /**
     * DATE_STRING stores the Date as formatted text rather than as a numeric timestamp.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.DATE_STRING)
    private Date date;

    /**
     * ORMLite needs a no-argument constructor to build objects when it reads rows back.
     */
    public WatchTheme(){}

    public WatchTheme(int clockOrientation, String clockName, String clockTheme, Date date) {
        this.clockOrientation = clockOrientation;
        this.clockName = clockName;
        this.clockTheme = clockTheme;
        this.date = date;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getClockOrientation() {
        return clockOrientation;
    }

    public void setClockOrientation(int clockOrientation) {
        this.clockOrientation = clockOrientation;
    }

    public String getClockName() {
        return clockName;
    }

    public void setClockName(String clockName) {
        this.clockName = clockName;
    }

    public String getClockTheme() {
        return clockTheme;
    }

    public void setClockTheme(String clockTheme) {
        this.clockTheme = clockTheme;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

}
