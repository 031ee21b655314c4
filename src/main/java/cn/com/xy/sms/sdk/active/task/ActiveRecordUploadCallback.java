/*
 * Passes the uploaded batch together with the server response to the task, so the task deletes
 * exactly the rows that were sent.
 */
package cn.com.xy.sms.sdk.active.task;

import cn.com.xy.sms.sdk.Iservice.XyCallBack;

import org.json.JSONArray;

final class ActiveRecordUploadCallback implements XyCallBack {

    private JSONArray records;
    private ActiveRecordTask task;

    ActiveRecordUploadCallback(ActiveRecordTask task, JSONArray records) {
        this.task = task;
        this.records = records;
    }

    @Override
    public final void execute(Object... response) {
        task.handleUploadResponse(records, response);
    }
}
