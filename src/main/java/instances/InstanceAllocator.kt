/*
 * Holds Gson's UnsafeAllocator singleton, which creates objects without running a constructor.
 */
package instances

import com.google.gson.internal.UnsafeAllocator

object InstanceAllocator {
    val shared: UnsafeAllocator = UnsafeAllocator.INSTANCE
}
