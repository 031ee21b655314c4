/*
 * Holds a response whose nested jsonr object carries status, sversion, errmsg and a data string.
 */
package com.meizu.assistant.service.module;

import com.meizu.assistant.tools.BeanClass;

@BeanClass
public class YGKJResponseBean {
    public Jsonr jsonr;

    @BeanClass
    public static class Jsonr{
        public String status;
        public String sversion;
        public String errmsg;
        public String data;
    }

}
