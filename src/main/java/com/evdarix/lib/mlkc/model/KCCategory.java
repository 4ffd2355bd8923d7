/*
 * Keeps one catalogue category in Realm: a random UUID objectId as primary key, a mid, a name, a
 * position and an ordered list of titles, all set through plain accessors.
 */
package com.evdarix.lib.mlkc.model;

import java.util.UUID;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

/**
 * A category of the catalogue and the titles it lists.
 */
public class KCCategory extends RealmObject {

    @PrimaryKey
    @Required
    private String objectId = UUID.randomUUID().toString();
    private String mid;
    private String name;
    private int position;
    /**
     * KCTitle's categories are the objects linking through this field, so adding or removing a
     * title here changes that title's getCategories.
     */
    private RealmList<KCTitle> titles;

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

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public RealmList<KCTitle> getTitles() {
        return titles;
    }

    public void setTitles(RealmList<KCTitle> titles) {
        this.titles = titles;
    }
}
