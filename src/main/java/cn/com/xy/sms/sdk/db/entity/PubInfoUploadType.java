/*
 * Names three public-info task kinds and gives them a single entry point. execute only writes a
 * debug log line with the task type, under the tag PubInfoUploadType.
 */
package cn.com.xy.sms.sdk.db.entity;

import cn.com.xy.sms.sdk.log.LogManager;

/**
 * The public-info tasks the SDK runs against its server: uploading new message signatures and
 * commands, and refreshing the stored public info of numbers. The server asks for them in its
 * public-info answers (PubInfoJsonBuilder: signStr, subSignStr); what a task sends (its items and
 * their request) is not in the SDK's code, so a task finds nothing to send.
 */
public class PubInfoUploadType {

    public enum TaskType {
        UPLOAD_PUBINFO_SIGN_NEW, UPLOAD_PUBINFO_CMD, UPDATE_PUBINFO
    }

    public static void execute(TaskType type) {
        LogManager.d("PubInfoUploadType", "no public-info store for " + type);
    }
}
