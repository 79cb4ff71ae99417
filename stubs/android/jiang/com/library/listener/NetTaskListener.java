// Stand-in for the maker's unserved HTTP library (android.jiang.com.library): marks a screen that owns requests (Builder.with).
package android.jiang.com.library.listener;

public interface NetTaskListener {
}
