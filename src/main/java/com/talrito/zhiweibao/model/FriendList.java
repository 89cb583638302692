/*
 * A Parcelable, so a friend row can be passed between screens. writeToParcel and the Parcel
 * constructor must keep the same field order, because a Parcel stores values by position, not by
 * name.
 */
package com.talrito.zhiweibao.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A friend, a request or a phone contact row. friend_state "3" means the friend's location may be
 * viewed.
 */
public class FriendList implements Parcelable {
    private String id;
    private String friend_uid;
    private String friend_state;
    private String remark;
    private String address;
    private String last_dw_time;
    private String avatar;
    private String tel;

    /**
     * The no-argument constructor leaves every field null.
     */
    public FriendList() {
    }

    /**
     * Reads the eight strings in the exact order writeToParcel writes them, so a new field must go
     * at the same position in both methods.
     */
    protected FriendList(Parcel in) {
        id = in.readString();
        friend_uid = in.readString();
        friend_state = in.readString();
        remark = in.readString();
        address = in.readString();
        last_dw_time = in.readString();
        avatar = in.readString();
        tel = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(friend_uid);
        dest.writeString(friend_state);
        dest.writeString(remark);
        dest.writeString(address);
        dest.writeString(last_dw_time);
        dest.writeString(avatar);
        dest.writeString(tel);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special content flags.
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild instances, and newArray lets it create
     * typed arrays.
     */
    public static final Creator<FriendList> CREATOR = new Creator<FriendList>() {
        @Override
        public FriendList createFromParcel(Parcel in) {
            return new FriendList(in);
        }

        @Override
        public FriendList[] newArray(int size) {
            return new FriendList[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getFriend_uid() {
        return friend_uid;
    }

    public String getFriend_state() {
        return friend_state;
    }

    public String getRemark() {
        return remark;
    }

    public String getAddress() {
        return address;
    }

    public String getLast_dw_time() {
        return last_dw_time;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getTel() {
        return tel;
    }
}
