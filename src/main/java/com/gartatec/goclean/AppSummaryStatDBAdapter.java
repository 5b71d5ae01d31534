/*
 * Keeps per-period app usage statistics in one SQLite table, one row per dateTime key, and reads
 * them back as single rows, summed ranges or a cursor. open() must run before any other call,
 * because it sets the static mDb that every adapter instance shares and that all queries and
 * writes use. Rows are written by addData and rewritten by updateData, which first looks up the
 * row id for the dateTime key. Range methods compare dateTime strings, with both bounds included,
 * and deleteByDateTime removes rows older than a given moment.
 */
package com.gartatec.goclean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AppSummaryStatDBAdapter {
	private static final String TAG = "AppSummaryStatDBAdapter";
	public static final String KEY_ROWID = "id";
	public static final String KEY_DATETIME = "dateTime";
	public static final String KEY_COUNT = "count";
	public static final String KEY_EXETIME = "exeTime";
	public static final String KEY_LASTUSAGE = "lastUsage";
    public static final String KEY_LASTDATAUSAGE = "lastDataUsage";
    public static final String KEY_USAGE = "usage";
    public static final String KEY_DATAUSAGE = "dataUsage";
    public static final String KEY_WIFIUSAGE = "wifiUsage";
	
	private final Context mCtx;
	/**
	 * Static, so every adapter instance sees the same helper and database handle; opening through
	 * one instance serves the others.
	 */
	private static AppSummaryStatDBHelper mDbHelper;
	private static SQLiteDatabase mDb;

	private static final String DATABASE_NAME = "appsummarystat";
	private static final String DATABASE_TABLE = "appsummarystat";
	private static final int DATABASE_VERSION = 1;

    public AppSummaryStatDBAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	/* open the database */
	public AppSummaryStatDBAdapter open() throws SQLException {
		if(mDbHelper == null)
		{
			mDbHelper = new AppSummaryStatDBHelper(mCtx);
		}
		
	    // The handle comes from the helper singleton, which is built once with whichever context
	    // first reaches getInstance.
	    mDb = AppSummaryStatDBHelper.getInstance(mCtx).getWritableDatabase();
		return this;
	}

	/* close the database */
	public void close() {
		try
		{
			mDbHelper.close();
		}
		catch(Exception ex)
		{
			Log.d(TAG, "close error:" + ex.getMessage());
		}
	}

	/* add data to the database table */
    public long addData(String dateTime, long count, long exeTime, long lastUsage, 
    		long lastDataUsage, long usage, long dataUsage, long wifiUsage) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_DATETIME, dateTime);
		initialValues.put(KEY_COUNT, count);
		initialValues.put(KEY_EXETIME, exeTime);
		initialValues.put(KEY_LASTUSAGE, lastUsage);
		initialValues.put(KEY_LASTDATAUSAGE, lastDataUsage);
		initialValues.put(KEY_USAGE, usage);
		initialValues.put(KEY_DATAUSAGE, dataUsage);
		initialValues.put(KEY_WIFIUSAGE, wifiUsage);
		
		// Returns the new row id, or -1 if the insert fails. No uniqueness rule on dateTime
		// exists, so two calls with the same key store two rows, and later lookups act on the
		// first row the query returns.
		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}
	
	public boolean getData(String dateTime, AppSummaryStatData data)
    {
        boolean succeeded = false;
        try
        {
            String str = "SELECT * FROM " + DATABASE_TABLE + " WHERE " + KEY_DATETIME + "=?";
            
            Cursor mCursor = mDb.rawQuery(str, new String[] { dateTime });
            
            if(mCursor == null)
            {
                Log.d(TAG, "getData NO DATA");
                return succeeded;
            }
            
            // Fields are read by position, so these indexes depend on the column order in
            // onCreate: 0 is id, 1 is dateTime, through 8 for wifiUsage.
            if(mCursor.moveToFirst())
            {
                data.dateTime = mCursor.getString(1); 
                data.count = mCursor.getLong(2);
                data.exeTime = mCursor.getLong(3);
                data.lastUsage = mCursor.getLong(4);
                data.lastDataUsage = mCursor.getLong(5);
                data.usage = mCursor.getLong(6);
                data.dataUsage = mCursor.getLong(7);
                data.wifiUsage = mCursor.getLong(8);
                
                succeeded = true;
            }
            else
            {
                Log.d(TAG, "getData failed to moveToFirst");
            }
            
            // Closed on both the found and not-found paths; an exception raised between query and
            // close skips this step.
            mCursor.close();
            mCursor = null;
            
          
        }
        catch(Exception ex)
        {
            Log.d(TAG, "getData error:" + ex.getMessage());
            succeeded = false;
        }
        
        return succeeded;
    }
	
	public long getTotalCount(String dateTimeFrom, String dateTimeTo)
    {
        long total = 0;
        Cursor mCursor = null;
        try
        {
            // A plain SUM with no GROUP BY always yields exactly one row, so moveToFirst succeeds
            // even when no rows fall in the range. Both bounds are inclusive, and the string
            // comparison follows time order because the keys are fixed-width digit strings.
            String str = "SELECT SUM(" + KEY_COUNT + ")" +" FROM " + DATABASE_TABLE + " WHERE " + KEY_DATETIME + " >= ?" + " AND " + KEY_DATETIME + " <= ?";
            mCursor = mDb.rawQuery(str, new String[] { dateTimeFrom, dateTimeTo });
            
            
            if (mCursor == null)
            {
                Log.d(TAG, "getTotalCount cursor is null");
                return 0;
            }
            
            if(mCursor.moveToFirst())
            {
                total = mCursor.getLong(0);
            }
            mCursor.close();
        }
        catch(Exception ex)
        {
            Log.d(TAG, "getTotalCount error:" + ex.getMessage());
        }
        
        return total;
    }
	
	public long getTotalExeTime(String dateTimeFrom, String dateTimeTo)
    {
        long total = 0;
        Cursor mCursor = null;
        try
        {
            String str = "SELECT SUM(" + KEY_EXETIME + ")" +" FROM " + DATABASE_TABLE + " WHERE " + KEY_DATETIME + " >= ?" + " AND " + KEY_DATETIME + " <= ?";
            mCursor = mDb.rawQuery(str, new String[] { dateTimeFrom, dateTimeTo });
            
            
            if (mCursor == null)
            {
                Log.d(TAG, "getTotalCount cursor is null");
                return 0;
            }
            
            if(mCursor.moveToFirst())
            {
                total = mCursor.getLong(0);
            }
            mCursor.close();
        }
        catch(Exception ex)
        {
            Log.d(TAG, "getTotalExeTime error:" + ex.getMessage());
        }
        
        return total;
    }

	/**
	 * Sums mobile data and wifi usage over the inclusive range and writes only those two fields
	 * into data; its other fields stay as they were. Returns false if the query fails.
	 */
	public boolean getTotalUsage(String dateTimeFrom, String dateTimeTo, AppSummaryStatData data)
    {
        boolean succeeded = false;
        Cursor mCursor = null;
        try
        {
            String str = "SELECT SUM(" + KEY_DATAUSAGE + "), SUM(" + KEY_WIFIUSAGE + ")"
            		+ " FROM " + DATABASE_TABLE + " WHERE " + KEY_DATETIME + " >= ?" + " AND " + KEY_DATETIME + " <= ?";
            mCursor = mDb.rawQuery(str, new String[] { dateTimeFrom, dateTimeTo });

            if (mCursor == null)
            {
                Log.d(TAG, "getTotalCount cursor is null");
                return false;
            }

            if(mCursor.moveToFirst())
            {
                data.dataUsage = mCursor.getLong(0);
                data.wifiUsage = mCursor.getLong(1);

                succeeded = true;
            }
            mCursor.close();
        }
        catch(Exception ex)
        {
            Log.d(TAG, "getTotalCount error:" + ex.getMessage());
        }

        return succeeded;
    }
	
    // --- GET LIST
    public Cursor getDataUsageList(String dateTimeFrom, String dateTimeTo)
    {

        String SQL = "SELECT " + KEY_DATETIME + ", " + KEY_DATAUSAGE + ", " + KEY_WIFIUSAGE + " FROM " + DATABASE_TABLE
                + " WHERE "
                + KEY_DATETIME + " >= ?"
                + " AND " + KEY_DATETIME + " <= ?";

        // The cursor stays open and belongs to the caller, who must close it. Its columns are
        // dateTime, dataUsage and wifiUsage, in that order.
        Cursor mCursor = mDb.rawQuery(SQL, new String[] { String.valueOf(dateTimeFrom), String.valueOf(dateTimeTo) });

        Log.d(TAG, "getList SQL:" + SQL + " count:" + mCursor.getCount());

        return mCursor;
    }

	
	public void updateData(AppSummaryStatData data) 
	{
		try
		{
			String str = "SELECT id FROM " + DATABASE_TABLE + " WHERE " + KEY_DATETIME + "=?";
			// longForQuery reads the first column of the first row. If no row has this dateTime it
			// throws; the catch below turns that into a log line, and nothing is written.
			long id = DatabaseUtils.longForQuery(mDb, str, new String[] { data.dateTime });
			
			if(id < 0)
			{
				Log.d(TAG, "updateData data not found: dateTime:" + data.dateTime);
				return;
			}
		
			ContentValues cvalues = new ContentValues();
			cvalues.put(KEY_COUNT, data.count);
			cvalues.put(KEY_EXETIME, data.exeTime);
			cvalues.put(KEY_LASTUSAGE, data.lastUsage);
			cvalues.put(KEY_LASTDATAUSAGE, data.lastDataUsage);
			cvalues.put(KEY_USAGE, data.usage);
			cvalues.put(KEY_DATAUSAGE, data.dataUsage);
			cvalues.put(KEY_WIFIUSAGE, data.wifiUsage);
			
			// The id is a long from the query, so building it into the where clause directly
			// cannot change the clause's shape.
			mDb.update(DATABASE_TABLE, cvalues, KEY_ROWID + "=" + id, null);
		}
		catch(Exception ex)
		{
			Log.d(TAG, "updateData error:" + ex.getMessage());
		}
		
	}

	/**
	 * Packs the values into a data object so that both update paths share one lookup-and-update
	 * routine.
	 */
	public void updateData(String dateTime, long count, long exeTime, long lastUsage, 
    		long lastDataUsage, long usage, long dataUsage, long wifiUsage)
	{
		AppSummaryStatData data = new AppSummaryStatData();
		data.dateTime = dateTime;
		data.count = count;
		data.exeTime = exeTime;
		data.lastUsage = lastUsage;
		data.lastDataUsage = lastDataUsage;
		data.usage = usage;
		data.dataUsage = dataUsage;
		data.wifiUsage = wifiUsage;
		
		updateData(data);
	}
	
    /* Delete old data by dateTime (<dateTime) */
    public boolean deleteByDateTime(long dateTime)
    {
        Date dNow = new Date();
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        
        // The check reads the device clock's current year, not the dateTime argument. While the
        // clock reads 2000 or earlier, nothing is deleted and the method still reports true.
        if(year <= 2000) // skip default datetime
        {
            Log.d(TAG, "deleteByDateTime skip default datetime:" + dNow + "cal.get(Calendar.YEAR):" + year);
            return true;
        }
        
        // Minute precision with the seconds fixed at 00 gives the same fourteen-digit width as
        // stored keys, so the string comparison lines up digit for digit.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm00");
        String mDateTime = formatter.format(dateTime);

        // Returns true only when at least one row was removed. The formatted value is a bare
        // number, which the TEXT column's affinity compares as text.
        return mDb.delete(DATABASE_TABLE, KEY_DATETIME + "<" + mDateTime, null) > 0;
    }

	/* database helper */
    private static class AppSummaryStatDBHelper extends SQLiteOpenHelper {
		
    	/**
    	 * Lazily created singleton; initialize does not synchronize, so concurrent first calls
    	 * could each build a helper.
    	 */
    	private static AppSummaryStatDBHelper mInstance = null;
    	
    	private static void initialize(Context context)
        {
            if (mInstance == null)
            {
                mInstance = new AppSummaryStatDBHelper(context);
            }
        }
    	
    	public static final AppSummaryStatDBHelper getInstance(Context context)
        {
            initialize(context);
            return mInstance;
        }
    	
    	public AppSummaryStatDBHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/* called only once when the database is created for the first time */
		@Override
		public void onCreate(SQLiteDatabase db) {
			// Every value column has TEXT affinity, so numbers are stored as text. SUM and getLong
			// convert them back into numbers when reading.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE 
					+ "(id INTEGER PRIMARY KEY AUTOINCREMENT, " 
					+ KEY_DATETIME + " TEXT, "
					+ KEY_COUNT + " TEXT, "
					+ KEY_EXETIME + " TEXT, "
					+ KEY_LASTUSAGE + " TEXT, "
					+ KEY_LASTDATAUSAGE + " TEXT, "
					+ KEY_USAGE + " TEXT, "
					+ KEY_DATAUSAGE + " TEXT, "
					+ KEY_WIFIUSAGE + " TEXT);");
		}

		/* called whenever the version number is changed */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Version 1 is the only schema, so an upgrade only logs and leaves the table as it is.
			Log.d("AppSummaryStatDBHelper", "onUpgrade START");
		}
	}


}
