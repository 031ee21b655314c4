/*
 * League entry with a default-selection flag and a followed state, convertible to and from a
 * Bundle under keys prefixed "league_". A round trip carries all seven fields.
 */
package com.meizu.assistant.remote.data;

import android.os.Bundle;
import android.support.annotation.Keep;

@Keep
public class SportsEventsLeagueBean {
    public long id;
    public int cp;
    public String name;
    public String icon;
    public int def;
    public int count;
    public boolean isFocusOn;

    // 是否默认选择
    public boolean isDefaultSelect(){
        // Only the value 1 counts as a default selection. A value of 0 or any other number returns
        // false.
        return def == 1;
    }

    /**
     * The key "league_Name" has an uppercase N, and fromBundle must read it with exactly that
     * casing.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putLong("league_id", id);
        bundle.putString("league_Name", name);
        bundle.putInt("league_cp", cp);
        bundle.putString("league_icon", icon);
        bundle.putInt("league_def", def);
        bundle.putInt("league_team_count", count);
        bundle.putBoolean("league_is_focus_on", isFocusOn);
        return bundle;
    }

    /**
     * A missing key yields 0, null or false for that field.
     */
    public void fromBundle(Bundle bundle) {
        id = bundle.getLong("league_id");
        cp = bundle.getInt("league_cp");
        name = bundle.getString("league_Name");
        icon = bundle.getString("league_icon");
        def = bundle.getInt("league_def");
        count = bundle.getInt("league_team_count");
        isFocusOn = bundle.getBoolean("league_is_focus_on");
    }

    @Override
    public String toString() {
        return "SportsEventsLeagueBean{" +
                "id=" + id +
                ", cp=" + cp +
                ", name='" + name + '\'' +
                ", icon='" + icon + '\'' +
                ", def=" + def +
                ", count=" + count +
                ", isFocusOn=" + isFocusOn +
                '}';
    }
}
