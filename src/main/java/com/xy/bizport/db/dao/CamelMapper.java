package com.xy.bizport.db.dao;

/**
 * Writes camelCase keys into snake_case columns: keyName goes to key_name.
 */
public class CamelMapper implements ColumnMapper {

    @Override
    public String map(String key) {
        StringBuilder sb = new StringBuilder(key.length() + 4);
        for (char c : key.toCharArray()) {
            if (Character.isUpperCase(c)) {
                sb.append('_').append(Character.toLowerCase(c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
