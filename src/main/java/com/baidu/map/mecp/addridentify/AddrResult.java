/*
 * Status code and addresses of an address result; addresses are set only through the constructor,
 * status also through setStatus.
 */
package com.baidu.map.mecp.addridentify;

/**
 * 地址识别结果：状态与识别出的地址
 */
public class AddrResult {

    private int status;
    private String[] addresses;

    public AddrResult() {
    }

    public AddrResult(int status, String[] addresses) {
        this.status = status;
        this.addresses = addresses;
    }

    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public String[] getAddresses() { return addresses; }
}
