/*
 * Keeps per-package app usage samples in one SQLite table and answers lookup, sum and grouping
 * queries over it. A caller builds an adapter and calls open. open gets a writable database
 * through a lazily created helper and keeps it in a static field that every adapter instance
 * shares. The caller then uses the insert, update, delete and query methods, and may call close at
 * the end. Each row holds a dateTime digit string, a package name and numeric counters, all stored
 * in TEXT columns. The getExeUsageDataList methods read rows inside a day window and fold each run
 * of same-package rows into one list entry with summed counts and seconds. They also report the
 * earliest and latest row time through a list that the caller supplies.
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
import java.util.List;

public class AppStatDBAdapter{
	
	private static final String TAG = "AppStatDBAdapter";
    // Database fields
    public static final String KEY_ROWID = "id";
    /**
     * Every value column, these numeric ones included, is declared TEXT in onCreate, so SQLite
     * stores the longs that are passed in as text.
     */
    public static final String KEY_DATETIME = "dateTime";
    public static final String KEY_PACKAGE = "package";
    public static final String KEY_COUNT = "count";
    public static final String KEY_EXETIME = "exeTime";
    public static final String KEY_USAGE = "usage";
    public static final String KEY_DATAUSAGE = "dataUsage";
    public static final String KEY_WIFIUSAGE = "wifiUsage";
    
    /**
     * The database file and its one table share this name. DATABASE_VERSION is 1 and onUpgrade
     * only logs, so raising the version would leave the schema unchanged.
     */
    private static final String DATABASE_NAME = "appstat";
    private static final String DATABASE_TABLE = "appstat";
    private static final int DATABASE_VERSION = 1;
    

    /**
     * The only use of this context is to build the helper in open.
     */
    private final Context mCtx;
    
    /* AppStatDBHelper for singleton pattern */
    private static class AppStatDBHelper extends SQLiteOpenHelper{
    	
    	/**
    	 * getInstance creates this helper on its first call and returns the same object after
    	 * that, so any context passed on a later call is ignored.
    	 */
    	private static AppStatDBHelper mInstance;
    	private static void initialize(Context aContext) {
            if (null == mInstance) {
                mInstance = new AppStatDBHelper(aContext);
            }
        }
        
        public static final AppStatDBHelper getInstance(Context aContext) {
            initialize(aContext);
            return mInstance;
        }

    	public AppStatDBHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
    	
		@Override
		public void onCreate(SQLiteDatabase db) {
			// IF NOT EXISTS lets the statement run harmlessly when the table already exists.
			// AUTOINCREMENT makes ids rise in insert order, and getExeUsageDataList2 and
			// getExeUsageDataList5 use that order to pick the newest rows.
			String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE + "(" +
                    KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            		KEY_DATETIME + " TEXT, " + 
            		KEY_PACKAGE + " TEXT, " + 
            		KEY_COUNT + " TEXT, " +
                    KEY_EXETIME + " TEXT, " +
                    KEY_USAGE + " TEXT, " +
                    KEY_DATAUSAGE + " TEXT, " + 
                    KEY_WIFIUSAGE + " TEXT" + ");";
			db.execSQL(DATABASE_CREATE);
		}
	
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// No schema change is made here; the table is left as it is on any version change.
			Log.d("AppStatDBHelper", "onUpgrade START");
		}	
    }


    
    /**
     * Both fields are static, so all adapter instances share one helper reference and one open
     * database. mDb starts null, so open must run before any other method here.
     */
    private static AppStatDBHelper mDbHelper;
    private static SQLiteDatabase mDb;

    /**
     * Constructor - takes the context to allow the database to be
     * opened/created
     * 
     * @param ctx the Context within which to work
     */
    public AppStatDBAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * Open the DB. If it cannot be opened, try to create a new
     * instance of the database. If it cannot be created, throw an exception to
     * signal the failure
     * 
     * @return this (self reference, allowing this to be chained in an
     *         initialization call)
     * @throws SQLException if the database could be neither opened or created
     */
    public AppStatDBAdapter open() throws SQLException {
    	// mDbHelper is constructed here directly, and it is a separate object from the singleton
    	// whose database is opened on the next line; close acts on mDbHelper.
    	if(mDbHelper == null)
    		mDbHelper = new AppStatDBHelper(mCtx);
        // On first use, getWritableDatabase runs onCreate to make the table. It throws
        // SQLiteException, a kind of SQLException, when the database cannot be opened for writing.
        mDb = AppStatDBHelper.getInstance(mCtx).getWritableDatabase();
        
        return this;
    }
    
    public void close() {
    	try {
    		// Any error while closing is logged and swallowed, so close itself never throws.
    		mDbHelper.close();
    	}catch(Exception ex) {
    		Log.d(TAG, "close error:" + ex.getMessage());
    	}
    }
    
    /**
     * DB query api
     */
    public long addData(String datetime, String pkgName, long count, long exeTime, long usage, long dataUsage, long wifiUsage)
    {
    	// There is no check for an existing row with the same dateTime and package, so repeated
    	// calls create duplicate rows. The return value is the new row id, or -1 when the insert
    	// fails.
    	ContentValues init = new ContentValues();
    	
    	init.put(KEY_DATETIME, datetime);
    	init.put(KEY_PACKAGE, pkgName);
    	init.put(KEY_COUNT, count);
    	init.put(KEY_EXETIME,  exeTime);
    	init.put(KEY_USAGE,  usage);
    	init.put(KEY_DATAUSAGE,  dataUsage);
    	init.put(KEY_WIFIUSAGE, wifiUsage);
    	
    	return mDb.insert(DATABASE_TABLE, null, init);
    }
    
    /**
     * Copies the first row whose dateTime and package match exactly into data and returns true. It
     * returns false when nothing matches or the query throws; with no match, data is left
     * untouched.
     */
    public boolean getData(String datetime, String pkgName, AppStatData data)
    {
    	try {
    	    String sqlcount = "SELECT * FROM " +
                    DATABASE_TABLE + " WHERE " +
                    KEY_DATETIME + "=?" + " AND " + 
                    KEY_PACKAGE + "=?";
	    	Cursor mCursor = mDb.rawQuery(sqlcount, new String[] { datetime, pkgName });
	    	
	    	if(mCursor == null) {
	    		Log.d(TAG, "getData NO DATA");
	    		return false;
	    	}
	 
	    	if (mCursor.moveToFirst()) {
                // Indexes follow the column order of SELECT *: 0 is id and is skipped, then
                // dateTime, package, count, exeTime, usage, dataUsage and wifiUsage. getLong reads
                // the stored digit text as a number.
                data.dateTime = mCursor.getString(1);
                data.pkgName = mCursor.getString(2);
                data.count = mCursor.getLong(3);
                data.exeTime = mCursor.getLong(4);
                data.usage = mCursor.getLong(5);
                data.dataUsage = mCursor.getLong(6);
                data.wifiUsage = mCursor.getLong(7);
	    	} else {
	    		Log.d(TAG, "getData failed to moveToFirst");
	    		mCursor.close();
	    		return false;
	    	}
	    	mCursor.close();
    	}catch(Exception ex) {
    		Log.d(TAG, "getData error:" + ex.getMessage());
    		return false;
    	}
    	
    	return true;
    }
    
    /**
     * Sums count over rows whose dateTime lies between minTime and maxTime, both inclusive. An
     * empty pkgName covers every package; any other value matches that package exactly. Errors,
     * including a null pkgName, are logged and give 0.
     */
    public long getTotalCount(String minTime, String maxTime, String pkgName)
    {
    	long count = 0;
    	try {
    	    // dateTime is TEXT and the bounds are bound as strings, so the comparison is textual.
    	    // It follows time order only while the bounds and the stored values share the same
    	    // fixed-width digit format.
    	    String sqlcount = "SELECT SUM(count) FROM " + DATABASE_TABLE + " WHERE " +
                    KEY_DATETIME + " >= ?" + " AND " +
                    KEY_DATETIME + " <= ?";
    	    String[] args = new String[] { minTime, maxTime };
    		if(pkgName.length() > 0) {
    	    	sqlcount += " AND " + KEY_PACKAGE + " = ?";
    	    	args = new String[] { minTime, maxTime, pkgName };
    		}
	    	Cursor mCursor = mDb.rawQuery(sqlcount, args);
	    	if(mCursor == null) {
	    		Log.d(TAG, "getTotalCount cursor is null");
	    		return count;
	    	}
	    	if (mCursor.moveToFirst()) {
	    		count = mCursor.getLong(0);
	    	}
	    	mCursor.close();
    	}catch(Exception ex) {
    		Log.d(TAG, "getTotalCount error:" + ex.getMessage());
    	}
    	
    	return count;
    }
       
    /**
     * Uses the same filter as getTotalCount but sums exeTime. The stored values are summed as they
     * are, without the division by 1000 that the getExeUsageDataList methods apply.
     */
    public long getTotalExeTime(String minTime, String maxTime, String pkgName)
    {
    	long exe = 0;
    	try {
    		String sqlcount = "SELECT SUM(exeTime) FROM " + DATABASE_TABLE + " WHERE " +
    	    		KEY_DATETIME + " >= ?" + " AND " +
    	    		KEY_DATETIME + " <= ?";
    		String[] args = new String[] { minTime, maxTime };
    		if(pkgName.length() > 0) {
    			sqlcount += " AND " + KEY_PACKAGE + " = ?";
    			args = new String[] { minTime, maxTime, pkgName };
    		}
	    	Cursor mCursor = mDb.rawQuery(sqlcount, args);
	    	if(mCursor == null) {
	    		Log.d(TAG, "getTotalCount cursor is null");
	    		return exe;
	    	}
	    	if (mCursor.moveToFirst()) {
	    		exe = mCursor.getLong(0);
	    	}
	    	mCursor.close();
    	}catch(Exception ex) {
    		Log.d(TAG, "getTotalExeTime error:" + ex.getMessage());
    	}
    	
    	return exe;
    }
    
    /**
     * Uses the same filter as getTotalCount. It writes SUM(dataUsage) into data.dataUsage and
     * SUM(wifiUsage) into data.wifiUsage, and returns false when the query fails or gives no row.
     */
    public boolean getTotalUsage(String minTime, String maxTime, String pkgName, AppStatData data)
    {
    	try {
    		String sqlcount = "SELECT SUM(dataUsage), SUM(wifiUsage) FROM " + DATABASE_TABLE + " WHERE " +
    	    		KEY_DATETIME + " >= ?" + " AND " +
    	    		KEY_DATETIME + " <= ?";
    		String[] args = new String[] { minTime, maxTime };
    		if(pkgName.length() > 0) {
    			sqlcount += " AND " + KEY_PACKAGE + " = ?";
    			args = new String[] { minTime, maxTime, pkgName };
    		}
	    	Cursor mCursor = mDb.rawQuery(sqlcount, args);
	    	if(mCursor == null) {
	    		Log.d(TAG, "getTotalCount cursor is null");
	    		return false;
	    	}
	    	if (mCursor.moveToFirst()) {
	    		data.dataUsage = mCursor.getLong(0);
	    		data.wifiUsage = mCursor.getLong(1);
	    	} else {
	    		mCursor.close();
	    		return false;
	    	}
	    	mCursor.close();
    	}catch(Exception ex) {
    		Log.d(TAG, "getTotalCount error:" + ex.getMessage());
    		return false;
    	}
    	
    	return true;
    }
        


    /**
     * Works like getTotalUsage across all packages, but reads the sums as strings and parses them.
     * When no row is in range, SUM gives NULL, getString returns null and Long.valueOf throws. The
     * catch then returns false and data.dataUsage is left as it was.
     */
    public boolean getTotalDataUsage(String minTime, String maxTime, AppStatData data)
    {
        Cursor mCursor = null;

        String sqlcount = "SELECT SUM(" + KEY_DATAUSAGE + "), SUM(" + KEY_WIFIUSAGE + ") FROM " +
                DATABASE_TABLE + " WHERE " +
                KEY_DATETIME + " >= ? AND " +
                KEY_DATETIME + " <= ?";

        try {
            mCursor = mDb.rawQuery(sqlcount, new String[] { minTime, maxTime });
            if(mCursor == null) {
                Log.d(TAG, "getTotalData() cursor is null");
                return false;
            }
            if (mCursor.moveToFirst()) {
                data.dataUsage = Long.valueOf(mCursor.getString(0));
                data.wifiUsage = Long.valueOf(mCursor.getString(1));
            } else {
                mCursor.close();
                return false;
            }

            mCursor.close();

        }catch(Exception ex) {
            // The cursor can still be open when parsing throws, so it is closed on this path too.
            if(mCursor != null)
                mCursor.close();
            Log.d(TAG, "getTotalDataUsage() error:" + ex.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Both bounds are inclusive. The caller owns the returned cursor and must close it.
     */
    public Cursor getDataUsageList(String startTime, String endTime)
    {
        // Rows are ordered by package only, so the rows of one package come back in no set
        // dateTime order.
        String mSQL = "SELECT " + KEY_PACKAGE + ", " + KEY_DATETIME + ", " + KEY_DATAUSAGE + ", " + KEY_WIFIUSAGE +
                " FROM " + DATABASE_TABLE +
                " WHERE " + KEY_DATETIME + " >= ?" +
                " AND " + KEY_DATETIME + " <= ?" +
                " ORDER BY " + KEY_PACKAGE;

        Cursor rows = mDb.rawQuery(mSQL, new String[] { String.valueOf(startTime), String.valueOf(endTime) });
        // Calling getCount makes the cursor run the query before it is returned.
        Log.d(TAG, "getList SQL:" + mSQL + " count:" + rows.getCount());
        return rows;
    }

    
    /**
     * Looks up the id of a row matching statData's dateTime and package, then overwrites that
     * row's count, exeTime, usage, dataUsage and wifiUsage. dateTime and package stay as they are,
     * and the new values replace the stored ones rather than adding to them.
     */
    public void updateData(AppStatData statData)
    {
    	try {
	    	String mSQL = "SELECT " + KEY_ROWID + " FROM " + DATABASE_TABLE + " WHERE " +
	    			KEY_DATETIME + "=?" + " AND " + KEY_PACKAGE + "=?";
	    	
	    	// longForQuery throws when no row matches, so a missing row ends up in the catch below
	    	// and is only logged. When there are duplicate rows, only the first id returned is
	    	// updated.
	    	long rowId = DatabaseUtils.longForQuery(mDb, mSQL, new String[] { statData.dateTime, statData.pkgName });
	    	if(rowId < 0) {
	    		Log.d(TAG, "updateData data not found: dateTime:" + statData.dateTime + " package:" + statData.pkgName);
	    		return;
	    	}
	    	
	    	ContentValues updateValues = new ContentValues();
	    	updateValues.put(KEY_COUNT, statData.count);
	    	updateValues.put(KEY_EXETIME, statData.exeTime);
	    	updateValues.put(KEY_USAGE, statData.usage);
	    	updateValues.put(KEY_DATAUSAGE, statData.dataUsage);
	    	updateValues.put(KEY_WIFIUSAGE, statData.wifiUsage);
   	       	
	    	mDb.update(DATABASE_TABLE, updateValues, KEY_ROWID + "=" + rowId, null);
    	}catch(Exception ex) {
    		Log.d(TAG, "updateData error:" + ex.getMessage());
    	}
    }
    
    /**
     * Packs the arguments into an AppStatData and hands it to updateData(AppStatData), so it
     * behaves the same way, including returning silently when no row matches.
     */
    public void updateData(String datetime, String pkgName, long count, long exeTime, long usage, long dataUsage, long wifiUsage)
    {
    	AppStatData appData = new AppStatData();
    	appData.dateTime = datetime;
    	appData.pkgName = pkgName;
    	appData.count = count;
    	appData.exeTime = exeTime;
    	appData.usage = usage;
    	appData.dataUsage = dataUsage;
    	appData.wifiUsage = wifiUsage;
    	updateData(appData);
    }
    
    /**
     * Deletes each row whose dateTime is below a cutoff built from compareValue, a time in
     * milliseconds. It returns true only when at least one row was removed.
     */
    public boolean deleteByDateTime(long compareValue)
    {
    	Date now = new Date();
    	Calendar cal = Calendar.getInstance();
    	// When the device calendar reports year 2000 or earlier, nothing is deleted and true is
    	// returned.
    	if(cal.get(Calendar.YEAR) <= 2000) {
    		Log.d(TAG, "deleteByDateTime skip default datetime:" + now + "cal.get(Calendar.YEAR):" + cal.get(Calendar.YEAR));
    		return true;
    	}
    	
    	// The cutoff is compareValue in the default time zone, written as yyyyMMddHHmm plus two
    	// literal zero digits. It goes unquoted into the where clause.
    	SimpleDateFormat fd = new SimpleDateFormat("yyyyMMddHHmm00");
    	return mDb.delete(DATABASE_TABLE, KEY_DATETIME + "<" + fd.format(new Date(compareValue)), null) > 0;
    }

    /**
     * Appends one entry per package to deleteList, holding the package name and its greatest
     * dateTime parsed as yyyyMMddHHmm, with useDate set. MAX on the TEXT column picks the greatest
     * string. The method returns 0 whatever it finds, and a parse failure ends the scan, keeping
     * the entries added so far.
     */
    public long getLastUsageDataList( List<AppDeleteData> deleteList )
    {
    	long count = 0;
    	Cursor rows = null;
    	SimpleDateFormat form = new SimpleDateFormat("yyyyMMddHHmm");
    	
    	try {
    		String mSQL = "SELECT " + KEY_PACKAGE + ", " + "MAX(" + KEY_DATETIME + ")" +
    				" FROM " + DATABASE_TABLE + " GROUP BY " + KEY_PACKAGE;
    		
    		rows = mDb.rawQuery(mSQL, null);
            if(rows.moveToFirst())
            {
            	do {
            		AppDeleteData data = new AppDeleteData();
            		data.processName = rows.getString(0);
            		data.useDate = true;
            		data.date = form.parse(rows.getString(1));
            		deleteList.add(data);
            	}while(rows.moveToNext());
            }
            rows.close();
    	}catch(Exception ex) {
    		Log.d(TAG, "getLastUsageDataList error:" + ex.getMessage());
    	}
    	
    	
    	return count;
    }

    /**
     * Groups rows by package and appends one AppDeleteData for each run of same-named rows.
     * startTime is widened to the start of its day and endTime to the end of its day. range receives the earliest and then the latest row time
     * seen. Always returns 0.
     */
    public long getExeUsageDataList( List<AppDeleteData> deleteList, long startTime, long endTime, List range)
    {
    	long count = 0;
    	Cursor rows = null;
    	
    	// prevPkgName starts empty, so the first row never closes a group. Rows with an empty
    	// package are summed but never emitted, because both emit points need a non-empty name,
    	// and their totals are dropped when the next package starts.
    	String prevPkgName = new String("");
    	String datetime = new String("");
    	String prevDatetime = new String("");
    	
    	count = 0;
    	
    	// form reads the stored 12-digit dateTime. Each format uses the default time zone, so the
    	// day bounds built below are local days.
    	SimpleDateFormat form = new SimpleDateFormat("yyyyMMddHHmm");
        SimpleDateFormat form1 = new SimpleDateFormat("yyyyMMdd0000");
        SimpleDateFormat form2 = new SimpleDateFormat("yyyyMMdd2359");
    	// If no row matches, these initial values go into range: Date(startTime) first, then
    	// Date(endTime).
    	Date maxDate = new Date(endTime);
    	Date minDate = new Date(startTime);
    	
    	// form1 renders startTime as yyyyMMdd followed by 0000, and form2 renders endTime as
    	// yyyyMMdd followed by 2359. Both are read as 12-digit numbers that compare against the
    	// stored dateTime.
    	long startValue = Long.valueOf(form1.format(startTime));
    	long endValue = Long.valueOf(form2.format(endTime));
    	
    	try {
    		
    		// The cast turns the text dateTime into a number, so the window test is numeric. The
    		// bounds are written into the SQL as digits, not bound as arguments.
    		String mSQL = "SELECT " + KEY_PACKAGE + ", " + KEY_DATETIME + ", " + KEY_COUNT + ", " + KEY_EXETIME + 
    				" FROM " + DATABASE_TABLE +
    				" WHERE cast(" + KEY_DATETIME + " as long) >= " + startValue + " AND " + 
    				"       cast(" + KEY_DATETIME + " as long) <= " + endValue + 
    				"  ORDER BY " + KEY_PACKAGE;
    		rows = mDb.rawQuery(mSQL, null);
    		
            if(rows.moveToFirst())
            {
            	// Worked trace for rows A at t1, A at t2, B at t3. The first row opens group A and
            	// the second adds to it. The third closes A with date t2 and opens B, and reaching
            	// the end of the cursor emits B with date t3.
            	boolean bFirst = true;
            	long runCount = 0;
            	long exeSeconds = 0;
            	
            	do {
            		// ORDER BY uses SQLite's case-sensitive default collation while the group
            		// check below ignores case. So names that differ only in case merge only when
            		// their rows happen to be adjacent.
            		String pkgName = rows.getString(0);
            		datetime = rows.getString(1);
            		String rcount = rows.getString(2);
            		String exterval = rows.getString(3);
            		
                	
            		// A package change, compared ignoring case, closes the previous group. Like the
            		// last group below, it is dated by its own last row.
            		if(!prevPkgName.equalsIgnoreCase(pkgName)) {
            			if(prevPkgName.length() != 0) {
            				AppDeleteData data = new AppDeleteData(); 
            				data.processName = prevPkgName;
            				data.executeTime = exeSeconds;
            				data.count = runCount;
                    		
            				data.date = form.parse(prevDatetime);
                		
            				deleteList.add(data);
            			}
            			runCount = 0;
            			exeSeconds = 0;
            		}
        			
        			// Only positive exeTime values count, and each is divided by 1000 with the
        			// fraction dropped: 2500 and 1999 add 2 and 1 seconds, not 4. A NULL or
        			// non-numeric count or exeTime makes Long.valueOf throw, which ends the scan.
        			if (Long.valueOf(exterval) > 0) {
                    	exeSeconds += (Long.valueOf(exterval) / 1000);
                    }
        			runCount += Long.valueOf(rcount);
        			
                    // minDate and maxDate span every row read, across all packages, not a single
                    // group. Once any row is read, they replace the startTime and endTime
                    // defaults.
                    if(bFirst) {
                    	 minDate = form.parse(datetime);
                    	 maxDate = form.parse(datetime);
                    	 bFirst = false;
                    }
                    else {
                    	if(minDate.getTime() > form.parse(datetime).getTime())
                       	 	minDate = form.parse(datetime);
                    	if(maxDate.getTime() < form.parse(datetime).getTime())
                    		maxDate = form.parse(datetime);
                    }
                    
            		// The open group is emitted here because no later row will close it.
            		if(rows.moveToNext() == false) {
            			if(pkgName.length() != 0) {
            				AppDeleteData data = new AppDeleteData();
                			data.processName = pkgName;
                			data.executeTime = exeSeconds;
                			data.count = runCount;
                			data.date = form.parse(datetime);
                		
                			deleteList.add(data);
            			}
                		break;
            		}
            		// prevDatetime keeps this row's time so the group can be dated if the next row
            		// starts a new package.
            		prevPkgName = pkgName;
            		prevDatetime = datetime;
            	}while(true);
            }
            
            rows.close();
    	}catch(Exception ex) {
    		// An exception skips the remaining rows. Entries already appended stay in deleteList,
    		// and range still gets the minimum and maximum seen so far.
    		Log.d(TAG, "getLastUsageDataList error:" + ex.getMessage());
    	}
    	// The minimum is added first and the maximum second. Both are appended after whatever
    	// range already holds, even when the scan failed.
    	range.add(minDate);
    	range.add(maxDate);
    	
    	return count;
    }

    /**
     * Same grouping as getExeUsageDataList, but over the 150 newest rows by id. These rows are not
     * ordered by package, so a package whose rows are not adjacent yields several entries. Each
     * entry's date is that of its group's first, newest row.
     */
    public long getExeUsageDataList2( List<AppDeleteData> deleteList, long startTime, long endTime, List range)
    {
    	long count = 0;
    	Cursor rows = null;
    	
    	String prevPkgName = new String("");
    	String datetime = new String("");
    	String groupDatetime = new String("");
    	
    	count = 0;
    	
    	SimpleDateFormat form = new SimpleDateFormat("yyyyMMddHHmm");
        SimpleDateFormat form1 = new SimpleDateFormat("yyyyMMdd0000");
        SimpleDateFormat form2 = new SimpleDateFormat("yyyyMMdd2359");
    	Date maxDate = new Date(endTime);
    	Date minDate = new Date(startTime);
    	
    	long startValue = Long.valueOf(form1.format(startTime));
    	long endValue = Long.valueOf(form2.format(endTime));
    	
    	try {
    		
    		// After the day filter, at most 150 rows come back, highest id first. Columns are read
    		// by position from SELECT *: 1 dateTime, 2 package, 3 count, 4 exeTime.
    		String mSQL = "SELECT * FROM " + DATABASE_TABLE +
    				" WHERE cast(" + KEY_DATETIME + " as long) >= " + startValue + " AND " + 
    				"       cast(" + KEY_DATETIME + " as long) <= " + endValue + 
    				"  ORDER BY " + KEY_ROWID + " DESC LIMIT 150";
    		Log.d(TAG, "getExeUsageDataList sql:" + mSQL);
    		rows = mDb.rawQuery(mSQL, null);
    		
            if(rows.moveToFirst())
            {
            	boolean bFirst = true;
            	long runCount = 0;
            	long exeSeconds = 0;
            	
            	do {
            		String pkgName = rows.getString(2);
            		datetime = rows.getString(1);
            		String rcount = rows.getString(3);
            		String exterval = rows.getString(4);
            		
                	
            		// For rows with ids 9 A, 8 A, 7 B, 6 A, the scan yields three entries. The
            		// first is A, summing ids 9 and 8 and dated by 9. Then comes B, dated by 7,
            		// and a second A, dated by 6.
            		if(!prevPkgName.equalsIgnoreCase(pkgName)) {
            			if(prevPkgName.length() != 0) {
            				AppDeleteData data = new AppDeleteData(); 
            				data.processName = prevPkgName;
            				data.executeTime = exeSeconds;
            				data.count = runCount;
                    		
            				data.date = form.parse(groupDatetime);
                		
            				deleteList.add(data);
            			}
            			runCount = 0;
            			exeSeconds = 0;
            			// The time is set only when a group opens. The entry emitted after the
            			// last row uses it too, so that entry is also dated by its opening row.
            			groupDatetime = datetime;
            		}
        			
        			if (Long.valueOf(exterval) > 0) {
                    	exeSeconds += (Long.valueOf(exterval) / 1000);
                    }
        			runCount += Long.valueOf(rcount);
        			
                    // Rows arrive in id order, not time order, so each row is still compared to
                    // find the minimum and maximum.
                    if(bFirst) {
                    	 minDate = form.parse(datetime);
                    	 maxDate = form.parse(datetime);
                    	 bFirst = false;
                    }
                    else {
                    	if(minDate.getTime() > form.parse(datetime).getTime())
                       	 	minDate = form.parse(datetime);
                    	if(maxDate.getTime() < form.parse(datetime).getTime())
                    		maxDate = form.parse(datetime);
                    }
                    
            		if(rows.moveToNext() == false) {
            			if(pkgName.length() != 0) {
            				AppDeleteData data = new AppDeleteData();
                			data.processName = pkgName;
                			data.executeTime = exeSeconds;
                			data.count = runCount;
                			data.date = form.parse(groupDatetime);
                		
                			deleteList.add(data);
            			}
                		break;
            		}
            		prevPkgName = pkgName;
            	}while(true);
            }
            
            rows.close();
    	}catch(Exception ex) {
    		Log.d(TAG, "getLastUsageDataList error:" + ex.getMessage());
    	}
    	range.add(minDate);
    	range.add(maxDate);
    	
    	return count;
    }
    
    /**
     * Runs the same query, grouping and range reporting as getExeUsageDataList, but appends
     * PermissionScanData entries to scanList. Each entry is dated by its group's last row in
     * cursor order, and the method returns 0.
     */
    public long getExeUsageDataList3( List<PermissionScanData> scanList, long startTime, long endTime, List range)
    {
    	long count = 0;
    	Cursor rows = null;
    	
    	String prevPkgName = new String("");
    	String datetime = new String("");
    	String prevDatetime = new String("");
    	
    	count = 0;
    	
    	SimpleDateFormat form = new SimpleDateFormat("yyyyMMddHHmm");
        SimpleDateFormat form1 = new SimpleDateFormat("yyyyMMdd0000");
        SimpleDateFormat form2 = new SimpleDateFormat("yyyyMMdd2359");
    	Date maxDate = new Date(endTime);
    	Date minDate = new Date(startTime);
    	
    	// startValue is startTime's local date followed by 0000 and endValue is endTime's local
    	// date followed by 2359, both compared numerically with the cast dateTime.
    	long startValue = Long.valueOf(form1.format(startTime));
    	long endValue = Long.valueOf(form2.format(endTime));
    	
    	try {
    		
    		String mSQL = "SELECT " + KEY_PACKAGE + ", " + KEY_DATETIME + ", " + KEY_COUNT + ", " + KEY_EXETIME + 
    				" FROM " + DATABASE_TABLE +
    				" WHERE cast(" + KEY_DATETIME + " as long) >= " + startValue + " AND " + 
    				"       cast(" + KEY_DATETIME + " as long) <= " + endValue + 
    				"  ORDER BY " + KEY_PACKAGE;
    		
    		rows = mDb.rawQuery(mSQL, null);
    		
            if(rows.moveToFirst())
            {
            	boolean bFirst = true;
            	long runCount = 0;
            	long exeSeconds = 0;
            	
            	do {
            		String pkgName = rows.getString(0);
            		datetime = rows.getString(1);
            		String rcount = rows.getString(2);
            		String exterval = rows.getString(3);
            		
                	
            		if(!prevPkgName.equalsIgnoreCase(pkgName)) {
            			if(prevPkgName.length() != 0) {
            				PermissionScanData data = new PermissionScanData();
            				data.processName = prevPkgName;
            				data.executeTime = exeSeconds;
            				data.count = runCount;
                    		
            				data.date = form.parse(prevDatetime);
                		
            				scanList.add(data);
            			}
            			runCount = 0;
            			exeSeconds = 0;
            		}
        			
        			if (Long.valueOf(exterval) > 0) {
                    	exeSeconds += (Long.valueOf(exterval) / 1000);
                    }
        			runCount += Long.valueOf(rcount);
        			
                    if(bFirst) {
                    	 minDate = form.parse(datetime);
                    	 maxDate = form.parse(datetime);
                    	 bFirst = false;
                    }
                    else {
                    	if(minDate.getTime() > form.parse(datetime).getTime())
                       	 	minDate = form.parse(datetime);
                    	if(maxDate.getTime() < form.parse(datetime).getTime())
                    		maxDate = form.parse(datetime);
                    }
                    
            		if(rows.moveToNext() == false) {
            			if(pkgName.length() != 0) {
            				PermissionScanData data = new PermissionScanData();
            				data.processName = pkgName;
                			data.executeTime = exeSeconds;
                			data.count = runCount;
                			data.date = form.parse(datetime);
                		
                			scanList.add(data);
            			}
                		break;
            		}
            		prevPkgName = pkgName;
            		prevDatetime = datetime;
            	}while(true);
            }
            
            rows.close();
    	}catch(Exception ex) {
    		Log.d(TAG, "getLastUsageDataList error:" + ex.getMessage());
    	}
    	range.add(minDate);
    	range.add(maxDate);
    	
    	return count;
    }

    /**
     * Runs the same query and steps as getExeUsageDataList3, appending PermissionScanData entries
     * to scanList and returning 0.
     */
    public long getExeUsageDataList4( List<PermissionScanData> scanList, long startTime, long endTime, List range)
    {
    	long count = 0;
    	Cursor rows = null;
    	
    	String prevPkgName = new String("");
    	String datetime = new String("");
    	String prevDatetime = new String("");
    	
    	count = 0;
    	
    	SimpleDateFormat form = new SimpleDateFormat("yyyyMMddHHmm");
        SimpleDateFormat form1 = new SimpleDateFormat("yyyyMMdd0000");
        SimpleDateFormat form2 = new SimpleDateFormat("yyyyMMdd2359");
    	Date maxDate = new Date(endTime);
    	Date minDate = new Date(startTime);
    	
    	long startValue = Long.valueOf(form1.format(startTime));
    	// If endTime falls on an earlier day than startTime, endValue is below startValue and no
    	// row matches. range then receives Date(startTime) followed by Date(endTime).
    	long endValue = Long.valueOf(form2.format(endTime));
    	
    	try {
    		
    		String mSQL = "SELECT " + KEY_PACKAGE + ", " + KEY_DATETIME + ", " + KEY_COUNT + ", " + KEY_EXETIME + 
    				" FROM " + DATABASE_TABLE +
    				" WHERE cast(" + KEY_DATETIME + " as long) >= " + startValue + " AND " + 
    				"       cast(" + KEY_DATETIME + " as long) <= " + endValue + 
    				"  ORDER BY " + KEY_PACKAGE;
    		
    		rows = mDb.rawQuery(mSQL, null);
    		
            if(rows.moveToFirst())
            {
            	boolean bFirst = true;
            	long runCount = 0;
            	long exeSeconds = 0;
            	
            	do {
            		String pkgName = rows.getString(0);
            		datetime = rows.getString(1);
            		String rcount = rows.getString(2);
            		String exterval = rows.getString(3);
            		
                	
            		if(!prevPkgName.equalsIgnoreCase(pkgName)) {
            			if(prevPkgName.length() != 0) {
            				PermissionScanData data = new PermissionScanData();
            				data.processName = prevPkgName;
            				data.executeTime = exeSeconds;
            				data.count = runCount;
                    		
            				data.date = form.parse(prevDatetime);
                		
            				scanList.add(data);
            			}
            			runCount = 0;
            			exeSeconds = 0;
            		}
        			
        			if (Long.valueOf(exterval) > 0) {
                    	exeSeconds += (Long.valueOf(exterval) / 1000);
                    }
        			runCount += Long.valueOf(rcount);
        			
                    if(bFirst) {
                    	 minDate = form.parse(datetime);
                    	 maxDate = form.parse(datetime);
                    	 bFirst = false;
                    }
                    else {
                    	if(minDate.getTime() > form.parse(datetime).getTime())
                       	 	minDate = form.parse(datetime);
                    	if(maxDate.getTime() < form.parse(datetime).getTime())
                    		maxDate = form.parse(datetime);
                    }
                    
            		// Reaching the end of the cursor emits the open group, dated by the current
            		// row.
            		if(rows.moveToNext() == false) {
            			if(pkgName.length() != 0) {
            				PermissionScanData data = new PermissionScanData();
            				data.processName = pkgName;
                			data.executeTime = exeSeconds;
                			data.count = runCount;
                			data.date = form.parse(datetime);
                		
                			scanList.add(data);
            			}
                		break;
            		}
            		prevPkgName = pkgName;
            		prevDatetime = datetime;
            	}while(true);
            }
            
            rows.close();
    	}catch(Exception ex) {
    		Log.d(TAG, "getLastUsageDataList error:" + ex.getMessage());
    	}
    	range.add(minDate);
    	range.add(maxDate);
    	
    	return count;
    }
    
    /**
     * Same as getExeUsageDataList2, limited to the 150 newest rows, filling PermissionScanData entries.
     */
    public long getExeUsageDataList5( List<PermissionScanData> scanList, long startTime, long endTime, List range)
    {
    	long count = 0;
    	Cursor rows = null;
    	
    	String prevPkgName = new String("");
    	String datetime = new String("");
    	String groupDatetime = new String("");
    	
    	count = 0;
    	
    	SimpleDateFormat form = new SimpleDateFormat("yyyyMMddHHmm");
        SimpleDateFormat form1 = new SimpleDateFormat("yyyyMMdd0000");
        SimpleDateFormat form2 = new SimpleDateFormat("yyyyMMdd2359");
    	Date maxDate = new Date(endTime);
    	Date minDate = new Date(startTime);
    	
    	long startValue = Long.valueOf(form1.format(startTime));
    	long endValue = Long.valueOf(form2.format(endTime));
    	
    	try {
    		
    		// After the day filter, the 150 highest ids come back. Columns are read by position: 1
    		// dateTime, 2 package, 3 count, 4 exeTime.
    		String mSQL = "SELECT * FROM " + DATABASE_TABLE +
    				" WHERE cast(" + KEY_DATETIME + " as long) >= " + startValue + " AND " + 
    				"       cast(" + KEY_DATETIME + " as long) <= " + endValue + 
    				"  ORDER BY " + KEY_ROWID + " DESC LIMIT 150";
    		Log.d(TAG, "getExeUsageDataList sql:" + mSQL);
    		rows = mDb.rawQuery(mSQL, null);
    		
            if(rows.moveToFirst())
            {
            	boolean bFirst = true;
            	long runCount = 0;
            	long exeSeconds = 0;
            	
            	do {
            		String pkgName = rows.getString(2);
            		datetime = rows.getString(1);
            		String rcount = rows.getString(3);
            		String exterval = rows.getString(4);
            		
                	
            		if(!prevPkgName.equalsIgnoreCase(pkgName)) {
            			if(prevPkgName.length() != 0) {
            				PermissionScanData data = new PermissionScanData();
            				data.processName = prevPkgName;
            				data.executeTime = exeSeconds;
            				data.count = runCount;
                    		
            				data.date = form.parse(groupDatetime);
                		
            				scanList.add(data);
            			}
            			runCount = 0;
            			exeSeconds = 0;
            			// Set when a package change opens a group, so both emit points date the
            			// entry from the group's opening row, the one with the highest id.
            			groupDatetime = datetime;
            		}
        			
        			// A NULL or non-numeric count or exeTime makes Long.valueOf throw. That ends
        			// the scan, and the entries appended so far stay in scanList.
        			if (Long.valueOf(exterval) > 0) {
                    	exeSeconds += (Long.valueOf(exterval) / 1000);
                    }
        			runCount += Long.valueOf(rcount);
        			
                    if(bFirst) {
                    	 minDate = form.parse(datetime);
                    	 maxDate = form.parse(datetime);
                    	 bFirst = false;
                    }
                    else {
                    	if(minDate.getTime() > form.parse(datetime).getTime())
                       	 	minDate = form.parse(datetime);
                    	if(maxDate.getTime() < form.parse(datetime).getTime())
                    		maxDate = form.parse(datetime);
                    }
                    
            		if(rows.moveToNext() == false) {
            			if(pkgName.length() != 0) {
            				PermissionScanData data = new PermissionScanData();
            				data.processName = pkgName;
                			data.executeTime = exeSeconds;
                			data.count = runCount;
                			data.date = form.parse(groupDatetime);
                		
                			scanList.add(data);
            			}
                		break;
            		}
            		prevPkgName = pkgName;
            	}while(true);
            }
            
            rows.close();
    	}catch(Exception ex) {
    		Log.d(TAG, "getLastUsageDataList error:" + ex.getMessage());
    	}
    	// Entries and range are filled independently. range spans every row read, including rows
    	// of an empty package that never produce an entry.
    	range.add(minDate);
    	range.add(maxDate);
    	
    	return count;
    }

}
