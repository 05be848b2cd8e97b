/*
 * Shows a small dialog-style screen that tells the user the accessibility service needs setting up
 * and offers to open the system accessibility settings. onCreate reads the DISPLAYMODE extra once
 * into firstSetup, inflates the layout, looks up the text view and both buttons, and attaches one
 * shared click listener to the two buttons. It then picks the explanation text from firstSetup.
 * The listener opens the settings screen only for OK and closes this activity for either button;
 * the other lifecycle overrides just call super and log.
 */
package com.fc2.blog9.zze128.poffxtwinkle;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

/**
 * アクセシビリティサービス未設定時に表示する、
 * アクセシビリティ設定画面への誘導ダイアログ
 */

public class ServiceConfigActivity extends AppCompatActivity{

    /*######################
     *
     *コンポーネントフィールド
     *
     ######################*/
    public TextView descriptionView;

    public Button okButton;
    public Button cancelButton;

    /**
     * True only when the launching intent carried DISPLAYMODE equal to the literal checked in
     * onCreate; a missing extra yields null, equals on the literal then returns false, and the
     * not-running message is shown.
     */
    public boolean firstSetup;

    /*########################
     *
     * 画面初期化処理
     *
     ########################*/
    /* ライフサイクルイベント */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("PoffX twinkle","ServiceConfigActivity#onCreate");

        // インテントで渡される DISPLAYMODE の値が
        // FIRST_SETTIG かどうかを equals() で判定する
        firstSetup =
                "FIRST_SETTIG".equals(getIntent().getStringExtra("DISPLAYMODE"));

        // The layout must be set before the findViewById calls below, otherwise they return null
        // and the setOnClickListener calls throw.
        setContentView(R.layout.service_config);
        setTitle(getString(R.string.serviceconfig_diag_title));

        descriptionView =
                (TextView)findViewById(
                        R.id.txvDescription);

        okButton =
                (Button)findViewById(R.id.btnOK);

        cancelButton =
                (Button)findViewById(R.id.btnCancel);

        // Both buttons share one listener, which tells them apart by view id rather than by
        // separate handlers.
        okButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);


        // The first-setup case gets the introductory message; every other launch, including one
        // without the extra, gets the not-running message.
        if(firstSetup){
            descriptionView.setText(
                    getString(
                            R.string.msg_serviceconfig_1st) );
        }else{
            descriptionView.setText(
                    getString(
                            R.string.msg_serviceconfig_notrunning));
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        Log.d("PoffX twinkle","ServiceConfigActivity#onPause");
    }

    @Override
    public void onSaveInstanceState(final Bundle out){
        super.onSaveInstanceState(out);
    }

    @Override
    public void onStart(){
        super.onStart();
        Log.d("PoffX twinkle","ServiceConfigActivity#onStart");
    }

    @Override
    public void onStop(){
        super.onStop();
        Log.d("PoffX twinkle","ServiceConfigActivity#onStop");
    }

    /*########################
     *
     * ボタンタップ時
     *
     ########################*/
    public View.OnClickListener clickListener
            = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            // ログ出力
            Log.d("PoffX twinkle","buttonOnClickListner");

            // インテント変数初期
            Intent intent = null;

            // 押されたボタンのIDを保持する
            final int viewId = view.getId();

            // Any id other than OK, which here means Cancel, skips straight to finish without
            // opening settings.
            if(viewId == R.id.btnOK){

                // OKボタンだった場合
                Context context = ServiceConfigActivity.this;

                intent = new Intent(Settings.
                        ACTION_ACCESSIBILITY_SETTINGS);
                // 設定画面を新しいタスクとして起動する
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                try{
                    context.startActivity(intent); // Activityを起動する
                } catch(ActivityNotFoundException e){
                    // When no activity handles the accessibility settings action, a long toast
                    // replaces the settings screen, and the dialog still closes below.
                    Toast msg = Toast.makeText(
                            context,
                            "設定を起動できませんでした。",Toast.LENGTH_LONG);
                    msg.show();
                }
            }

            // どちらのボタンでもこのダイアログを閉じる
            ServiceConfigActivity.this.finish();
        }
    };
}
