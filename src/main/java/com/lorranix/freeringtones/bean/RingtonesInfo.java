/*
 * Data holder for one ringtone or wallpaper. xUtils maps it to the ringtones_info table through
 * its @Table and @Column annotations, and it is Parcelable so it can travel in an Intent extra.
 * The Parcel constructor reads the fields in exactly the order writeToParcel writes them, and
 * CREATOR is how Android rebuilds an instance from a Parcel. The two unstored fields, isfavor and
 * iconResourceId, travel in the parcel too, so a receiving screen sees the favorite flag and icon
 * that the sender had.
 */
package com.lorranix.freeringtones.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * One ringtone (type 1) or wallpaper (type 2). Stored as a row of the favorites and download
 * databases, and passed between screens as "ringtone_details".
 */
@Table(name = "ringtones_info")
public class RingtonesInfo implements Parcelable {

    /**
     * A new object holds 0, the int default; autoGen leaves the value to the database on insert.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "resourceid")
    private String resourceid;
    @Column(name = "type")
    private int type;
    @Column(name = "name")
    private String name;
    @Column(name = "size")
    private String size;
    @Column(name = "creator")
    private String creator;
    @Column(name = "resource")
    private String resource;
    @Column(name = "smallimg")
    private String smallimg;
    @Column(name = "resource_show")
    private String resourceShow;
    @Column(name = "category")
    private String category;
    @Column(name = "downloads")
    private String downloads;
    @Column(name = "duration")
    private String duration;
    @Column(name = "releasetime")
    private long releasetime;
    @Column(name = "createtime")
    private long createtime;
    @Column(name = "downloadtime")
    private long downloadtime;
    @Column(name = "download_status")
    private int downloadStatus;
    @Column(name = "path")
    private String path;
    // Worked out again each time a list is loaded, so these are not stored.
    private boolean isfavor;
    private int iconResourceId;

    public RingtonesInfo() {
    }

    /**
     * Each field must be read with the same type and in the same position as writeToParcel writes
     * it. Swapping, for example, the reads of type and resourceid would misread both and shift
     * every field after them.
     */
    protected RingtonesInfo(Parcel in) {
        id = in.readInt();
        resourceid = in.readString();
        type = in.readInt();
        name = in.readString();
        size = in.readString();
        creator = in.readString();
        resource = in.readString();
        smallimg = in.readString();
        resourceShow = in.readString();
        category = in.readString();
        downloads = in.readString();
        duration = in.readString();
        releasetime = in.readLong();
        createtime = in.readLong();
        downloadtime = in.readLong();
        downloadStatus = in.readInt();
        path = in.readString();
        // isfavor travels as one byte: 1 for true and 0 for false. Any non-zero byte reads back as
        // true.
        isfavor = in.readByte() != 0;
        iconResourceId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(resourceid);
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeString(size);
        dest.writeString(creator);
        dest.writeString(resource);
        dest.writeString(smallimg);
        dest.writeString(resourceShow);
        dest.writeString(category);
        dest.writeString(downloads);
        dest.writeString(duration);
        dest.writeLong(releasetime);
        dest.writeLong(createtime);
        dest.writeLong(downloadtime);
        dest.writeInt(downloadStatus);
        dest.writeString(path);
        dest.writeByte((byte) (isfavor ? 1 : 0));
        dest.writeInt(iconResourceId);
    }

    @Override
    public int describeContents() {
        // 0 because none of the written fields is a file descriptor.
        return 0;
    }

    /**
     * Parcelable requires this static factory; Android finds it by the name CREATOR when it
     * unparcels, for example in getParcelableExtra.
     */
    public static final Creator<RingtonesInfo> CREATOR = new Creator<RingtonesInfo>() {
        @Override
        public RingtonesInfo createFromParcel(Parcel in) {
            return new RingtonesInfo(in);
        }

        @Override
        public RingtonesInfo[] newArray(int size) {
            // Lets the framework build arrays of this type; the elements start as null.
            return new RingtonesInfo[size];
        }
    };

    public String getResourceid() {
        return resourceid;
    }

    public void setResourceid(String resourceid) {
        this.resourceid = resourceid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public String getSmallimg() {
        return smallimg;
    }

    public void setSmallimg(String smallimg) {
        this.smallimg = smallimg;
    }

    public String getResourceShow() {
        return resourceShow;
    }

    public void setResourceShow(String resourceShow) {
        this.resourceShow = resourceShow;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDownloads(String downloads) {
        this.downloads = downloads;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setReleasetime(long releasetime) {
        this.releasetime = releasetime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public void setDownloadtime(long downloadtime) {
        this.downloadtime = downloadtime;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isIsfavor() {
        return isfavor;
    }

    public void setIsfavor(boolean isfavor) {
        this.isfavor = isfavor;
    }

    public int getIconResourceId() {
        return iconResourceId;
    }

    public void setIconResourceId(int iconResourceId) {
        this.iconResourceId = iconResourceId;
    }
}
