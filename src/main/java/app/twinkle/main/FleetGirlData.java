/*
 * Serializable record of one fleet entry, holding its key, image name, voice key and voice texts.
 * loadGirl searches the fleet_girls string array for the line whose first field equals the key. It
 * fills the fields from that line and loads the voice texts through VoiceDb. When VoiceDb returns
 * no texts, it falls back to a named resource array through loadStringArray. saveToFile serializes
 * the whole object to a private temp file. Every method returns 0 whatever happens.
 */
package app.twinkle.main;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.fc2.blog9.zze128.poffxtwinkle.R;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import util.text.StringUtil;

/**
 * 艦隊CSVから読み込んだキー、アイコン画像名、Voice一覧など
 */
public class FleetGirlData implements Serializable {
    //アイコン画像名(起動直後は空)
    public String  imageName = null;
    //Voice一覧のキー
    public String voiceKey = null;
    //キー
    public String girlName = null;
    //Voice一覧
    public String[] voices = null;

    //一時ファイルへ(オブジェクトを)出力
    public int saveToFile( Context context){ //入力：出力保存時のコンテキスト
        try {
            // MODE_PRIVATE replaces any earlier TempData.dat, so only the most recent save is
            // kept.
            FileOutputStream dataFileOut = context.openFileOutput("TempData.dat", Context.MODE_PRIVATE);
            //一時データ用出力ストリームの生成
            ObjectOutputStream dataOut = new ObjectOutputStream(dataFileOut);
            //データを書き込む
            dataOut.writeObject(this);
            //書き込みファイルを閉じる
            dataOut.close();
        } catch (Exception e) {
            // Any write or serialization error is only logged, and the caller still receives 0.
            Log.d("PoffX twinkle", "Error");
        }

        return 0;
    }

    //艦隊CSV読み込み
    public int loadGirl(Context context, String posIndex) {
        int i;

        String [] splitDataArray;

        // Each entry is a comma-separated line: field 0 is the key, field 2 the image name and
        // field 3 the voice key, and field 1 is not read. For example, "k,x,img,vk" gives girlName
        // "k", imageName "img" and voiceKey "vk". A matching line therefore needs at least four
        // fields.
        String [] lines = context.getResources().getStringArray(R.array.fleet_girls);

        //呼び出しキーを比較して、パラメータをセット
        for (i = 0; i < lines.length; i++) {
            //配列で取り出し
            splitDataArray = lines[i].split(",");
            //配列Indexが0のキー要素を比較
            if (splitDataArray[0].equals(posIndex)) {
                //キーを保存
                girlName = splitDataArray[0];
                //画像キーの登録
                imageName = splitDataArray[2];

                //Voiceキーを取得
                voiceKey = splitDataArray[3];

                //Voice一覧を取得-------------------------------------------------------------------------------
                VoiceDb voiceDb = new VoiceDb();
                voices = voiceDb.getVoiceTexts(context, voiceKey);

                //一覧が空なら既定の一覧を設定
                if (voices.length == 0) {
                    // The default array replaces the empty result, so the log below reports the
                    // fallback's length.
                    loadStringArray(context, "vo_telegram_init");
                }
                Log.d("PoffX twinkle", StringUtil.newBuilder("voiceTable length=").append(voices.length).toString());

                //---------------------------------------------------------------------------------------------

                break;
            }
        }

	    // If no line matches, all fields keep their previous values and the result is still 0.
	    return 0;
    }

    //指定文字列の配列要素を設定
    public int loadStringArray(Context context, String key ){

        Resources reso = context.getResources();
        int wVoiceArrayId =0;

        //外部定義のキーを使い、存在の有無を含んで再セット
        try {
            // getIdentifier returns 0 when no array has this name, and getStringArray(0) then
            // throws NotFoundException, which leads to the fallback below.
            wVoiceArrayId  = reso.getIdentifier(key, "array", context.getPackageName() );
            voices = context.getResources().getStringArray(wVoiceArrayId );

        }catch(Resources.NotFoundException exception){
            System.out.println("リソース定義ミス");
            //異常発生時は既定の文言をセット
            voices = new String[]{"タッチしてスリープ", "電文（セリフ）の登録がありません"};
        }
        return 0;

    }

}
