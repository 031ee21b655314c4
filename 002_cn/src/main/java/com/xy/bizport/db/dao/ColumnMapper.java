package com.xy.bizport.db.dao;

/**
 * Turns a column name into the key it gets in a row read back from the database.
 */
public interface ColumnMapper {
    String map(String column);
}
