// Part of the in-memory stand-in for Realm Java (see io/realm/Realm.java): a RealmResults field holding the
// stored objects whose field (or list) named by the value points at this object. The store fills it in.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface LinkingObjects {
    String value();
}
