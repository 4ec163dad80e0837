/*
 * Exposes one stored points value through a content provider backed by GoodiaPointsSQLite, always
 * addressing the row whose key is 'goodiapoints' in the goodiapoints table. query returns that row
 * with the helper's fixed projection. update expects an encoded "value", decodes it with the app
 * name, clamps it to 0..9999 and stores it as plain decimal text. insert, delete and getType
 * change nothing and return null or 0.
 */
package jp.brinobex.GoodiaPoints;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class GoodiaPointsProvider extends ContentProvider {
	private static final String appName = "Anokure";
	private static final String authority = "jp.brinobex.Anokure.GoodiaPoints.provider"; 
	/**
	 * The only path registered with uriMatcher; any other URI makes query return null and update
	 * return 0.
	 */
	private static final String uri = "content://" + authority + "/goodiapoints";
	public static final Uri CONTENT_URI = Uri.parse(uri);
	/**
	 * Null defaults offered to callers; query ignores the selection, arguments and sort order it
	 * receives anyway.
	 */
	public static final String SELECTION = null;
	public static final String[] SELECTION_ARGS = null;
	public static final String SORT_ORDER = null;
	private static final UriMatcher uriMatcher;
	private static final int GOODIAPOINT_ID = 1;
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(authority, "goodiapoints", GOODIAPOINT_ID);
	}
	private String TAG = "GoodiaPointsProvider";
	private GoodiaPointsSQLite db = null; 
	@Override
	public boolean onCreate() {
		Log.v(TAG, "onCreate");
		db = new GoodiaPointsSQLite(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Log.v(TAG, "query()");     
		Cursor c = null;	        
		switch(uriMatcher.match(uri)){
	    	case GOODIAPOINT_ID:
	    		// The caller's projection, selection and sort order are ignored, and this clause
	    		// fixes the row.
	    		String where_jp_brinobex_Anokure_GoodiaPoints = "key='goodiapoints'"; 
	    		c = db.getWritableDatabase().query(
	    				"goodiapoints",
	    				GoodiaPointsSQLite.PROJECTION_GOODIAPOINTS,
	    				where_jp_brinobex_Anokure_GoodiaPoints,
	    				null, null, null, null);
	    		break;
	        }
		return c;
	}

	@Override
	public String getType(Uri uri) {
		Log.v(TAG, "getType()");
		return null;
	}

	@Override
	public Uri insert(Uri url, ContentValues values) {
		Log.v(TAG, "insert()");
	    return null;
	}

	@Override
	public int delete(Uri url, String where, String[] selectionArgs) {
		Log.v(TAG, "delete()");
	    return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selections, String[] selectionArgs) {
		Log.v(TAG, "update()");
	    int cont = 0;
	    // Decoding and parsing happen before the URI is matched, so a value that does not decode
	    // to a decimal integer makes parseInt throw NumberFormatException whatever the URI.
	    String w = GoodiaPointsCrypto.decode(appName, values.getAsString("value"));
	    int x = Integer.parseInt(w);
	    x = limitedGoodiaPoints(x);
	    ContentValues finalValues = new ContentValues();
	    finalValues.put("value", x+"");
	    switch(uriMatcher.match(uri)){
	    	case GOODIAPOINT_ID:
	    		String where_jp_brinobex_Anokure_GoodiaPoints = "key='goodiapoints'"; 
	    		cont = db.getWritableDatabase().update(
	    				"goodiapoints",
	    				finalValues, where_jp_brinobex_Anokure_GoodiaPoints, null);	    		
	    		break;
	    }
	    return cont;
	}
	
	/**
	 * おねがいぽいんと を 0～9999点に制限する
	 * @param point
	 */
	private int limitedGoodiaPoints(int point) {
	    // Example: 12000 becomes 9999, -5 becomes 0 and 500 stays 500.
	    if(point >= 9999){
	    	point = 9999;
	    }else if(point <= 0){
	    	point = 0;
	    }
	    return point;
	}

}
