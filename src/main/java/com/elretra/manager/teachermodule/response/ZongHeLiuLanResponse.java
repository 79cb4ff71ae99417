/*
 * Holds details typed as DetailsBean, which adds nothing to LianxiPiyueModel.ListBean.
 */
package com.elretra.manager.teachermodule.response;

import java.util.List;

public class ZongHeLiuLanResponse {
    private List<DetailsBean> details;

    public List<DetailsBean> getDetails() { return details; }

    public static class DetailsBean extends LianxiPiyueModel.ListBean {
    }
}
