/*
 * Keeps a catalogue title in Realm. Its categories are not stored here: Realm fills them from
 * every KCCategory whose titles list contains this title, so membership is changed on the category
 * side. getVersions queries the versions linked to this title through parentTitle.
 */
package com.evdarix.lib.mlkc.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdarix.lib.mlkc.utilities.Utils;

import java.util.List;
import java.util.UUID;

import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.LinkingObjects;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

/**
 * A title (publication) of the catalogue.
 */
public class KCTitle extends RealmObject {

    @PrimaryKey
    @Required
    private String objectId = UUID.randomUUID().toString();
    private String mid;
    private String name;
    private String info;
    private String periodicity;
    private int position;
    private boolean inCatalog;
    private boolean mIsFavorite;
    /**
     * A read-only backlink with no setter; it follows every change to KCCategory.titles.
     */
    @LinkingObjects("titles")
    private RealmResults<KCCategory> categories;

    /**
     * The title's versions in the catalogue, by position.
     */
    @Nullable
    public static List<KCVersion> getVersions(@NonNull KCTitle title) {
        // Matches on the title's objectId, keeps only versions with inCatalog set and sorts by
        // ascending position, so versions dropped from the catalogue are left out. Positions 2, 0
        // and 1 come back in the order 0, 1, 2.
        return Utils.getRealmInstance().where(KCVersion.class)
                .equalTo("parentTitle.objectId", title.objectId)
                .equalTo("inCatalog", true)
                .sort("position")
                .findAll();
    }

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

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getPeriodicity() {
        return periodicity;
    }

    public void setPeriodicity(String periodicity) {
        this.periodicity = periodicity;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean getInCatalog() {
        return inCatalog;
    }

    public void setInCatalog(boolean inCatalog) {
        this.inCatalog = inCatalog;
    }

    /**
     * The categories listing this title (empty until the title is stored).
     */
    @Nullable
    public RealmResults<KCCategory> getCategories() {
        return categories;
    }
}
