/*
 * Holds one fake caller as a Room entity that Gson can also fill from JSON and that can travel
 * between Android components as a Parcelable. The id, name, phone number and two image fields
 * carry Gson names. The creation flag, call type, timestamp and the minutes and seconds of the
 * call delay are app state, set through setters. Identity for equals and hashCode rests on
 * callerId alone, so two objects with the same id compare equal whatever their other fields hold.
 */
package com.ralvovo.call.project.model.fakecallDatabase.entity;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Entity
public class Caller implements Parcelable {

    /**
     * Rebuilds a Caller through the protected Parcel constructor, which reads the fields in the
     * same order writeToParcel writes them.
     */
    public static final Creator<Caller> CREATOR = new Creator<Caller>() {
        @Override
        public Caller createFromParcel(Parcel in) {
            return new Caller(in);
        }

        @Override
        public Caller[] newArray(int size) {
            return new Caller[size];
        }
    };
    /**
     * Primary key for Room, and the only field that equals and hashCode look at.
     */
    @SerializedName("id")
    @Expose
    @PrimaryKey
    private String callerId;
    @SerializedName("user_name")
    @Expose
    private String userName;
    @SerializedName("phone_number")
    @Expose
    private String phoneNumber;
    @SerializedName("large_image")
    @Expose
    private String largeImage;
    @SerializedName("preview_image")
    @Expose
    private String previewImage;
    /**
     * Starts false, and MainFakeFakeCallActivity opens the edit sheet only for callers where this
     * is true.
     */
    private boolean created = false;
    /**
     * Chooses the call screen. FakeCallActivity treats 1 as the audio screen and 2 as the other
     * incoming call screen, and the short-delay scheduler resets it to 0.
     */
    private int callType;
    private long timestamp;
    /**
     * The minutes and seconds of the delay before the fake call. They are filled in from the time
     * picker and set back to zero after a short delay fires.
     */
    private int minutes;
    private int seconds;

    public Caller() {
    }

    /**
     * Reads ten values in the same order writeToParcel writes them. The boolean travels as one
     * byte, and any nonzero value means true. Adding a field means adding it at the same position
     * in both methods.
     */
    protected Caller(Parcel in) {
        callerId = in.readString();
        userName = in.readString();
        phoneNumber = in.readString();
        largeImage = in.readString();
        previewImage = in.readString();
        created = in.readByte() != 0;
        callType = in.readInt();
        timestamp = in.readLong();
        minutes = in.readInt();
        seconds = in.readInt();
    }

    public String getCallerId() {
        return callerId;
    }

    public void setCallerId(String callerId) {
        this.callerId = callerId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getLargeImage() {
        return largeImage;
    }

    public void setLargeImage(String largeImage) {
        this.largeImage = largeImage;
    }

    public String getPreviewImage() {
        return previewImage;
    }

    public void setPreviewImage(String previewImage) {
        this.previewImage = previewImage;
    }

    @Override
    public boolean equals(Object obj) {
        // Two callers whose ids are both null count as equal. A subclass instance never equals a
        // Caller, because the classes must match exactly.
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        return callerId != null ? callerId.equals(((Caller) obj).getCallerId()) : ((Caller) obj).getCallerId() == null;
    }

    @Override
    public int hashCode() {
        // With a null id the result is 31 * 17 + 0 = 527. Otherwise it is 527 plus the id's hash,
        // which keeps it consistent with equals.
        int result = 17;
        result = 31 * result + (callerId != null ? callerId.hashCode() : 0);
        return result;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public int getSeconds() {
        return seconds;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public boolean isCreated() {
        return created;
    }

    public void setCreated(boolean created) {
        this.created = created;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(callerId);
        dest.writeString(userName);
        dest.writeString(phoneNumber);
        dest.writeString(largeImage);
        dest.writeString(previewImage);
        // True is stored as the byte 1 and false as 0, matching the != 0 test in the Parcel
        // constructor.
        dest.writeByte((byte) (created ? 1 : 0));
        dest.writeInt(callType);
        dest.writeLong(timestamp);
        dest.writeInt(minutes);
        dest.writeInt(seconds);
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public int getCallType() {
        return callType;
    }
}
