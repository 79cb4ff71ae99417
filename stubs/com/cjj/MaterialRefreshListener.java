// Stand-in for the MaterialRefreshLayout library (com.cjj): the callback the layout calls.
package com.cjj;

public abstract class MaterialRefreshListener {

    /** Called when a refresh or a load-more has been finished. */
    public void onfinish() {
    }

    public abstract void onRefresh(MaterialRefreshLayout materialRefreshLayout);

    public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
    }
}
