package com.xy.bizport.db.dao;

/**
 * Reads snake_case columns under camelCase keys: key_name gives keyName.
 */
public class CamelMapper implements ColumnMapper {

    @Override
    public String map(String column) {
        StringBuilder sb = new StringBuilder(column.length());
        boolean upper = false;
        for (char c : column.toCharArray()) {
            if (c == '_') {
                upper = sb.length() > 0;
            } else {
                sb.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        return sb.toString();
    }
}
