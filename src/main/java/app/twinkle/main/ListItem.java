/*
 * Holds the data for one dropdown row, which IconListAdapter reads field by field.
 */
package app.twinkle.main;

/**
 * プルダウン用の１行分のデータを格納するクラスです。
 */
public class ListItem {
    public CharSequence key       = null; //キー
    public CharSequence name      = null; //名前
    public CharSequence shipType  = null; //艦種
    public CharSequence iconName  = null; //アイコン名
    public boolean      isNew;
}
