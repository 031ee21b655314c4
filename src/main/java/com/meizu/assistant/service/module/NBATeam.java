/*
 * Holds one team's id, name and logo. equals and hashCode both use exactly these three fields, so
 * teams with equal values match in lists and hash sets.
 */
package com.meizu.assistant.service.module;

import com.meizu.assistant.tools.BeanClass;

@BeanClass
public class NBATeam {

    private long id;
    private String name;
    private String logo;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    @Override
    public String toString() {
        return "NBATeam{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", logo='" + logo + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NBATeam nbaTeam = (NBATeam) o;

        if (id != nbaTeam.id) return false;
        if (name != null ? !name.equals(nbaTeam.name) : nbaTeam.name != null) return false;
        // A null name or logo matches only another null, so a team with a null logo never equals
        // one with a logo.
        return logo != null ? logo.equals(nbaTeam.logo) : nbaTeam.logo == null;

    }

    @Override
    public int hashCode() {
        // With id 1 and a null name and logo, the steps give 1, then 31, then 961; null strings
        // contribute zero.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (logo != null ? logo.hashCode() : 0);
        return result;
    }
}
