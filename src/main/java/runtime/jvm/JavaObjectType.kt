/*
 * Extends KClass with a getter that returns the boxed Java wrapper class when the Kotlin class is
 * backed by a primitive, and the underlying Java class unchanged otherwise. The Java class is
 * reached through a cast to ClassBasedDeclarationContainer.
 */
package runtime.jvm

import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass
import java.lang.Boolean as JavaBoolean
import java.lang.Character as JavaCharacter
import java.lang.Byte as JavaByte
import java.lang.Short as JavaShort
import java.lang.Integer as JavaInteger
import java.lang.Float as JavaFloat
import java.lang.Long as JavaLong
import java.lang.Double as JavaDouble
import java.lang.Void as JavaVoid

public val <T : Any> KClass<T>.javaObjectType: Class<T>
    get() {
        val jClass = (this as ClassBasedDeclarationContainer).jClass
        // Primitive Class objects are matched by name, so for example int maps to
        // java.lang.Integer, and any non-primitive class skips the lookup.
        return if (jClass.isPrimitive) {
            when (jClass.name) {
                "boolean" -> JavaBoolean::class.java
                "char" -> JavaCharacter::class.java
                "byte" -> JavaByte::class.java
                "short" -> JavaShort::class.java
                "int" -> JavaInteger::class.java
                "float" -> JavaFloat::class.java
                "long" -> JavaLong::class.java
                "double" -> JavaDouble::class.java
                "void" -> JavaVoid::class.java
                else -> jClass
            } as Class<T>
        } else jClass as Class<T>
    }
