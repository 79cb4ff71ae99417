/*
 * Gives the shared module's classes one place to read color, drawable, view id, layout, string,
 * style and styleable ids, grouped into nested classes by resource kind. Each field simply copies
 * the R constant of the same name, so a resource that shared code needs must get a field here
 * under the same name before it can be referenced through these classes.
 */
package com.elretra.manager.commonmodule;

/**
 * Aliases of the resource ids that the shared module's classes use; each field is the R constant
 * of the same name.
 */
public final class AppResources {

    /**
     * Private constructor so the holder is never instantiated; all fields are reached statically.
     */
    private AppResources() {
    }

    /**
     * Color ids referenced from shared classes; the field names repeat the resource names
     * unchanged.
     */
    public static final class ColorIds {
        public static final int _ffffff = R.color._ffffff;
        public static final int _f5a632 = R.color._f5a632;
        public static final int _92d152 = R.color._92d152;
        public static final int _999999 = R.color._999999;
        public static final int colorPrimary = R.color.colorPrimary;
    }

    /**
     * A second group of color ids kept under the lowercase class name color, separate from
     * ColorIds.
     */
    public static final class color {
        public static final int _cccccc = R.color._cccccc;
        public static final int base_8290AF = R.color.base_8290AF;
        public static final int transparent = R.color.transparent;
    }

    /**
     * Drawable ids; these are the launcher icons in both sizes.
     */
    public static final class DrawableIds {
        public static final int ic_launcher = R.drawable.ic_launcher;
        public static final int launcher_small = R.drawable.launcher_small;
    }

    /**
     * View ids looked up in shared layouts, for example the empty and error roots that
     * BaseFragment makes clickable for retry.
     */
    public static final class Id {
        public static final int box_info = R.id.box_info;
        public static final int empty_icon_text = R.id.empty_icon_text;
        public static final int empty_root_layout = R.id.empty_root_layout;
        public static final int empty_text = R.id.empty_text;
        public static final int error_root_layout = R.id.error_root_layout;
        public static final int notificationPercent = R.id.notificationPercent;
        public static final int notificationProgress = R.id.notificationProgress;
        public static final int notificationTitle = R.id.notificationTitle;
        public static final int snackbar_text = R.id.snackbar_text;
        public static final int txt_info = R.id.txt_info;
    }

    /**
     * Layout ids for the progress dialog and the download view.
     */
    public static final class Layout {
        public static final int comm_progress_dialog = R.layout.comm_progress_dialog;
        public static final int download_layout = R.layout.download_layout;
    }

    /**
     * String ids; action_waiting is the message BaseFragment.showWaitingProgress shows.
     */
    public static final class StringIds {
        public static final int action_waiting = R.string.action_waiting;
    }

    /**
     * Style ids applied to the shared dialogs.
     */
    public static final class Style {
        public static final int ProgressDialogTheme = R.style.ProgressDialogTheme;
        public static final int processDialog = R.style.processDialog;
    }

    /**
     * ViewBehavior is the attribute id array for obtainStyledAttributes; each ViewBehavior_ field
     * is an index into the TypedArray that call returns.
     */
    public static final class Styleable {
        public static final int[] ViewBehavior = R.styleable.ViewBehavior;
        public static final int ViewBehavior_behavior_dependTarget = R.styleable.ViewBehavior_behavior_dependTarget;
        public static final int ViewBehavior_behavior_dependType = R.styleable.ViewBehavior_behavior_dependType;
        public static final int ViewBehavior_behavior_dependsOn = R.styleable.ViewBehavior_behavior_dependsOn;
        public static final int ViewBehavior_behavior_targetAlpha = R.styleable.ViewBehavior_behavior_targetAlpha;
        public static final int ViewBehavior_behavior_targetBackgroundColor = R.styleable.ViewBehavior_behavior_targetBackgroundColor;
        public static final int ViewBehavior_behavior_targetHeight = R.styleable.ViewBehavior_behavior_targetHeight;
        public static final int ViewBehavior_behavior_targetRotateX = R.styleable.ViewBehavior_behavior_targetRotateX;
        public static final int ViewBehavior_behavior_targetRotateY = R.styleable.ViewBehavior_behavior_targetRotateY;
        public static final int ViewBehavior_behavior_targetWidth = R.styleable.ViewBehavior_behavior_targetWidth;
        public static final int ViewBehavior_behavior_targetX = R.styleable.ViewBehavior_behavior_targetX;
        public static final int ViewBehavior_behavior_targetY = R.styleable.ViewBehavior_behavior_targetY;
    }
}
