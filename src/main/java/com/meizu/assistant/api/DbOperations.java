/*
 * Names the four kinds of database operation: query, insert, update, delete.
 */
package com.meizu.assistant.api;

public interface DbOperations {

    public enum Operation {
        QUERY,
        INSERT,
        UPDATE,
        DELETE,
    }
}
