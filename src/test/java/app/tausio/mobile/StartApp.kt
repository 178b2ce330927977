/*
 * A runnable Robolectric check that starts the activity and prints its update channel answers in
 * the order an update would use them, without asserting any of them.
 */
package app.tausio.mobile

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Starts the app under Robolectric and, as Dart's side, calls its update channel: `mvn -q test -Dtest=StartApp`. */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        println("versionInfo -> " + activity.call("versionInfo"))
        // The path from updatePath is passed straight to install, as Dart would pass it.
        val path = activity.call("updatePath")
        println("updatePath -> $path")
        println("canInstall -> " + activity.call("canInstall"))
        println("install -> " + activity.call("install", mapOf("path" to path)))
        // Printed whatever it answers, which shows the channel's behaviour for this method.
        println("checkForUpdates -> " + activity.call("checkForUpdates"))
    }
}
