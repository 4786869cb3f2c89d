/*
 * LitePal-style ORM over android.database.sqlite: a small replacement written for this project.
 */
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 记住应用的 Context，按需打开唯一的数据库文件 litepal.db
 */
public class LitePal {

    /**
     * The file name is fixed here, where LitePal takes the database name from litepal.xml.
     */
    private static final String DB_NAME = "litepal.db";

    private static Context context;
    private static SQLiteDatabase database;

    /** 在 Application.onCreate 里调用；之前打开的数据库一律关闭 */
    public static synchronized void initialize(Context ctx) {
        if (database != null) {
            database.close();
            database = null;
        }
        context = ctx.getApplicationContext();
    }

    /** 数据库第一次用到时才打开 */
    public static synchronized SQLiteDatabase getDatabase() {
        if (database == null || !database.isOpen()) {
            database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        }
        return database;
    }
}
