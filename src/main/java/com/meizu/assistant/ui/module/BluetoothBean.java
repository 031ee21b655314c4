/*
 * Plain data holder for one Bluetooth device's address, type code and name.
 */
package com.meizu.assistant.ui.module;

import com.meizu.assistant.tools.BeanClass;

@BeanClass
public class BluetoothBean {
    public String address;
    public int devicetype;
    public String name;
}
