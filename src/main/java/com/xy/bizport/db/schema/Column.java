/*
 * Describes one table column and renders it as a column-list fragment of CREATE TABLE. Setters
 * return the column so calls chain, and marking it primary key drops any default set before.
 */
package com.xy.bizport.db.schema;

public class Column {

    protected String defaultValue;
    protected boolean primaryKey = false;
    protected boolean nullable = true;
    protected String name;
    protected String type;

    public Column(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public Column setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    public String getName() {
        return name;
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public Column setPrimaryKey() {
        this.defaultValue = null;
        this.primaryKey = true;
        return this;
    }

    public Column setNotNull() {
        this.nullable = false;
        return this;
    }

    /**
     * Example: a TextColumn named title after setNotNull gives "title TEXT  NOT NULL ", and the
     * doubled spaces come from the fixed separators.
     */
    public String toSql() {
        return name + " " + type + " "
                + (primaryKey ? "PRIMARY KEY " : "")
                + (nullable ? "" : " NOT NULL ")
                + (defaultValue == null ? "" : (" DEFAULT '" + defaultValue + "'"));
    }

}
