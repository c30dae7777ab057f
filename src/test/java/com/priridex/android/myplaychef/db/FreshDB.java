package com.priridex.android.myplaychef.db;

import org.robolectric.RuntimeEnvironment;

/** Tests' DBHelper: one on this test's application, not the one that an earlier test left. */
public final class FreshDB {
    public static DBHelper init() {
        DBHelper.instance = null;
        return DBHelper.init(RuntimeEnvironment.getApplication());
    }
}
