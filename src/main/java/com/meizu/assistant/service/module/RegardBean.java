/*
 * Holds a regard text with its type and tag. equals and hashCode both cover all three fields, so
 * equal beans hash alike and work as set or map keys. toString leaves tag out.
 */
package com.meizu.assistant.service.module;

public class RegardBean {

    public String regard;
    public int type;
    public String tag;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RegardBean that = (RegardBean) o;

        if (type != that.type)
            return false;
        if (regard != null ? !regard.equals(that.regard) : that.regard != null)
            return false;
        return tag != null ? tag.equals(that.tag) : that.tag == null;
    }

    @Override
    public int hashCode() {
        int result = regard != null ? regard.hashCode() : 0;
        result = 31 * result + type;
        result = 31 * result + (tag != null ? tag.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "RegardBean{" +
                "regard='" + regard + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
