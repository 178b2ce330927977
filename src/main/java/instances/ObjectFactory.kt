/*
 * Chooses how instances of a class get made. A class with a no-args constructor uses it, made
 * accessible; one without falls back to a kind-15 NativeBridgeHandler holding the class.
 */
package instances

import bridge.NativeBridgeHandler

interface ObjectFactory {
    fun newInstance(): Any?

    companion object {
        /** Through the no-args constructor of [type], or without a constructor when it has none. */
        fun of(type: Class<*>): ObjectFactory = try {
            // isAccessible lets a private no-args constructor be used too.
            NativeBridgeHandler(14, type.getDeclaredConstructor().apply { isAccessible = true })
        } catch (e: NoSuchMethodException) {
            NativeBridgeHandler(15, type)
        }
    }
}
