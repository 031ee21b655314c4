/*
 * Holds one row of a sports-league list: a league with its icon, count, selected teams and whether
 * it is already added. It also has a view type that sorts rows into groups.
 */
package com.meizu.assistant.ui.data;

public class SportsLeagueListItem {
    public long id;
    public String name;
    public String icon;
    public boolean isAdded;
    public int count;
    public String selectTeams;

    /**
     * create sets this to 1 for added leagues and 2 for others. createWithType takes any value the
     * caller gives.
     */
    public int itemType;

    public static SportsLeagueListItem create(long id, String name, String icon, int count, boolean isAdded, String selectTeams) {
        SportsLeagueListItem item = new SportsLeagueListItem();
        item.id = id;
        item.name = name;
        item.icon = icon;
        item.isAdded = isAdded;
        item.count = count;
        item.itemType = isAdded ? 1 : 2;
        item.selectTeams = selectTeams;
        return item;
    }

    /**
     * Builds a row that carries only a view type. The id, name and other fields keep their
     * defaults (0, null, false).
     */
    public static SportsLeagueListItem createWithType(int itemType) {
        SportsLeagueListItem item = new SportsLeagueListItem();
        item.itemType = itemType;
        return item;
    }

    @Override
    public String toString() {
        return "SportsLeagueListItem{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", icon='" + icon + '\'' +
                ", isAdded=" + isAdded +
                ", count=" + count +
                ", selectTeams='" + selectTeams + '\'' +
                ", itemType=" + itemType +
                '}';
    }
}
