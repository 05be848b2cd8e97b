/*
 * Small static helpers that build strings, for example for log messages.
 */
package util.text;

import compat.core.TextPart;
import widget.toolbar.NamedWidget;

import org.xmlpull.v1.XmlPullParser;

public class StringUtil {
    /**
     * Appends to the caller's builder, changing it, and returns everything that builder now holds.
     */
    public static String appendName(NamedWidget p,StringBuilder b){
        b.append(p.getName());
        return b.toString();
    }
    public static String join3(String s,TextPart p,String t){
        return s + p + t;
    }
    public static String concat(String a, String b){
        return a+b;
    }
    public static String appendPosition(XmlPullParser p,StringBuilder b,String s){
    	b.append(p.getPositionDescription());
    	b.append(s);
        return b.toString();
        
    }
    /**
     * Returns the builder rather than a string, so callers can keep chaining append before calling
     * toString.
     */
    public static StringBuilder newBuilder(String initial){
    	return new StringBuilder().append(initial);
    }
}
