package app.twinkle.main;

/**
 * ボイスリスト用のクラス
 */
public class VoiceList{
//ボイスリストの要素
public VoiceEntry[] entries;

    //指定位置のラベル文字列を返すだけ
    public String getEntryLabel(int i) { return entries[i].label; }
}
