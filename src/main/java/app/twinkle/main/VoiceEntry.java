package app.twinkle.main;

/**
 * ボイスリスト用のクラス
 */
public class VoiceEntry{
    //表示ラベル
    public String label = null;
    public String path = null;
    //ファイル名
    public String fileName = null;
    //呼び出しフラグ
    public boolean enabled;
}
