// Stand-in for the maker's unserved HTTP library (android.jiang.com.library): a reply's status and message.
package android.jiang.com.library;

public class ws_ret {
    // named as in the reply {"status":..,"msg":..,"data":..}, so Gson can fill it too
    private int status;
    private String msg;

    public ws_ret(int code, String msg) {
        this.status = code;
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
