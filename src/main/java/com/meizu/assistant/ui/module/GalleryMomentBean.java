/*
 * Holds one gallery moment shown on a card: its id, provider and type codes, an image string, an
 * order value and a uuid.
 */
package com.meizu.assistant.ui.module;

import com.meizu.assistant.tools.BeanClass;

@BeanClass
public class GalleryMomentBean extends BaseCardBean {
    public long momentId;
    public int provider;
    public int type;
    public String image;
    public int orderId;
    public String uuid;

    @Override
    public String toString() {
        // Prints all six fields, quoting only the two strings.
        return "GalleryMomentBean{" +
                "momentId=" + momentId +
                ", provider=" + provider +
                ", type=" + type +
                ", image='" + image + '\'' +
                ", orderId=" + orderId +
                ", uuid='" + uuid + '\'' +
                '}';
    }
}
