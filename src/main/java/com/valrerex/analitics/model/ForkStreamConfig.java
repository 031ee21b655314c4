/*
 * Plain holder of a route type string and an address; the type is stored whole and is not split or
 * checked here.
 */
package com.valrerex.analitics.model;

/**
 * A fork route: type "prefix#field#value" and the address its events go to.
 */
public class ForkStreamConfig {

    private String type;
    private String addr;

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getAddr() { return addr; }
    public void setAddr(String addr) { this.addr = addr; }
}
