/*
 * Persists upload tasks in a SQLite table keyed by track_id, in a database file at the given path.
 * The constructor opens or creates the database and, when its version is below DB_VERSION, builds
 * an updater chain through UpdaterBuilder and runs it. Every public operation first checks mDb and
 * does nothing, returns false or returns an empty list when the database failed to open. Rows are
 * written from TransferListEntry fields and read back as TransferJob objects through
 * UploadJobBuilder.
 */
package tv.drarazo.LiveStores.Upload;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import tv.drarazo.LiveStores.Interface.TransferDatabase;
import tv.drarazo.LiveStores.Interface.TransferJob;
import tv.drarazo.LiveStores.Lib.GlobalData;
import tv.drarazo.LiveStores.Lib.LogFile;

public class UploadDatabaseImpl implements TransferDatabase {
	
	/**
	 * Raising this needs a matching case in UpdaterBuilder.getUpdater; otherwise getUpdater
	 * returns null and no upgrade runs.
	 */
	private static final int DB_VERSION = 2;
	
	private static final String TABLE_LIBRARY = "tbUploadLibrary";  /*上传任务列表*/
	
	private String mPath;
	private SQLiteDatabase mDb;
	
	public UploadDatabaseImpl(String path) {
		mPath = path;
		mDb = getDb();
	
		if (mDb == null) {
			// A null database only shows a toast. The object stays in use, with each method acting
			// as a no-op.
			Toast.makeText(GlobalData.getContext(),"无法打开本地数据库，请确认是否插有sd卡",Toast.LENGTH_LONG).show();
		} else if (mDb.getVersion() < DB_VERSION) {
			DatabaseUpdater updater = new UpdaterBuilder().getUpdater(DB_VERSION);
			if (updater != null)
				updater.update();
		}
	}
	
	private SQLiteDatabase getDb() {
		SQLiteDatabase db = null;
		File dir = new File("/sdcard/esharing");
		// mkdirs returns false when the directory already exists, so the log line appears only on
		// first creation. The database itself opens at mPath.
		boolean success = dir.mkdirs();
		if (success) {
			LogFile.v("Directory: /sdcard/esharing created");
		}
		
		try {
			// CREATE_IF_NECESSARY creates a missing file, and a new SQLite file has version 0. The
			// constructor's upgrade then creates the table.
			db = SQLiteDatabase.openDatabase(mPath, null, SQLiteDatabase.CREATE_IF_NECESSARY);
		} catch (SQLException e) {
			LogFile.v("Failed creating database");
			e.printStackTrace();
		}	

		return db;
	}

	/**
	 * Works as an upsert by track_id: the row is updated first and inserted only when no row
	 * matched. Re-adding an entry resets uploaded to 0. The returned flag comes from the update
	 * call's result alone.
	 */
	public boolean addToLibrary(TransferListEntry entry) {
		boolean updated = false;
		if (mDb != null) {
			ContentValues values = new ContentValues();
			values.put("uploaded", 0);
			values.put("track_id", entry.getUnique());
			values.put("title", entry.title );
			values.put("local_path", entry.getLocalPath());
			values.put("file_name", entry.getFileName());
			values.put("file_private", entry.getPrivateFlag());
			String[] whereArgs = { "" + entry.getUnique()};
			long iResult = mDb.update(TABLE_LIBRARY, values, "track_id=?", whereArgs);
			if (iResult == 0)
				mDb.insert(TABLE_LIBRARY, null, values);
			
			if (iResult != -1) {
				updated = true;
			}
		}
		return updated;
	}
	
	/**
	 * Writes uploaded as 1 or 0. An unknown track_id changes zero rows and is only logged.
	 */
	public void setStatus(TransferListEntry entry, boolean uploaded) {	
		if (mDb != null) {
			ContentValues values = new ContentValues();
			values.put("uploaded", uploaded ? 1 : 0);
			String[] whereArgs = { "" + entry.getUnique()};
			int i =  mDb.update(TABLE_LIBRARY, values, "track_id=?", whereArgs);
			if (i == 0) {
				LogFile.v("Failed to update tbUploadLibrary");
			}
		}
	}
	
	/**
	 * True only when a row with this track_id has uploaded > 0, that is, after setStatus(entry,
	 * true).
	 */
	public boolean transferFileAvailable(TransferListEntry entry) {
		boolean available = false;
		if (mDb != null) {
			String[] whereArgs = { "" + entry.getUnique()};
			Cursor cursor = mDb.query(TABLE_LIBRARY, null, "track_id=? and uploaded>0", whereArgs, null, null, null);
		
			 if(cursor.getCount() > 0 ) {
			
				available = true; 
			}
			cursor.close();
		}
		return available;
	}
	
	/**
	 * Builds one TransferJob per row, in the order the query returns them. The list is empty when
	 * the database is null or the table has no rows.
	 */
	public ArrayList<TransferJob> getAllTransferJobs() {

		ArrayList<TransferJob> jobs = new ArrayList<TransferJob>();

		if (mDb != null) {
			Cursor cursor = mDb.query(TABLE_LIBRARY, null, null, null, null, null, null);
			
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					jobs.add(new UploadJobBuilder().build(cursor));
					cursor.moveToNext();
				}
			}
			
			cursor.close();
		}
		
		return jobs;
	}

	public void remove(TransferJob entry) {
		if (mDb != null) {
			String[] whereArgs = { "" + entry.getTransferlistEntry().getUnique()};
			mDb.delete(TABLE_LIBRARY, "track_id=?", whereArgs);
		}
	}
	
	@Override
	protected void finalize() {
		mDb.close();
	}
	
	private class UpdaterBuilder {
		/**
		 * Only version 2 maps to an updater; every other version yields null. When the target is
		 * more than one step above the current version, the updater for version - 1 is chained in
		 * so it runs first. Example: current 0, target 2: 2 > 1, so getUpdater(1) runs, finds no
		 * case, does not recurse (1 > 1 is false) and returns null. Only DatabaseUpdaterV1 does
		 * any work.
		 */
		public DatabaseUpdater getUpdater(int version) {
			DatabaseUpdater updater = null;
			switch (version) {
			case 0:
				updater = null;
				break;
			case 2:
				updater = new DatabaseUpdaterV1();
				break;
			}
			
			if (version > mDb.getVersion() + 1 && updater != null) {
				updater.setUpdater(getUpdater(version - 1));
			}
			
			return updater;
		}
	}
	
	private class DatabaseUpdaterV1 extends DatabaseUpdater {
		private static final int VERSION = 2;
		
		public DatabaseUpdaterV1() {
			super();
		}
		
		public DatabaseUpdaterV1(DatabaseUpdater updater) {
			setUpdater(updater);
		}

		@Override
		public void update() {
			
			if (getUpdater() != null) {
				getUpdater().update();
			}
			
			try {
				mDb.execSQL("DROP TABLE tbUploadLibrary;");
			} catch (SQLiteException e) {
				LogFile.v("Library table not existing");
			}
			
			createTables();			
			mDb.setVersion(VERSION);
		}
		
		private void createTables() {
			// The UNIQUE track_id column backs addToLibrary's update-then-insert by key.
			mDb.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_LIBRARY + " ("
					+ "track_id VARCHAR UNIQUE, "
					+ "uploaded INTEGER,  "  
					+ "title VARCHAR, " 
					+ "local_path VARCHAR, " 
					+ "file_name VARCHAR, "+ "file_private INTERGER);");
		}
	}
}
