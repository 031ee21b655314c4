/*
 * Carries a message id and phone number across a PendingIntent by writing both into a Parcel and
 * reading them back, in the same order, through CREATOR.
 */
package cn.com.xy.sms.sdk.ui.notification;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The message a notification stands for, handed from its buttons to DuoquNotificationService.
 */
public class MessageItem implements Parcelable {

	public long mMsgId;
	public String mPhoneNum;

	public MessageItem(long msgId, String phoneNum) {
		mMsgId = msgId;
		mPhoneNum = phoneNum;
	}

	protected MessageItem(Parcel in) {
		// Must read in the order writeToParcel writes: the long first, then the string.
		mMsgId = in.readLong();
		mPhoneNum = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(mMsgId);
		dest.writeString(mPhoneNum);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<MessageItem> CREATOR = new Creator<MessageItem>() {
		@Override
		public MessageItem createFromParcel(Parcel in) {
			return new MessageItem(in);
		}

		@Override
		public MessageItem[] newArray(int size) {
			return new MessageItem[size];
		}
	};
}
