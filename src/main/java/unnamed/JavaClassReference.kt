/*
 * Wraps a Java Class for use where only plain Java reflection is available. Equality and hashing
 * go through RequestSigner.javaObjectTypeOf, so two references compare by that result, not by the
 * wrapped class object. computeSimpleName derives a display name from Class metadata, and the
 * companion gives each listed function class a fixed position.
 */
@file:Suppress("DEPRECATION_ERROR")

package unnamed

import kotlin.jvm.internal.FunctionImpl
import kotlin.reflect.KClassifier
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2
import kotlin.jvm.functions.Function3
import kotlin.jvm.functions.Function4
import kotlin.jvm.functions.Function5
import kotlin.jvm.functions.Function6
import kotlin.jvm.functions.Function7

public class JavaClassReference(private val jClass: Class<*>) : JClassContainer, ClassInfo, KClassifier {
    override fun containedClass(): Class<*> = jClass

    override fun equals(other: Any?): Boolean =
        other is JavaClassReference && RequestSigner.javaObjectTypeOf(this) == RequestSigner.javaObjectTypeOf(other)

    override fun hashCode(): Int = RequestSigner.javaObjectTypeOf(this).hashCode()

    override fun toString(): String = "$jClass (Kotlin reflection is not available)"

    /**
     * Returns null for anonymous classes. For local classes it strips the enclosing method or
     * constructor name plus '$', e.g. "run$Inner" inside run gives "Inner". Otherwise it keeps the
     * text after the first '$', or the whole name if there is none.
     */
    fun computeSimpleName(): String? {
        if (jClass.isAnonymousClass) {
            return null
        }
        if (jClass.isLocalClass) {
            val localSimpleName = jClass.simpleName
            val enclosingMethod = jClass.enclosingMethod
            if (enclosingMethod != null) {
                // If the name does not contain the method name plus '$', substringAfter returns
                // the whole simple name unchanged.
                return localSimpleName.substringAfter(enclosingMethod.name + "$", localSimpleName)
            }
            val enclosingConstructor = jClass.enclosingConstructor
            return if (enclosingConstructor != null) {
                localSimpleName.substringAfter(enclosingConstructor.name + "$", localSimpleName)
            } else {
                val dollarIndex = localSimpleName.indexOf('$')
                if (dollarIndex == -1) localSimpleName else localSimpleName.substring(dollarIndex + 1, localSimpleName.length)
            }
        }
        if (!jClass.isArray) {
            // The mapped name from PlaylistUtils takes priority; the plain Java simple name is
            // only the fallback when it returns null.
            return PlaylistUtils.javaClassToSimpleName(jClass.name) ?: jClass.simpleName
        }
        val componentType = jClass.componentType
        var arrayName: String? = null
        // Only primitive component types get a specific name, the mapped component name plus
        // "Array". Object arrays, and primitives with no mapping, all give "Array".
        if (componentType.isPrimitive) {
            arrayName = PlaylistUtils.javaClassToSimpleName(componentType.name)?.plus("Array")
        }
        return arrayName ?: "Array"
    }

    public companion object {
        // Position of each function class in this list, keyed by class.
        @JvmField
        public val KNOWN_CLASS_INDEX: Map<Class<*>, Int> = listOf<Class<*>>(
            Function0::class.java, 
            Function1::class.java, 
            Function2::class.java, 
            Function3::class.java, 
            Function4::class.java, 
            Function5::class.java, 
            Function6::class.java, 
            Function7::class.java, 
            FunctionImpl::class.java,
            FunctionImpl::class.java,
            FunctionImpl::class.java,
            FunctionImpl::class.java,
            FunctionImpl::class.java,
            FunctionImpl::class.java,
            FunctionImpl::class.java,
            FunctionImpl::class.java,
            FunctionImpl::class.java,
            FunctionImpl::class.java,
            FunctionImpl::class.java,
            FunctionImpl::class.java,
            FunctionImpl::class.java,
            FunctionImpl::class.java,
            FunctionImpl::class.java
        ).mapIndexed { index, clazz -> Pair(clazz, index) }.toMap()
    }
}
