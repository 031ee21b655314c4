/*
 * Declares a contract for fetching stored string data. Request methods take one of three callback
 * types, and each callback receives a String array. The get methods return arrays or lists
 * directly, and a few helpers format values. Nothing here fixes an order of calls or any shared
 * state; that is left to implementations.
 */
package com.meizu.assistant.api.manager;

import java.util.List;

public interface LocalDataManager {

    /**
     * StringListCallback also receives an array, not a List, so the three callbacks share one
     * shape and differ only in which request methods accept them.
     */
    public interface ValueCallback2 {
        public void onValues(String[] values);
    }


    public interface StringArrayCallback {
        public void onStringArray(String[] values);
    }

    public interface StringListCallback {
        public void onStringList(String[] values);
    }


    public int indexOfRange(int value, int groupSize, int totalSize);

    public String joinStrings(String[] arr);


    public List<String> formatFloats(float value);


    public void reset();

    public void requestStringArray(StringArrayCallback sourceCallback);

    public void requestStringList(StringListCallback sourceCallback);

    public void requestValues(ValueCallback2 callback);

    public String[] getStringArrayById(int i);

    public void requestAllStringArrays(StringArrayCallback sourceCallback);


    public void requestAllStringLists(StringListCallback sourceCallback);

    public void requestAllValues(ValueCallback2 callback);

    public String[] getStringArrayAt(int index);


    public String[] getStringArrayByKey(String key);

    public String[] getStringArrayByTime(long time);

    public String[] getStringArrayByFlag(boolean flag);

    public String formatTime(long time);

    public String formatKey(String title);

    public List<String> getAllStrings();

    /**
     * 清除数据
     *
     * @param key
     */
    public void removeString(String key);

    /**
     * 获取浮点数
     *
     * @return
     */
    public float[] getFloatArray();

}
