// Stand-in for the maker's unserved HTTP library (android.jiang.com.library): text helpers for server content.
package android.jiang.com.library.utils;

public class HttpUtils {
    /** The server's text with its HTML character entities turned back into characters; null gives "". */
    public static String getAllContent(String content) {
        if (content == null) {
            return "";
        }
        return content.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&nbsp;", " ").replace("&amp;", "&");
    }
}
