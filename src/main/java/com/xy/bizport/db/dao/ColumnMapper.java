package com.xy.bizport.db.dao;

/**
 * Turns a key of a row to be written into the name of its column.
 */
public interface ColumnMapper {
    String map(String key);
}
