/*
 * Carries one record's id, rank, remark and the two values for the person who checked it, and
 * moves them between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * must handle the fields in exactly the same order, and CREATOR is the hook Android uses to
 * rebuild instances.
 */
package com.elretra.manager.teachermodule.response;

import android.os.Parcel;
import android.os.Parcelable;

public class FixPublishModel implements Parcelable {
    private static final long serialVersionUID = -4267544548656551413L;
    private String id;
    private int rank;//排序
    private String remark;//隐藏之后的原因
    private String shenHeRenName;
    private String shenHeRenId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getShenHeRenId() {
        return shenHeRenId;
    }

    public void setShenHeRenId(String shenHeRenId) {
        this.shenHeRenId = shenHeRenId;
    }

    public String getShenHeRenName() {
        return shenHeRenName;
    }

    public void setShenHeRenName(String shenHeRenName) {
        this.shenHeRenName = shenHeRenName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in the order id, remark, rank, name, id, which differs from declaration order;
        // the Parcel constructor must read in this same sequence, or a string would land in the
        // wrong field and the int would be read from string data.
        dest.writeString(this.id);
        dest.writeString(this.remark);
        dest.writeInt(this.rank);
        dest.writeString(this.shenHeRenName);
        dest.writeString(this.shenHeRenId);
    }

    /**
     * Kept because declaring the Parcel constructor removes the implicit no-argument one.
     */
    public FixPublishModel() {
    }

    /**
     * Reads back in the exact order writeToParcel wrote; change both together whenever a field is
     * added.
     */
    protected FixPublishModel(Parcel in) {
        this.id = in.readString();
        this.remark = in.readString();
        this.rank = in.readInt();
        this.shenHeRenName = in.readString();
        this.shenHeRenId = in.readString();
    }

    /**
     * Android looks up this public static field by name to unparcel the type, so it must stay
     * public static final.
     */
    public static final Parcelable.Creator<FixPublishModel> CREATOR = new Parcelable.Creator<FixPublishModel>() {
        @Override
        public FixPublishModel createFromParcel(Parcel source) {
            return new FixPublishModel(source);
        }

        @Override
        public FixPublishModel[] newArray(int size) {
            return new FixPublishModel[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }
}
