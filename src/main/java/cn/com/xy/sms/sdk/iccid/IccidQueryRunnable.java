/*
 * Runnable that queries the area code from the network for one phone number, ICCID and SIM index,
 * discarding any Throwable the query throws.
 */
package cn.com.xy.sms.sdk.iccid;

final class IccidQueryRunnable implements Runnable {
    private String iccid;
    private String phoneNumber;
    private String simIndex;

    IccidQueryRunnable(String phoneNumber, String iccid, String simIndex) {
        this.phoneNumber = phoneNumber;
        this.iccid = iccid;
        this.simIndex = simIndex;
    }

    public final void run() {
        try {
            IccidLocationUtil.queryAreaCodeFromNet(this.phoneNumber, this.iccid, this.simIndex);
        } catch (Throwable th) {
            th.getMessage();
        }
    }
}
