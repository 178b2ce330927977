/*
 * Robolectric tests of the activity's update channel, each driven through a call helper. The
 * helper invokes the channel handler with a ResultSink and returns whatever it answered. The tests
 * pin version info from the manifest, the update APK path in the cache, permission checks that
 * send the user to settings, install through a content URI, and the answers to other methods.
 */
package app.tausio.mobile

import android.content.Intent
import android.provider.Settings
import messaging.MethodInvocation
import messaging.ResultSink
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Plays Dart's side of the update channel: gives the answer, "error CODE" or "notImplemented". */
fun MainActivity.call(method: String, arguments: Any? = null): Any? {
    var answer: Any? = null
    channel.onMethodCall(MethodInvocation(method, arguments), object : ResultSink {
        override fun success(value: Any?) { answer = value }
        // Only the code is kept, so tests compare against strings such as "error path".
        override fun error(code: String, message: String?, details: Any?) { answer = "error $code" }
        override fun notImplemented() { answer = "notImplemented" }
    })
    // Only an answer given before onMethodCall returns is seen; with no answer, the helper returns
    // null.
    return answer
}

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * JUnit builds a new test instance per method, so each test gets a fresh activity.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Robolectric's package manager shadow decides what the activity sees for
     * canRequestPackageInstalls.
     */
    private fun allowInstalls(allowed: Boolean) = shadowOf(activity.packageManager).setCanRequestPackageInstalls(allowed)

    @Test
    fun versionComesFromTheManifest() {
        assertEquals("1.0.0", activity.call("version"))
        // build comes back as a Long, so an Int 1 would not compare equal.
        assertEquals(mapOf("version" to "1.0.0", "build" to 1L), activity.call("versionInfo"))
    }

    @Test
    fun updatePathIsInTheCreatedUpdatesFolder() {
        val path = File(activity.call("updatePath") as String)
        // Asking for the path leaves the updates folder created, which the next line checks.
        assertEquals(File(activity.cacheDir, "updates/Exampleapp-update.apk"), path)
        assertTrue(path.parentFile!!.isDirectory)
    }

    @Test
    fun installPermissionIsAskedInSettingsWhenMissing() {
        allowInstalls(false)
        assertEquals(false, activity.call("canInstall"))
        // true means the settings screen was started, as the shadow's next started activity
        // confirms.
        assertEquals(true, activity.call("requestInstallPermission"))
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, intent.action)
        // The URI names this package, so settings opens this app's own install toggle.
        assertEquals("package:app.tausio.mobile", intent.dataString)
        allowInstalls(true)
        assertEquals(true, activity.call("canInstall"))
    }

    @Test
    fun installOpensTheApkThroughTheFileProvider() {
        val path = activity.call("updatePath")
        allowInstalls(false)
        // The missing path is reported before the permission, even with installs disallowed.
        assertEquals("error path", activity.call("install", emptyMap<String, Any>()))
        assertEquals("error permission", activity.call("install", mapOf("path" to path)))
        allowInstalls(true)
        // With installs allowed, install starts a view intent and answers true.
        assertEquals(true, activity.call("install", mapOf("path" to path)))
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The APK is shared through the app.tausio.mobile.updates authority, which maps the
        // updates folder to a content URI.
        assertEquals("content://app.tausio.mobile.updates/updates/Exampleapp-update.apk", intent.dataString)
        assertEquals("application/vnd.android.package-archive", intent.type)
    }

    @Test
    fun otherMethodsAnswerAsTheChannelSays() {
        // openUpdate answers false rather than notImplemented, unlike an unknown method.
        assertEquals(false, activity.call("openUpdate"))
        assertEquals("notImplemented", activity.call("unknown"))
    }
}
