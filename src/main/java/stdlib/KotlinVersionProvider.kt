/*
 * Reports a fixed KotlinVersion, built from constants, not queried at runtime.
 */
package stdlib

import kotlin.KotlinVersion

object KotlinVersionProvider {
    @JvmStatic
    fun current(): KotlinVersion {
        return KotlinVersion(major = 1, minor = 7, patch = 10)
    }
}
