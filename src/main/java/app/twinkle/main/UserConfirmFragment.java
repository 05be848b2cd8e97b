/*
 * Shows a confirmation screen with its own toolbar and two buttons. OK hands control back to the
 * hosting MainActivity so it can show its base fragment, and Cancel finishes the hosting activity.
 * onAttach stores the host before onCreateView wires up the buttons, and the OK listener relies on
 * that stored reference.
 */
package app.twinkle.main;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fc2.blog9.zze128.poffxtwinkle.MainActivity;
import com.fc2.blog9.zze128.poffxtwinkle.R;

/**
 * 利用者への意志確認画面（ノーマルフラグメント）
 */
public class UserConfirmFragment extends Fragment {
	// OKボタン
	public Button okButton;

	// Cancelボタン
	public Button cancelButton;

	// テンプレートファイルからの段組み解釈結果
	public View rootView;

	/**
	 * Set in onAttach by a cast, which throws ClassCastException if the fragment is attached to
	 * any other activity.
	 */
	public MainActivity mainActivity;

	/**
	 * The cast to AppCompatActivity is needed for setSupportActionBar, which makes this fragment's
	 * toolbar the action bar of the whole activity.
	 */
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

		// 番号を指定してテンプレートから段組みファイルを生成します。
		rootView = inflater.inflate( R.layout.user_confirmation, container, false );

		// Activityインスタンスの取得。
		AppCompatActivity activity = (AppCompatActivity) this.getActivity();

		// テンプレートからタイトルバーの枠を読み込み。
		final Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

		// タイトルバーをセットして、タイトル文言を変更しています。
		activity.setSupportActionBar(toolbar);
		// The title is set after setSupportActionBar, so it is applied to the toolbar now acting
		// as the action bar.
		toolbar.setTitle( R.string.app_name_long );

		this.okButton     = (Button) rootView.findViewById( R.id.btnUserConfirmOK     );
		this.cancelButton = (Button) rootView.findViewById( R.id.btnUserConfirmCancel );

		// Both listeners are field initializers, so they are already assigned when the fragment is
		// constructed, before this method runs.
		this.okButton    .setOnClickListener( this.okListener     );
		this.cancelButton.setOnClickListener( this.cancelListener );

		// 編集済テンプレートファイル序の段組み結果を戻り値にします。
		return this.rootView;
	}

	@Override
	public void onAttach( final Context context ) {
		super.onAttach( context );
		// MainActivity を保存します。
		mainActivity = (MainActivity) context;
	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		// スーパークラスを呼び出します。
		super.onCreate( savedInstanceState );
	}

	@Override
	public void onStart() {
		// スーパークラスを呼び出します。
		super.onStart();
	}

	public View.OnClickListener okListener = new View.OnClickListener() {
		@Override
		public void onClick( View arg0 ) {
			Log.d( "PoffX twinkle", "btnUserConfirmOKListener" );
			// Goes through the activity stored in onAttach rather than getActivity.
			mainActivity.showBaseFragment();
		}
	};

	public View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override
		public void onClick( View arg0 ) {
			// Closes the whole hosting activity, not just this fragment.
			Log.d( "PoffX twinkle", "btnUserConfirmCancelListener" );
			// アクティビティを閉じます。
			getActivity().finish();
		}
	};
}
