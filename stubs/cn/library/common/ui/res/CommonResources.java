// Stand-in for the maker's common UI library (cn.library.common.ui.res): resource ids of its shared colours, merged into the app's resources.
package cn.library.common.ui.res;

public final class CommonResources {
    public static final class Color {
        public static final int _FCFCFC = com.elretra.manager.parentmodule.R.color._FCFCFC;
    }
}
