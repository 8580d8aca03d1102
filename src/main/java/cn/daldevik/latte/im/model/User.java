/*
 * Holds a roster contact as a Parcelable, so it can be put in an intent under userKey. The fields
 * are written to the parcel and read back in the same fixed order.
 */
package cn.daldevik.latte.im.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 联系人: a roster contact, handed on in the roster.* broadcasts (extra lovesong_user).
 */
public class User implements Parcelable {

	public static final String userKey = "lovesong_user";

	private String JID;
	private String name;
	private String groupName;
	private boolean available;

	public String getJID() {
		return JID;
	}

	public void setJID(String JID) {
		this.JID = JID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public boolean isAvailable() {
		return available;
	}

	public void setAvailable(boolean available) {
		this.available = available;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order JID, name, groupName, available must stay the same as in createFromParcel.
		// Otherwise the fields are read back into the wrong places.
		dest.writeString(JID);
		dest.writeString(name);
		dest.writeString(groupName);
		// The parcel stores the boolean as the int 1 or 0.
		dest.writeInt(available ? 1 : 0);
	}

	public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {

		@Override
		public User createFromParcel(Parcel source) {
			User u = new User();
			u.JID = source.readString();
			u.name = source.readString();
			u.groupName = source.readString();
			// Any value other than 1 reads back as not available.
			u.available = source.readInt() == 1;
			return u;
		}

		@Override
		public User[] newArray(int size) {
			return new User[size];
		}
	};
}
