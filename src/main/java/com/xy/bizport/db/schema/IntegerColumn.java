/*
 * Integer column that starts with DEFAULT '0'. Primary key or auto-increment clears that default,
 * and AUTOINCREMENT is written only together with PRIMARY KEY.
 */
package com.xy.bizport.db.schema;

public class IntegerColumn extends Column {

    private boolean autoIncrement = false;

    public IntegerColumn(String name) {
        super(name, "INTEGER");
        setIntegerDefault(0);
    }

    /**
     * Calling this after setPrimaryKey brings the default back, so call order matters.
     */
    public Column setIntegerDefault(long defaultValue) {
        this.defaultValue = String.valueOf(defaultValue);
        return this;
    }

    @Override
    public String toSql() {
        return super.toSql() + " " + (primaryKey && autoIncrement ? "AUTOINCREMENT" : "");
    }

    public IntegerColumn setAutoIncrement() {
        this.defaultValue = null;
        this.autoIncrement = true;
        return this;
    }

}
