// Stand-in for the maker's copy of the Easemob chat demo (com.hyphenate.chatuidemo): the EventBus event posted when chat messages change.
package com.hyphenate.chatuidemo.event;

public class HRefresh {
}
