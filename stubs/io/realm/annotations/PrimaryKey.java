// Part of the in-memory stand-in for Realm Java (see io/realm/Realm.java): marks the field that identifies a stored
// object; copyToRealmOrUpdate and insert update the object already stored under the same value.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
