/*
 * Contract that supplies a count, plus a fragment and a title for each position.
 */
package com.elretra.manager.commonmodule.adapter;

import android.support.v4.app.Fragment;

public interface TabProvider {

    int getCount();

    Fragment getFragment(int position);

    String getTitle(int position);

}
