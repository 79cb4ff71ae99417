package com.elretra.manager.commonmodule.widget.comment;

/**
 * Marks a screen that handles the comment actions of the friend-circle list.
 */
public interface CommentActionListener {
}
