@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package reflection

import java.lang.reflect.Method
import kotlin.coroutines.jvm.internal.BaseContinuationImpl

/**
 * Helper object used to retrieve the module name of the base continuation class.
 *
 * Note: This approach relies on reflection; when the module API cannot be found,
 * no name is returned.
 */
object ModuleNameLookup {

    /**
     * Holds cached reflection references for class and module metadata.
     */
    class ModuleMethods(
        @JvmField val moduleMethod: Method?,
        @JvmField val descriptorMethod: Method?,
        @JvmField val nameMethod: Method?
    )

    /**
     * Sentinel checked by identity; it records that module lookup failed.
     */
    private val unavailable = ModuleMethods(null, null, null)
    private var cachedReflection: ModuleMethods? = null

    /**
     * Loads and caches the necessary reflection methods to access module info.
     *
     * @param continuation The [BaseContinuationImpl] instance used to get the class loader.
     * @return A [ModuleMethods] object containing cached reflection references,
     * or [ModuleNameLookup.unavailable] if something fails.
     */
    fun loadModuleReflection(continuation: BaseContinuationImpl): ModuleMethods {
        // A missing class, method or class loader throws here and lands in the catch.
        return try {
            cachedReflection = ModuleMethods(
                moduleMethod = Class::class.java.getDeclaredMethod("getModule"),
                descriptorMethod = continuation.javaClass.classLoader!!
                    .loadClass("java.lang.Module")
                    .getDeclaredMethod("getDescriptor"),
                nameMethod = continuation.javaClass.classLoader!!
                    .loadClass("java.lang.module.ModuleDescriptor")
                    .getDeclaredMethod("name")
            )
            cachedReflection!!
        } catch (e: Exception) {
            // The failure is cached too, so later calls return null without retrying the
            // reflection.
            cachedReflection = ModuleNameLookup.unavailable
            ModuleNameLookup.unavailable
        }
    }

    /**
     * Retrieves the name of the module that contains the runtime class of the given
     * [continuation] instance.
     *
     * @param continuation The continuation whose module name is to be resolved.
     * @return The name of the module, or `null` if unavailable or reflection fails.
     */
    fun getModuleName(continuation: BaseContinuationImpl): String? {
        // Reflection is loaded on the first call only; later calls reuse whichever result was
        // cached.
        val reflection = cachedReflection ?: loadModuleReflection(continuation)
        if (reflection === unavailable) return null
        // Any step yielding null ends the lookup with null. A name that isn't a String also gives
        // null.
        val module = reflection.moduleMethod?.invoke(continuation.javaClass) ?: return null
        val descriptor = reflection.descriptorMethod?.invoke(module) ?: return null
        return reflection.nameMethod?.invoke(descriptor) as? String
    }
}
