package app.twinkle.main;

/**
 * ボイスリスト用のクラス
 */
public class VoiceEntry{
    //表示ラベル
    public String label = null;
    //表示名
    public String name = null;
    //艦種
    public String shipType = null;
    public String path = null;
    //ファイル名
    public String fileName = null;
    //呼び出しフラグ
    public boolean enabled;
    //新着フラグ
    public boolean isNew;
}
