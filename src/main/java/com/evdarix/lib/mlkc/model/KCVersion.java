package com.evdarix.lib.mlkc.model;

import androidx.annotation.Nullable;

import java.util.UUID;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

/**
 * A version (edition) of a title, holding its issues.
 */
public class KCVersion extends RealmObject {

    @PrimaryKey
    @Required
    private String objectId = UUID.randomUUID().toString();
    private String mid;
    private String name;
    private boolean inCatalog;
    private int position;
    private boolean isMainVersion;
    private KCTitle parentTitle;

    public String getObjectId() {
        return objectId;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getInCatalog() {
        return inCatalog;
    }

    public void setInCatalog(boolean inCatalog) {
        this.inCatalog = inCatalog;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean getIsMainVersion() {
        return isMainVersion;
    }

    public void setIsMainVersion(boolean isMainVersion) {
        this.isMainVersion = isMainVersion;
    }

    @Nullable
    public KCTitle getParentTitle() {
        return parentTitle;
    }

    public void setParentTitle(@Nullable KCTitle parentTitle) {
        this.parentTitle = parentTitle;
    }
}
