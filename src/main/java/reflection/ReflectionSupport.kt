/*
 * Describes a constructor as readable text by delegating to Gson's internal ReflectionHelper.
 */
package reflection

import com.google.gson.internal.reflect.ReflectionHelper
import java.lang.reflect.Constructor

object ReflectionSupport {
    fun describeConstructor(c: Constructor<*>): String = ReflectionHelper.constructorToString(c)
}
