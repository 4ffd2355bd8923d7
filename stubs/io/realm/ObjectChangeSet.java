// Part of the in-memory stand-in for Realm Java (see Realm.java): which fields of a watched object a commit changed.
package io.realm;

import java.util.Arrays;
import java.util.List;

public final class ObjectChangeSet {
    private final List<String> changedFields;

    ObjectChangeSet(String[] changedFields) {
        this.changedFields = Arrays.asList(changedFields);
    }

    public String[] getChangedFields() {
        return changedFields.toArray(new String[0]);
    }

    public boolean isFieldChanged(String fieldName) {
        return changedFields.contains(fieldName);
    }
}
