/*
 * Holds the ordered column list of one table and builds its CREATE TABLE statement. It can also
 * rebuild the columns from the SQL stored in sqlite_master, and it turns a JSON parameter object
 * into the values to write. Primary key columns are kept at the front of the list, which
 * getPrimaryKey relies on. Optional created_at and updated_at integer columns sit outside the
 * list: they are appended last to the SQL and stamped with the current time by extractValues.
 */
package com.xy.bizport.db.schema;

import android.text.TextUtils;

import com.xy.bizport.db.DatabaseManager;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Table {

    private LinkedList<Column> columns = new LinkedList<>();
    private String name;
    private Column createdAt, updatedAt;

    public Table(String name) {
        this(name, true, true);
    }

    public Table(String name, boolean createdAt, boolean updatedAt) {
        this.name = name;
        if (createdAt) {
            this.createdAt = new IntegerColumn("created_at");
        }
        if (updatedAt) {
            this.updatedAt = new IntegerColumn("updated_at");
        }
    }

    public String getName() {
        return name;
    }

    public JSONObject extractValues(JSONObject params) {
        return extractValues(params, true);
    }

    /**
     * Copies each listed column's value from params as a string. A primary key is taken only when
     * params has it, and with fillDefaults any other missing key gets the column default. Example:
     * with id (primary key), title and an integer count, params {title: "a"} gives title "a",
     * count "0" and both timestamps, without id. Null params gives an empty object.
     */
    public JSONObject extractValues(JSONObject params, boolean fillDefaults) {
        JSONObject json = new JSONObject();
        if (params != null) {
            Iterator it = columns.iterator();
            while (it.hasNext()) {
                Column column = (Column) it.next();
                String key = column.getName();
                if (!column.isPrimaryKey() || params.has(key)) {
                    if (fillDefaults || params.has(key)) {
                        try {
                            if (!params.has(key)) {
                                // For a column with no default this puts null, which org.json
                                // treats as removing the key, so it stays absent.
                                json.put(key, column.defaultValue);
                            } else {
                                json.put(key, params.optString(key));
                            }
                        } catch (JSONException e) {
                        }
                    }
                }
            }
            // Runs after the column loop, so it overwrites any created_at or updated_at written
            // there, such as columns read back by loadSchema.
            try {
                if (createdAt != null) {
                    json.put("created_at", System.currentTimeMillis());
                }
                if (updatedAt != null) {
                    // The caller's updated_at is kept only when params also has
                    // special_updated_at; otherwise it becomes the current time.
                    if (params.has("special_updated_at") && params.has("updated_at")) {
                        json.put("updated_at", params.optLong("updated_at"));
                    } else {
                        json.put("updated_at", System.currentTimeMillis());
                    }
                }
            } catch (JSONException e) {
            }
        }
        return json;
    }

    /**
     * Each column read back becomes a TextColumn named by the first word of its definition,
     * whatever its declared type. Columns are appended to the current list, so a second call adds
     * every column again.
     */
    public void loadSchema(DatabaseManager manager) {
        JSONObject json = manager.queryOne("sqlite_master", "name=? AND type='table'", new String[]{getName()});
        if (json != null) {
            String c = json.optString("sql");
            // Matches runs free of commas and opening parentheses that end at a comma or closing
            // parenthesis. For "CREATE TABLE t(id INTEGER PRIMARY KEY ,name TEXT)" this yields "id
            // INTEGER PRIMARY KEY " and "name TEXT", and the text before the parenthesis never
            // matches.
            Pattern pattern = Pattern.compile("([^,(]+)[,)]");
            Matcher matcher = pattern.matcher(c);
            while (matcher.find()) {
                c = matcher.group(1);
                if (!TextUtils.isEmpty(c)) {
                    c = c.trim();
                    String name = c.substring(0, c.indexOf(" "));
                    TextColumn column = new TextColumn(name);
                    if (c.contains("primary") || c.contains("PRIMARY") ) {
                        column.setPrimaryKey();
                    }
                    addColumn(column);
                }
            }
        }
    }

    public void addColumn(Column column) {
        if (column.isPrimaryKey()) {
            columns.addFirst(column);
        } else {
            columns.addLast(column);
        }
    }

    /**
     * Only the first column is checked, and an empty list makes getFirst throw
     * NoSuchElementException instead.
     */
    public String getPrimaryKey() {
        Column column = columns.getFirst();
        if (!column.isPrimaryKey()) {
            throw new RuntimeException("primary key does not exist");
        }
        return column.getName();
    }

    public String buildCreateSql() {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ").append(name).append("(");
        boolean isFirst = true;
        Column column;
        // The update clause appends the column SQL after the comma step of the body, so commas
        // fall only between columns.
        for (Iterator it = columns.iterator(); it.hasNext(); builder.append(column.toSql())) {
            column = (Column) it.next();
            if (!isFirst) {
                builder.append(",");
            }
            isFirst = false;
        }
        if (createdAt != null) {
            builder.append(",").append(createdAt.toSql());
        }
        if (updatedAt != null) {
            builder.append(",").append(updatedAt.toSql());
        }
        builder.append(")");
        return builder.toString();
    }

}
