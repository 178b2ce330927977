/*
 * Checks how ObjectFactory makes instances. It runs a no-args constructor even when that
 * constructor is private. For a type without one, it allocates the object without running any
 * constructor, so its fields stay unset. A failure is wrapped in a RuntimeException that names the
 * type.
 */
package instances

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class ObjectFactoryTest {
    class Hidden private constructor() {
        val made = "by constructor"
    }

    class NoDefault(val name: String) {
        val made = "by constructor"
    }

    class Failing {
        init {
            throw IllegalStateException("broken")
        }
    }

    @Test
    fun privateNoArgsConstructorIsCalled() {
        assertEquals("by constructor", (ObjectFactory.of(Hidden::class.java).newInstance() as Hidden).made)
    }

    @Test
    fun typeWithoutNoArgsConstructorIsAllocated() {
        // made is null because neither a constructor nor the property initializer ran, even though
        // Kotlin declares made as non-null.
        assertEquals(null, (ObjectFactory.of(NoDefault::class.java).newInstance() as NoDefault).made)
    }

    @Test
    fun failuresNameTheType() {
        val thrown = assertThrows(RuntimeException::class.java) { ObjectFactory.of(Failing::class.java).newInstance() }
        assertEquals("Failed to invoke constructor 'instances.ObjectFactoryTest\$Failing()' with no args", thrown.message)
        assertEquals("broken", thrown.cause!!.message)
        // A type that can't be created fails on a different path, with a message prefixed by the
        // class name.
        val unmade = assertThrows(RuntimeException::class.java) { ObjectFactory.of(Class::class.java).newInstance() }
        assertEquals(true, unmade.message!!.startsWith("Unable to create instance of class java.lang.Class. "))
    }
}
