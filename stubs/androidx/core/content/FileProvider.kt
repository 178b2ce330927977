// Stand-in for androidx.core's FileProvider, whose served build lacks the members called here:
// it maps the provider's cache-path entries to folders; its ContentProvider members answer nothing.
package androidx.core.content

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import org.xmlpull.v1.XmlPullParser
import java.io.File

class FileProvider : ContentProvider() {
    var authority: String? = null
    val roots = HashMap<String, File>()

    override fun onCreate() = true
    /**
     * Gives null here, while the real FileProvider returns a cursor with the file's display name
     * and size.
     */
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = null
    override fun getType(uri: Uri): String? = null
    /**
     * The real FileProvider throws UnsupportedOperationException for insert and update.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<String>?) = 0

    companion object {
        /** The provider for [authority], with the roots that its paths XML names. */
        @JvmStatic
        fun forAuthority(context: Context, authority: String): FileProvider {
            val provider = FileProvider()
            provider.authority = authority
            val info = context.packageManager.resolveContentProvider(authority, PackageManager.GET_META_DATA)!!
            val parser = info.loadXmlMetaData(context.packageManager, "android.support.FILE_PROVIDER_PATHS")
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType == XmlPullParser.START_TAG && parser.name == "cache-path") {
                    provider.roots[parser.getAttributeValue(null, "name")] =
                        File(context.cacheDir, parser.getAttributeValue(null, "path")).canonicalFile
                }
            }
            return provider
        }

        @JvmStatic
        fun removeTrailingSlash(path: String) = path.removeSuffix("/")
    }
}
