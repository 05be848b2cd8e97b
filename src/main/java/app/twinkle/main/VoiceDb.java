/*
 * Reads voice texts from a local SQLite database named VOICE and returns every VOICE_TEXT stored
 * under one voice name, in SEQ order. Each call opens a new helper, runs one parameterised query,
 * copies the rows into an array, and closes the cursor, the database and the helper before
 * returning. The helper creates the table and its indexes when the database file is first made.
 */
package app.twinkle.main;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import com.fc2.blog9.zze128.poffxtwinkle.R;

public class VoiceDb {

	/**
	 * Shared by the outer class and the inner helper, which reaches it because VoiceDbHelper is a
	 * non-static inner class.
	 */
	public String TAG = "PoffX twinkle";
	
	// 指定した名前の音声テキストを取得します。
	public String[] getVoiceTexts(Context context, String voiceName) {
		Log.d(TAG, "getVoiceList");
		String[] wkAryTexts;
		// DBアクセス用
		VoiceDbHelper dbhelper = new VoiceDbHelper(context);
		// On the first open, when no database file exists, this call runs VoiceDbHelper.onCreate;
		// a version change runs onUpgrade.
		SQLiteDatabase dbsql = dbhelper.getReadableDatabase();
		// DB取得用
		String sql = "";
		sql  = "select SEQ, VOICE_NAME, VOICE_TEXT from VOICE";
		sql += " where VOICE_NAME = ?";
		// The where clause fixes VOICE_NAME, so SEQ alone sets the order. For example, matching
		// rows with SEQ 7 and 3 come back as text3, then text7.
		sql += " order by VOICE_NAME, SEQ;";
		Log.d(TAG, "SQL=" + sql);
		// String.valueOf turns a null voiceName into the text "null", so that is the name then
		// looked up.
		Cursor c = dbsql.rawQuery(sql, new String[] { String.valueOf(voiceName) });
		// 表の先頭行を指す
		c.moveToFirst();
        // 全行を読み込む
        int rows = c.getCount();
        // The array is sized to the row count, so a name with no rows gives an empty array, not
        // null, and the loop never runs.
        wkAryTexts =  new String[rows];
        for (int i = 0; i< rows; i++) {
        	// Index 2 is VOICE_TEXT by the order of the select list, so changing that list changes
        	// what this reads.
        	wkAryTexts[i] = c.getString(2);
            c.moveToNext();
        }
        // カーソルを閉じる
        c.close();
    	// データベースを閉じる
        dbsql.close();
    	// ヘルパーを閉じる
    	dbhelper.close();
		// The cursor, database and helper are all closed by now, and only the copied strings
		// leave.
		return(wkAryTexts);
	}

	// 音声データベース（DB）
	public class VoiceDbHelper extends SQLiteOpenHelper {
		public Context context;

		public VoiceDbHelper(Context context) {
			// Database file name VOICE at version 1; raising the version makes the platform call
			// onUpgrade, which here only shows toasts.
			super(context, "VOICE", null, 1);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase dbsql) {
			Log.d(TAG, "===> sqLite onCreate");
			Toast.makeText(this.context, context.getString(R.string.msg_db_init_start), Toast.LENGTH_SHORT).show();
			try {
				String strSQL = "";
				// テーブル作成
				strSQL = "CREATE TABLE VOICE(SEQ INTEGER PRIMARY KEY AUTOINCREMENT, VOICE_NAME TEXT, VOICE_TEXT TEXT);";
				Log.d(TAG, "SQL ===> " + strSQL);
				dbsql.execSQL(strSQL);
				// キー
				strSQL = "CREATE UNIQUE INDEX VOICE_KEY_SEQ ON VOICE(SEQ); ";
				Log.d(TAG, "SQL1 ===> " + strSQL);
				dbsql.execSQL(strSQL);
				// This composite index matches the where and order by columns of getVoiceTexts.
				strSQL = "CREATE UNIQUE INDEX VOICE_KEY_VOICE_NAME ON VOICE(VOICE_NAME, SEQ); ";
				Log.d(TAG, "SQL2 ===> " + strSQL);
				dbsql.execSQL(strSQL);
			} catch (SQLException e) {
				Log.e("ERROR", e.toString());
				Log.d(TAG, "===> sqLite onCreate Error DB");
			} catch (Resources.NotFoundException e) {
				Log.e("ERROR", e.toString());
				Log.d(TAG, "===> sqLite onCreate Error リソース取得");
			}
			Log.d(TAG, "===> sqLite onCreate End");
			Toast.makeText(this.context, context.getString(R.string.msg_db_init_end), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onUpgrade(SQLiteDatabase dbsql, int oldVersion, int newVersion) {
			// Changes no schema; it only logs the versions and shows start and end toasts.
			Log.d(TAG, "===> onUpgrade *** " + oldVersion  + "," + newVersion);
			Toast.makeText(this.context, context.getString(R.string.msg_db_upgrade_start), Toast.LENGTH_SHORT).show();

			Log.d(TAG, "*** onUpgrade 終了***");
			Toast.makeText(this.context, context.getString(R.string.msg_db_upgrade_end), Toast.LENGTH_SHORT).show();
		}

	}
}
