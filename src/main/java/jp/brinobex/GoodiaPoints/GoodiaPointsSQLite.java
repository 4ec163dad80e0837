/*
 * Keeps the points value in a local SQLite database, goodiapoints.db at schema version 1, which
 * creates a key/value table on first open.
 */
package jp.brinobex.GoodiaPoints;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * おねがいぽいんと のデータベース：テーブル goodiapoints(key, value) の key='goodiapoints' の行
 */
public class GoodiaPointsSQLite extends SQLiteOpenHelper {
	public static final String[] PROJECTION_GOODIAPOINTS = {"key", "value"};

	public GoodiaPointsSQLite(Context context) {
		super(context, "goodiapoints.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE goodiapoints (key TEXT PRIMARY KEY, value TEXT)");
		// Seeds the single goodiapoints row with "0" so that it exists before any write.
		db.execSQL("INSERT INTO goodiapoints (key, value) VALUES (?, ?)", new Object[] {"goodiapoints", "0"});
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
