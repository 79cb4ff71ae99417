package com.elretra.manager.commonmodule.widget.comment;

/**
 * Marks a screen that handles the comment actions of the friend-circle list.
 */
public interface CommentActionListener {
    /** The comment button of the post at position was tapped. */
    void onComment(int position);
}
