/*
 * Wraps a Java class as a d_2: b() returns it, equality and hash follow that class, and reading
 * members always throws.
 */
package yt

internal class p_2(private val jClass: Class<*>, moduleName: String) : d_2 {
  override fun b(): Class<*> = jClass
  override val members: Collection<kotlin.reflect.KCallable<*>> get() = throw KotlinReflectionNotSupportedError()
  override fun equals(other: Any?): Boolean = other is p_2 && b() == other.b()
  override fun hashCode(): Int = b().hashCode()
  override fun toString(): String = b().toString() + " (Kotlin reflection is not available)"
}
