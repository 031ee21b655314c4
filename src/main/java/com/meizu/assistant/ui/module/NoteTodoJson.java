/*
 * Groups two nested bean holders: Remind, with type and time both zero by default, and Note, with
 * state, text and name.
 */
package com.meizu.assistant.ui.module;

import com.meizu.assistant.tools.BeanClass;

@BeanClass
public class NoteTodoJson {

    /**
     * 备忘录里面的事件提醒
     */
    @BeanClass
    public static class Remind {
        public int type = 0;
        public long time = 0L;
    }

    @BeanClass
    public static class Note {
        public int state;
        public String text = null;
        public String name;
    }

}
