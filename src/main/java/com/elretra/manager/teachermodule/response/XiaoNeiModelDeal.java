/*
 * Keeps one shared store of the selected users and groups, created on the first getInstance call.
 * Callers read and fill the returned lists in place; clear empties both, and
 * removeUserGroupsIdByGroupId strips one group id from every stored user's group set.
 */
package com.elretra.manager.teachermodule.response;

import java.util.ArrayList;
import java.util.List;

public class XiaoNeiModelDeal {
    public static final int TYPE_OWN = -1;
    public static final int TYPE_OWN_NEW = 0;
    public static final int TYPE_NIANJI = 1;
    public static final int TYPE_XUEKE = 2;

    private static XiaoNeiModelDeal mCurrent;


    private List<XiaoNeiUserModel.UserFilterModel> mFinalLists;
    private List<XiaoNeiGroupModel> mGroups;

    public static XiaoNeiModelDeal getInstance() {
        if (mCurrent == null) {
            mCurrent = new XiaoNeiModelDeal();
        }
        return mCurrent;
    }

    private XiaoNeiModelDeal() {
        mFinalLists = new ArrayList<>();
        mGroups = new ArrayList<>();
    }

    public List<XiaoNeiUserModel.UserFilterModel> getFinalUser() {
        return mFinalLists;
    }

    /**
     * Replaces the list reference without copying, so a later clear empties the caller's own list.
     */
    public void setFinalUser(List<XiaoNeiUserModel.UserFilterModel> finalUser) {
        this.mFinalLists = finalUser;
    }

    public void clear() {
        mFinalLists.clear();
        mGroups.clear();

    }

    public List<XiaoNeiGroupModel> getGroup() {
        return mGroups;
    }

    public void removeUserGroupsIdByGroupId(int groupId) {
        for (int i = 0; i < getInstance().getFinalUser().size(); i++) {
            if (getInstance().getFinalUser().get(i).getGroupids()
                    .contains(groupId)) {
                // groupids is a Set, so remove(groupId) boxes the int and removes that value, not
                // an element at an index.
                getInstance().getFinalUser().get(i).getGroupids()
                        .remove(groupId);
                // Steps back so the loop rechecks this same user; the set no longer holds groupId,
                // so the check fails and the loop moves on. Each user's set must be non-null.
                i--;
            }
        }
    }

}
