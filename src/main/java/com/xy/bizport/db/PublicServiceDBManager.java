/*
 * Singleton manager of the public-service database. The first getInstance call loads LazyHolder,
 * whose initializer runs the constructor once, and the constructor opens a writable database
 * through DatabaseHelper and hands it to setDatabase.
 */
package com.xy.bizport.db;

import cn.com.xy.sms.sdk.constant.Constant;

/**
 * The public-number service's database: public info, menus, rules, configs and their records.
 * Opened on the first getInstance call.
 */
public class PublicServiceDBManager extends DatabaseManager {

    private PublicServiceDBManager() {
        setDatabase(new DatabaseHelper(Constant.getContext(), this).getWritableDatabase());
    }

    public static PublicServiceDBManager getInstance() {
        return LazyHolder.INSTANCE;
    }

    @Override
    public String getDatabaseName() {
        return "duoqu_public_service.db";
    }

    @Override
    public int getDatabaseVersion() {
        return 4;
    }

    /**
     * Holder idiom: the JVM initializes this class, and so opens the database, only on first
     * access and only once across threads.
     */
    private static class LazyHolder {
        private static final PublicServiceDBManager INSTANCE = new PublicServiceDBManager();
    }
}
