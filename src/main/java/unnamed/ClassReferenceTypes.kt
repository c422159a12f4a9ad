/*
 * The reflection roles JavaClassReference plays without Kotlin reflection: a container of one
 * Java class, and class-level information about it.
 */
package unnamed

import kotlin.reflect.KClassifier

interface JClassContainer {
    fun containedClass(): Class<*>
}

interface ClassInfo : KClassifier
