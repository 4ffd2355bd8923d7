package com.evdarix.lib.mlkc.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.UUID;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

/**
 * A downloadable form (format) of an issue and where its content stands.
 */
public class KCIssueRelease extends RealmObject {

    public enum Status {
        NONE,
        DOWNLOADABLE,
        QUEUED,
        DOWNLOADING,
        PAUSED,
        DOWNLOADED,
        INSTALLING;

        public int toInt() {
            return ordinal();
        }

        @NonNull
        public static Status fromInt(int value) {
            return value >= 0 && value < values().length ? values()[value] : NONE;
        }
    }

    @PrimaryKey
    @Required
    private String objectId = UUID.randomUUID().toString();
    private KCIssue parentIssue;
    private String format;
    private long size;
    private int rawStatus;
    private String contentPath;
    private boolean inLibrary;

    @NonNull
    public static Status getStatus(@NonNull KCIssueRelease release) {
        return Status.fromInt(release.rawStatus);
    }

    public String getObjectId() {
        return objectId;
    }

    @Nullable
    public KCIssue getParentIssue() {
        return parentIssue;
    }

    public void setParentIssue(@Nullable KCIssue parentIssue) {
        this.parentIssue = parentIssue;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getRawStatus() {
        return rawStatus;
    }

    public void setRawStatus(int rawStatus) {
        this.rawStatus = rawStatus;
    }

    @Nullable
    public String getContentPath() {
        return contentPath;
    }

    public void setContentPath(@Nullable String contentPath) {
        this.contentPath = contentPath;
    }

    public boolean getInLibrary() {
        return inLibrary;
    }

    public void setInLibrary(boolean inLibrary) {
        this.inLibrary = inLibrary;
    }
}
