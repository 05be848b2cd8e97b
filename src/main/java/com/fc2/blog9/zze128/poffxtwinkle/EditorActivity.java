/*
 * Lets the user edit the list of text lines stored for one voice. onCreate reads the voice name
 * and fleet girl name from the launching intent, sets the toolbar title and fills the text box
 * from the database through loadVoiceText. The box holds one entry per line. The registration
 * button splits the box on line feeds, deletes every VOICE row for that voice name and inserts
 * each non-blank trimmed line inside one transaction. The read button reloads the stored lines,
 * the clear button empties the box, and the preset menu item replaces the box with a string-array
 * resource.
 */
package com.fc2.blog9.zze128.poffxtwinkle;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import app.twinkle.main.NoOpClickListener;
import app.twinkle.main.VoiceDb;

/**
 * ボイス編集機能
 */
public class EditorActivity extends AppCompatActivity {
    /**
     * Editable text holding the voice lines, one per line; loading joins with line feeds and
     * saving splits on them, so the two stay symmetrical.
     */
    public EditText mEdtVoiceText;
    /**
     * Taken from the FLEETGIRL_NAME extra and used only in the title and the save toast; it is
     * null if the extra is absent.
     */
    public String mFleetgirlName;
    /**
     * Key of the VOICE rows being edited, taken from the VOICE_NAME extra; load, reload and save
     * all use it, so it must be set before any button is pressed.
     */
    public String mVoiceName;
    public Button mBtnRegistration;
    public Button mBtnClear;
    public Button mBtnRead;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("PoffX twinkle", "EditorActivity onCreate");

        setContentView(R.layout.editor);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar1);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mEdtVoiceText = (EditText) findViewById(R.id.edtVoiceText);
        mBtnRegistration = (Button) findViewById(R.id.btnRegistration);
        mBtnClear = (Button) findViewById(R.id.btnClear);
        mBtnRead = (Button) findViewById(R.id.btnRead);
        // ボタン押下時のリスナー
        mBtnRegistration.setOnClickListener(registrationListener);
        mBtnClear.setOnClickListener(clearListener);
        mBtnRead.setOnClickListener(readListener);

        Intent intent = getIntent();
        // The extras are read before loadVoiceText below, which needs mVoiceName.
        mVoiceName = intent.getStringExtra("VOICE_NAME");
        mFleetgirlName = intent.getStringExtra("FLEETGIRL_NAME");
        // For a fleet girl name X the title is the editor app name followed by X inside full-width
        // parentheses.
        final String editor = getString(R.string.app_name_editor) + "（" + mFleetgirlName + "）";
        toolbar.setTitle(editor);
        setTitle(editor);

        // The box starts out showing the saved lines, so an unchanged save rewrites the same rows.
        loadVoiceText(mVoiceName);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.editor_options, menu);
        return true;
    }

    /**
     * Handles the up arrow (closes the screen), the help item (shows the help text in a dialog)
     * and the preset item; every item, known or not, returns true so it counts as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        final String lineFeed = "\n";
        String serifList = "";

        switch (id) {
            case android.R.id.home:
                Log.d("PoffX twinkle", "menu ==> home");
                finish();
                break;

            case R.id.menuEditorHelp:
                // エディターヘルプ
                Log.d("PoffX twinkle", "menu ==> menuEditorHelp");
                showDialog(getString(R.string.help_editor), this);
                break;

            case R.id.menuLoadPreset:
                // プリセット読込メニュー
                Log.d("PoffX twinkle", "menu ==> menuLoadPreset");
                Resources resources = getResources();
                String[] voice_list_init;
                try {
                    final String arrName = "vo_telegram_init";
                    // The array is looked up by name at run time; getIdentifier returns 0 when no
                    // such array exists, getStringArray then throws NotFoundException, and the
                    // catch substitutes a two-line fallback.
                    int id_init = resources.getIdentifier(arrName, "array", getPackageName());
                    voice_list_init = getResources().getStringArray(id_init);
                }
                catch (Resources.NotFoundException e) {
                    // リソースが無ければ、ダミーの内容に
                    System.out.println("リソース定義ミス");
                    String serif[] = {"タッチしてスリープ", "電文（セリフ）の登録がありません"};
                    voice_list_init = serif;
                }

                // Each entry gets a trailing line feed, so entries a, b, c become "a\nb\nc\n"; the
                // trailing empty piece is not stored on save.
                for (int i = 0; i < voice_list_init.length; i++) {
                    serifList += voice_list_init[i] + lineFeed;
                }
                mEdtVoiceText.setText(serifList);
                break;

            default:
                Log.d("PoffX twinkle", "menu ==> default");
                break;
        }

        return true;
    }

    /**
     * 登録ボタン押下(編集結果の保存)
     */
    public View.OnClickListener registrationListener = new View.OnClickListener() {
        // Replaces the stored lines for mVoiceName with the box contents. The delete and all
        // inserts share one transaction, so an SQLException leaves it unmarked and endTransaction
        // in finally rolls everything back, keeping the old lines.
        public void onClick(View v) {
            Log.d("PoffX twinkle", "mBtnRegistration ボタン ");
            final String splitWord = "\n";

            VoiceDb voiceDb = new VoiceDb();
            String voiceName = mVoiceName;
            // For "a\n\n b \n" split gives "a", "" and " b " (trailing empty strings are dropped);
            // the blank piece is skipped below and " b " is stored as "b".
            String[] voiceTexts = mEdtVoiceText.getText().toString().split(splitWord);
            Log.d(voiceDb.TAG, "updateVoiceList");
            // VoiceDbHelper is an inner class of VoiceDb, so it is created through the VoiceDb
            // instance.
            SQLiteOpenHelper helper = voiceDb.new VoiceDbHelper(EditorActivity.this);
            SQLiteDatabase db = helper.getReadableDatabase();
            db.beginTransaction();
            int result;
            try {
                // 対象ボイスの電文を全て削除してから登録し直す
                final String sql = "delete from VOICE where VOICE_NAME = ?;";
                Log.d(voiceDb.TAG, "SQL=" + sql);
                db.execSQL(sql, new Object[]{voiceName});
                Log.d(voiceDb.TAG, "length=" + voiceTexts.length);
                for (int i = 0; i < voiceTexts.length; i++) {
                    // Whitespace-only lines are skipped, so blank lines in the box never become
                    // rows.
                    if (voiceTexts[i].trim().length() > 0) {
                        SQLiteStatement statement = db.compileStatement("INSERT INTO VOICE (VOICE_NAME, VOICE_TEXT) values (?, ?);");
                        statement.bindString(1, voiceName);
                        statement.bindString(2, voiceTexts[i].trim());
                        statement.executeInsert();
                    }
                }
                // Without this mark, endTransaction would roll back the delete and the inserts.
                db.setTransactionSuccessful();
                // 0 marks success and -1 a failed SQL step; only the latter shows the error
                // dialog.
                result = 0;
            } catch (SQLException e) {
                Log.e("ERROR", e.toString());
                Log.d(voiceDb.TAG, "===> sqLite dbUpdate Err:" + e.toString());
                result = -1;
            } finally {
                db.endTransaction();
            }
            // Closing happens on both paths and only after endTransaction has ended the
            // transaction.
            db.close();
            helper.close();
            if (result != 0) {
                showDialog(getString(R.string.msg_toast_registration_err), EditorActivity.this);
            }

            final String msg = mFleetgirlName + " " + getString(R.string.msg_toast_registration2);
            Toast.makeText(EditorActivity.this, msg, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * クリアボタン
     */
    public View.OnClickListener clearListener = new View.OnClickListener() {
        public void onClick(View v) {
            Log.d("PoffX twinkle", "btnClearListener ボタン ");
            // Only the box is emptied; the database keeps its rows until registration is pressed.
            mEdtVoiceText.setText(null);
        }
    };

    /**
     * 読取ボタン
     */
    public View.OnClickListener readListener = new View.OnClickListener() {
        public void onClick(View v) {
            Log.d("PoffX twinkle", "btnReadListener ボタン ");
            // Unsaved edits in the box are discarded and replaced with what the database holds.
            loadVoiceText(mVoiceName);
        }
    };

    /**
     * 指定ボイスの電文(セリフ)をDBより読み出しエディタに表示
     *
     * @param voiceName ボイス名
     */
    public final void loadVoiceText(String voiceName) {
        String voiceTxtMoji = "";

        VoiceDb voiceDb = new VoiceDb();
        String [] voiceTxt = voiceDb.getVoiceTexts(this, voiceName);

        int cnt = voiceTxt.length;
        final String lineFeed = "\n";

        Log.d("PoffX twinkle", "dbRead　cnt=" + cnt);
        for (int i = 0; i < cnt; i++) {
            Log.d("PoffX twinkle", "voiceTxt=" + voiceTxt[i]);
            final String txt =
                    (i < cnt - 1) ?
                            voiceTxt[i] + lineFeed :
                            voiceTxt[i];

            voiceTxtMoji += txt;
        }
        mEdtVoiceText.setText(voiceTxtMoji);
    }

    /**
     * 画面表示ダイアログ
     * @param errMoji メッセージ
     * @param context コンテキスト
     */
    static public void showDialog(String errMoji, Context context) {
        AlertDialog.Builder alertDialog=new AlertDialog.Builder(context);
        alertDialog.setTitle(context.getString(R.string.msg_diag_title));

        // 項目表記のセパレータ(行替え)
        final String LINE_FEED = "\n";
        StringBuilder sbResult = new StringBuilder();
        sbResult.append(errMoji)
                .append(LINE_FEED);

        alertDialog.setMessage(sbResult.toString());
        // The OK listener does nothing; the dialog button closes the dialog on its own.
        alertDialog.setPositiveButton(context.getString(R.string.msg_diag_button),
                new NoOpClickListener());

        alertDialog.show();
    }

    /**
     * This and the remaining lifecycle overrides only log and then defer to the superclass.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.d("PoffX twinkle", "onStart");
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Log.d("PoffX twinkle", "onRestart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("PoffX twinkle", "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("PoffX twinkle", "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("PoffX twinkle", "onStop");
    }
}
