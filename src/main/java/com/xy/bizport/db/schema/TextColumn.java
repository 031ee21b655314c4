/*
 * Column of SQL type TEXT, with no default unless one is set.
 */
package com.xy.bizport.db.schema;

public class TextColumn extends Column {

    public TextColumn(String name) {
        super(name, "TEXT");
    }

}
