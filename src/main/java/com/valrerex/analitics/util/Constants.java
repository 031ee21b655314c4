/*
 * Holds mutable static upload addresses. tokenUrl and dataUrl are built from uploadBaseUrl once,
 * when the class is initialized, so a later change to uploadBaseUrl does not reach them unless
 * they are reassigned too.
 */
package com.valrerex.analitics.util;

/**
 * Upload addresses. The SDK config's uploadPath replaces them (SdkConfigManager.loadConfig).
 */
public class Constants {

    public static String uploadBaseUrl = "http://settings.example/";
    public static String tokenUrl = uploadBaseUrl + "aquireToken";
    public static String dataUrl = uploadBaseUrl + "legacy/shm_video_interface/dataCollectionService";
}
