/*
 * Holds one video's MediaStore id, name, file path, type label, duration and byte size, and lets
 * Android carry it in a Bundle or Intent as a Parcelable. writeToParcel and the Parcel constructor
 * must use the same order: long, three strings, int, long.
 */
package com.cyvalia.tools.iplayer.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoItem implements Parcelable {

    public long videoId;
    public String displayName;
    public String path;
    public String mediaType;
    public int duration;
    public long size;
    /**
     * Not written to the parcel, so an item rebuilt from a Parcel always has selected set to
     * false.
     */
    public boolean selected;

    public VideoItem(long id, String name, String path, boolean selected, String type, int duration, long size) {
        this.videoId = id;
        this.displayName = name;
        this.path = path;
        this.selected = selected;
        this.mediaType = type;
        this.duration = duration;
        this.size = size;
    }

    protected VideoItem(Parcel in) {
        videoId = in.readLong();
        displayName = in.readString();
        path = in.readString();
        mediaType = in.readString();
        duration = in.readInt();
        size = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(videoId);
        dest.writeString(displayName);
        dest.writeString(path);
        dest.writeString(mediaType);
        dest.writeInt(duration);
        dest.writeLong(size);
    }

    /**
     * The platform calls this to rebuild items, one at a time or as arrays, from a Parcel.
     */
    public static final Creator<VideoItem> CREATOR = new Creator<VideoItem>() {
        @Override
        public VideoItem createFromParcel(Parcel in) {
            return new VideoItem(in);
        }

        @Override
        public VideoItem[] newArray(int size) {
            return new VideoItem[size];
        }
    };


}
