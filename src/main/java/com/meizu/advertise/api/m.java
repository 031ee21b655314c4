package com.meizu.advertise.api;

/**
 * Short name of AdReportCallback as the app implements it: a(String) is setReportId, a(a_2[])
 * setItems, a(long) setDuration.
 */
public abstract class m implements AdReportCallback {
    public abstract void a(String reportId);

    public abstract void a(a_2[] items);

    public abstract void a(long duration);

    @Override
    public void setReportId(String reportId) {
        a(reportId);
    }

    @Override
    public void setItems(AdData[] adDatas) {
        a_2[] items = new a_2[adDatas.length];
        for (int i = 0; i < adDatas.length; i++) {
            items[i] = (a_2) adDatas[i];
        }
        a(items);
    }

    @Override
    public void setDuration(long duration) {
        a(duration);
    }
}
