/*
 * Dispatches work by the integer kind the object was built with, and casts target to whatever the
 * chosen variant needs. call() runs database jobs: it reads dropped-event counts into a metrics
 * report, purges events older than the cleanup age, clears drop counters after a metrics upload,
 * or schedules each stored delivery context. newInstance() builds objects by reflection, and
 * upload() posts a gzipped JSON batch over HTTP. The reply methods turn billing results into
 * callback payloads, onComplete() forwards task results to a pending channel reply, and
 * onMethodCall() serves app-version and update-install requests for an activity. Each branch casts
 * target without a check, so kind must match the interface method that is called.
 */
package bridge

import backend.BackendResponse
import backend.TransportBackend

import billing.ChannelReply
import billing.ChoiceProduct
import billing.HistoryRecord
import billing.HistoryResponse
import billing.ProductKind
import billing.PurchaseCallbackApi
import billing.PurchaseListResponse
import billing.ReplyAdapter
import billing.ReplyHandlers
import billing.ResultCallback
import billing.ResultWithDetails
import billing.ResultWithToken
import billing.Results
import billing.UserChoiceMessage

import cursors.CursorHandler

import events.BillingStatus
import events.KeyEventCallback

import health.DropReason
import health.MetricsReport

import instances.InstanceAllocator
import instances.ObjectFactory

import messaging.ChannelRequest
import messaging.MethodHandler
import messaging.MethodInvocation
import messaging.MethodResult
import messaging.ReplyListener
import messaging.ResultSink
import messaging.UserChoice

import model.LogBatch
import model.UploadReply

import persistence.EventStore

import reflection.ReflectionSupport

import scheduling.StartupScheduler
import scheduling.UploadRunner

import support.BridgeHelpers
import support.MetricsBuilder
import support.TaggedFunction

import sync.GuardedSection

import tasks.CompletionListener
import tasks.TaskResult

import transport.DeliveryContext

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log

import androidx.core.content.FileProvider

import app.tausio.mobile.MainActivity

import com.android.billingclient.api.PurchaseHistoryRecord
import com.google.firebase.encoders.EncodingException

import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

import org.json.JSONException
import org.json.JSONObject

/**
 * Shared handler whose behaviour is selected by [kind]; [target] holds the object
 * the selected variant works on.
 */
class NativeBridgeHandler(@JvmField val kind: Int, @JvmField val target: Any?) :
    CompletionListener, MethodHandler, ObjectFactory, GuardedSection, ReplyListener {

    /**
     * Kinds 16, 17 and 18 each run inside one transaction that commits only if
     * setTransactionSuccessful is reached. Any exception skips that call, and endTransaction in
     * finally then rolls the work back. Kind 16 returns a MetricsReport, kind 17 returns the
     * number of deleted rows, and every other kind returns null.
     */
    override fun call(): Any? {
        when (kind) {
            16 -> {
                val store = target as EventStore
                val builder = MetricsBuilder()
                // The builder starts with a null window, an empty source-metrics list, null global
                // metrics and an empty namespace before any rows are applied.
                builder.window = null
                builder.sourceMetrics = ArrayList<Any?>()
                builder.globalMetrics = null
                builder.namespace = ""
                val map = HashMap<Any?, Any?>()
                val db = store.database()
                db.beginTransaction()
                val report = try {
                    // Each row of the query is handed to a CursorHandler built over map and
                    // builder. The value that withCursor returns is cast straight to
                    // MetricsReport, so the handler must produce one.
                    val ret = EventStore.withCursor(
                        db.rawQuery(
                            "SELECT log_source, reason, events_dropped_count FROM log_event_dropped",
                            arrayOf<String>()
                        ),
                        CursorHandler(store, map, builder, 3)
                    ) as MetricsReport
                    db.setTransactionSuccessful()
                    ret
                } finally {
                    db.endTransaction()
                }
                return report
            }
            17 -> {
                val store = target as EventStore
                // Events stamped before now minus cleanupAgeMs count as expired. For example, a
                // time of 1,000,000 and a cleanupAgeMs of 600,000 give a cutoff of 400,000, so an
                // event at 399,999 is removed and one at 400,000 is kept.
                val cutoff = store.clock.time() - store.config.cleanupAgeMs
                val db = store.database()
                db.beginTransaction()
                val deleted = try {
                    val args = arrayOf(cutoff.toString())
                    // Counting per transport before the delete lets each transport record how many
                    // events it loses as MESSAGE_TOO_OLD. The count and the delete share the same
                    // cutoff argument and the same transaction, so the counts describe the rows
                    // the delete removes.
                    val cursor = db.rawQuery(
                        "SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name",
                        args
                    )
                    try {
                        while (cursor.moveToNext()) {
                            val count = cursor.getInt(0)
                            val transportName = cursor.getString(1)
                            store.recordDropped(count, DropReason.MESSAGE_TOO_OLD, transportName)
                        }
                    } finally {
                        // The cursor is closed even if recording a drop throws, and it is closed
                        // before the delete runs.
                        cursor.close()
                    }
                    // The number of removed rows becomes the return value of this branch.
                    val rows = db.delete("events", "timestamp_ms < ?", args)
                    db.setTransactionSuccessful()
                    rows
                } finally {
                    db.endTransaction()
                }
                return deleted
            }
            18 -> {
                // The drop counters are cleared and the upload time is stamped in one transaction,
                // so either both happen or neither does.
                val store = (target as UploadRunner).metricsStore
                val db = store.database()
                db.beginTransaction()
                try {
                    db.compileStatement("DELETE FROM log_event_dropped").execute()
                    // The current time from the store clock is joined into the SQL text as a
                    // literal value.
                    db.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + store.clock.time())
                        .execute()
                    db.setTransactionSuccessful()
                } finally {
                    db.endTransaction()
                }
                return null
            }
            else -> {
                // The delivery contexts are gathered inside the store's transaction and scheduled
                // only after it returns, so scheduling does not run while the database transaction
                // is open.
                val scheduler = target as StartupScheduler
                @Suppress("UNCHECKED_CAST")
                for (context in scheduler.store.inTransaction(TaggedFunction(28)) as Iterable<DeliveryContext>) {
                    scheduler.scheduler.schedule(context, 1, false)
                }
                return null
            }
        }
    }

    /**
     * Kind 14 calls a no-argument Constructor. Every other kind treats target as a Class and
     * delegates to the shared InstanceAllocator. Every failure is rethrown as a RuntimeException
     * that names the constructor or the type.
     */
    override fun newInstance(): Any? {
        when (kind) {
            14 -> {
                val constructor = target as Constructor<*>
                try {
                    return constructor.newInstance()
                } catch (e: InstantiationException) {
                    throw RuntimeException(
                        "Failed to invoke constructor '" + ReflectionSupport.describeConstructor(constructor) +
                                "' with no args", e
                    )
                } catch (e: InvocationTargetException) {
                    // InvocationTargetException is unwrapped, so the exception thrown by the
                    // constructor itself becomes the cause.
                    throw RuntimeException(
                        "Failed to invoke constructor '" + ReflectionSupport.describeConstructor(constructor) +
                                "' with no args", e.cause
                    )
                } catch (e: IllegalAccessException) {
                    throw RuntimeException(
                        "Unexpected IllegalAccessException occurred (Gson 2.12.0). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.",
                        e
                    )
                }
            }
            else -> {
                val type = target as Class<*>
                try {
                    return InstanceAllocator.shared.newInstance(type)
                } catch (e: Exception) {
                    throw RuntimeException(
                        "Unable to create instance of $type. Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.",
                        e
                    )
                }
            }
        }
    }

    /**
     * Posts the request's LogBatch, gzip-compressed, to the request URL and maps the outcome to a
     * BackendResponse holding a status, an optional redirect URL and a wait time. A connection
     * failure becomes 500 and an encoding or write failure becomes 400, in both cases without
     * reading a response. Statuses 301, 302 and 307 return the Location header, and only a 200
     * response has its body read and parsed.
     */
    @Throws(IOException::class)
    fun upload(request: ChannelRequest): BackendResponse {
        val backend = target as TransportBackend
        val logTag: String = BridgeHelpers.logTag("CctTransportBackend")
        val loggable = Log.isLoggable(logTag, Log.INFO)
        val url = request.url as URL
        if (loggable) {
            Log.i(logTag, String.format("Making request to: %s", url))
        }
        val conn: HttpURLConnection = url.openConnection() as HttpURLConnection
        // The connect timeout is fixed at 30 seconds, while the read timeout comes from the
        // backend.
        conn.connectTimeout = 30000
        conn.readTimeout = backend.readTimeoutMs
        conn.doOutput = true
        // Redirects are not followed automatically, so a 3xx status reaches the check below and
        // its Location can be handed back to the caller.
        conn.instanceFollowRedirects = false
        conn.requestMethod = "POST"
        conn.setRequestProperty(
            "User-Agent",
            "datatransport/3.1.9 android/"
        )
        // Content-Encoding matches the GZIPOutputStream wrapping below. Accept-Encoding allows a
        // gzipped reply, which is handled when the body is read.
        conn.setRequestProperty("Content-Encoding", "gzip")
        conn.setRequestProperty("Content-Type", "application/json")
        conn.setRequestProperty("Accept-Encoding", "gzip")
        val apiKey = request.apiKey as String?
        if (apiKey != null) {
            conn.setRequestProperty("X-Goog-Api-Key", apiKey)
        }
        try {
            // Closing the gzip stream through use writes the gzip trailer, and the outer use then
            // closes the connection's output stream.
            conn.outputStream.use { outputStream ->
                GZIPOutputStream(outputStream).use { gzipOutputStream ->
                    backend.encoder
                        .encode(
                            request.body as LogBatch,
                            BufferedWriter(OutputStreamWriter(gzipOutputStream))
                        )
                }
            }
        } catch (e: ConnectException) {
            // ConnectException and UnknownHostException are caught before IOException because they
            // are its subclasses, and both are reported as 500.
            BridgeHelpers.logError(
                "CctTransportBackend",
                "Couldn't open connection, returning with 500",
                e
            )
            return BackendResponse(HttpURLConnection.HTTP_INTERNAL_ERROR, null, 0L)
        } catch (e: UnknownHostException) {
            BridgeHelpers.logError(
                "CctTransportBackend",
                "Couldn't open connection, returning with 500",
                e
            )
            return BackendResponse(HttpURLConnection.HTTP_INTERNAL_ERROR, null, 0L)
        } catch (e: EncodingException) {
            // An encoding failure and any other I/O error while writing are both reported as 400.
            BridgeHelpers.logError("CctTransportBackend", "Couldn't encode request, returning with 400", e)
            return BackendResponse(HttpURLConnection.HTTP_BAD_REQUEST, null, 0L)
        } catch (e: IOException) {
            BridgeHelpers.logError("CctTransportBackend", "Couldn't encode request, returning with 400", e)
            return BackendResponse(HttpURLConnection.HTTP_BAD_REQUEST, null, 0L)
        }
        val responseCode: Int = conn.responseCode
        val statusTag: String = BridgeHelpers.logTag("CctTransportBackend")
        if (Log.isLoggable(statusTag, Log.INFO)) {
            Log.i(statusTag, String.format("Status Code: %d", responseCode))
        }
        BridgeHelpers.logDebug(
            "CctTransportBackend",
            "Content-Type: %s",
            conn.getHeaderField("Content-Type")
        )
        BridgeHelpers.logDebug(
            "CctTransportBackend",
            "Content-Encoding: %s",
            conn.getHeaderField("Content-Encoding")
        )
        // Statuses 302, 301 and 307 take the redirect branch. Any other status that is not 200,
        // such as 429 or 503, is returned with no URL and a wait of zero.
        if (responseCode != HttpURLConnection.HTTP_MOVED_TEMP && responseCode != HttpURLConnection.HTTP_MOVED_PERM &&
            responseCode != 307
        ) {
            if (responseCode != HttpURLConnection.HTTP_OK) return BackendResponse(responseCode, null, 0L)
            return conn.inputStream.use { inputStream ->
                val stream = if ("gzip" == conn.getHeaderField("Content-Encoding")) GZIPInputStream(inputStream) else inputStream
                stream.use {
                    // The wait time parsed from the reply body becomes the third field of the
                    // response.
                    val waitMillis = UploadReply.parse(BufferedReader(InputStreamReader(it))).waitMillis
                    BackendResponse(responseCode, null, waitMillis)
                }
            }
        } else {
            return BackendResponse(responseCode, URL(conn.getHeaderField("Location")), 0L)
        }
    }

    /**
     * Each reply method converts a BillingStatus with billingOutcome and completes the
     * ResultCallback held in target. Here the outcome alone is the payload.
     */
    fun replyVoid(billingResult: BillingStatus) {
        Results.complete(
            BridgeHelpers.billingOutcome(billingResult),
            target as ResultCallback
        )
    }

    /**
     * The outcome is paired with an empty second field.
     */
    fun replyDetails(result: BillingStatus) {
        Results.complete(
            ResultWithDetails(BridgeHelpers.billingOutcome(result), ""),
            target as ResultCallback
        )
    }

    /**
     * The outcome is paired with an empty token field.
     */
    fun replyFailure(result: BillingStatus) {
        Results.complete(
            ResultWithToken(BridgeHelpers.billingOutcome(result), ""),
            target as ResultCallback
        )
    }

    /**
     * A null list yields an empty record list rather than null, so the callback always receives a
     * list. Each element is cast to PurchaseHistoryRecord, its quantity is widened to Long, and
     * its other fields are copied in order.
     */
    fun replyPurchaseHistory(billingResult: BillingStatus, list: ArrayList<*>?) {
        val outcome = BridgeHelpers.billingOutcome(billingResult)
        val records: List<HistoryRecord> = if (list != null) {
            list.map { item ->
                val record = item as PurchaseHistoryRecord
                HistoryRecord(
                    record.quantity.toLong(),
                    record.purchaseTime,
                    record.developerPayload,
                    record.originalJson,
                    record.purchaseToken,
                    record.signature,
                    record.products
                )
            }
        } else {
            emptyList()
        }
        Results.complete(
            HistoryResponse(outcome, records),
            target as ResultCallback
        )
    }

    /**
     * The possibly null purchase list is passed as it is to BridgeHelpers.purchaseList for
     * conversion.
     */
    fun replyProducts(billingResult: BillingStatus, list: List<*>?) {
        Results.complete(
            PurchaseListResponse(
                BridgeHelpers.billingOutcome(billingResult),
                BridgeHelpers.purchaseList(list)
            ),
            target as ResultCallback
        )
    }

    /**
     * Builds a UserChoiceMessage from the details and sends it on the named channel of the
     * PurchaseCallbackApi held in target. optString returns an empty string for an absent key, so
     * an absent originalExternalTransactionId and an empty one both become null.
     */
    fun handleUserChoice(details: UserChoice) {
        val json = details.json
        val originalTransactionId = json.optString("originalExternalTransactionId")
        val originalId: String? = if (originalTransactionId.isEmpty()) null else originalTransactionId
        val token = json.optString("externalTransactionToken")
        val choiceProducts = details.products.map { product ->
            val id = product.id
            val type = product.type
            // Every product type other than subs, including unknown types, becomes INAPP.
            var productKind = ProductKind.INAPP
            if (type == "subs") {
                productKind = ProductKind.SUBS
            }
            ChoiceProduct(id, product.offerToken, productKind)
        }
        val message = UserChoiceMessage(originalId, token, choiceProducts)
        val handlers = ReplyHandlers(0)
        val reply = ReplyAdapter(0, handlers)
        val api = target as PurchaseCallbackApi
        val channelName =
            "dev.flutter.pigeon.in_app_purchase_android.InAppPurchaseCallbackApi.userSelectedalternativeBilling"
        val codec = PurchaseCallbackApi.codecProvider.get()
        // The message is sent wrapped in a one-element list, and the reply is routed through a
        // ChannelReply that carries the channel name.
        ChannelRequest(api.messenger, channelName, codec, 0)
            .send(listOf(message), ChannelReply(reply, channelName, 2))
    }

    /**
     * Completes a PendingReply once its task finishes. On success a value is inserted at index 0
     * of pending.values and the whole list is sent to the sink; on failure the task's exception
     * goes to pending.fail. Kind 0 always inserts null. Other kinds insert the task result cast
     * according to pending.kind: 3 means AppRecord, 4 means List, and anything else means
     * ConfigRecord.
     */
    override fun onComplete(task: TaskResult) {
        when (kind) {
            0 -> {
                val succeeded = task.isSuccessful()
                val pending = target as PendingReply
                if (succeeded) {
                    when (pending.kind) {
                        0 -> {
                            val values = pending.values
                            // Inserting at index 0 shifts the existing values right, so a list of
                            // a, b becomes null, a, b.
                            values.add(0, null)
                            pending.sink.reply(values)
                        }
                        1 -> {
                            val values = pending.values
                            values.add(0, null)
                            pending.sink.reply(values)
                        }
                        else -> {
                            val values = pending.values
                            values.add(0, null)
                            pending.sink.reply(values)
                        }
                    }
                } else {
                    pending.fail(task.getException())
                }
            }
            else -> {
                val succeeded = task.isSuccessful()
                val pending = target as PendingReply
                if (succeeded) {
                    val value = task.getResult()
                    when (pending.kind) {
                        3 -> {
                            // The cast throws if the task result does not have the type that
                            // pending.kind implies.
                            val record = value as AppRecord
                            val values = pending.values
                            values.add(0, record)
                            pending.sink.reply(values)
                        }
                        4 -> {
                            val list = value as List<*>
                            val values = pending.values
                            values.add(0, list)
                            pending.sink.reply(values)
                        }
                        else -> {
                            val record = value as ConfigRecord
                            val values = pending.values
                            values.add(0, record)
                            pending.sink.reply(values)
                        }
                    }
                } else {
                    pending.fail(task.getException())
                }
            }
        }
    }

    /**
     * Serves method-channel calls for the activity held in target. Every recognised method answers
     * the ResultSink exactly once and then returns, while a null or unknown method falls through
     * to notImplemented.
     */
    override fun onMethodCall(call: MethodInvocation, result: MethodResult) {
        val method = call.method
        if (method != null) {
            val activity = target as MainActivity
            when (method) {
                "version" -> {
                    val versionName = activity.packageManager
                        .getPackageInfo(activity.packageName, 0).versionName
                    (result as ResultSink).success(versionName)
                    return
                }
                "versionInfo" -> {
                    // Both fields come from the same package info, and a null versionName is
                    // reported as 0.0.0.
                    val info = activity.packageManager.getPackageInfo(activity.packageName, 0)
                    // longVersionCode exists from API 28 onward. Older devices use the int
                    // versionCode widened to Long.
                    val build = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        info.longVersionCode
                    } else {
                        @Suppress("DEPRECATION")
                        info.versionCode.toLong()
                    }
                    (result as ResultSink).success(
                        mapOf(
                            "version" to (info.versionName ?: "0.0.0"),
                            "build" to build
                        )
                    )
                    return
                }
                "updatePath" -> {
                    // The updates directory is created if it is missing. Only the fixed APK path
                    // inside it is returned, and no file is created there.
                    val path = File(activity.cacheDir, "updates").run {
                        mkdirs()
                        File(this, "Exampleapp-update.apk").absolutePath
                    }
                    (result as ResultSink).success(path)
                    return
                }
                "canInstall" -> {
                    // Below API 26 no per-app install permission exists, so the answer is true.
                    // From API 26 on, the package manager decides.
                    val allowed = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ||
                            activity.packageManager.canRequestPackageInstalls()
                    (result as ResultSink).success(allowed)
                    return
                }
                "requestInstallPermission" -> {
                    // The settings page for this package opens only when the permission is
                    // missing. The answer is true whether or not the user later grants the
                    // permission.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                        !activity.packageManager.canRequestPackageInstalls()
                    ) {
                        activity.startActivity(
                            Intent(
                                Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                                Uri.parse("package:${activity.packageName}")
                            )
                        )
                    }
                    (result as ResultSink).success(true)
                    return
                }
                "openUpdate" -> {
                    (result as ResultSink).success(false)
                    return
                }
                "install" -> {
                    // Install first checks the path and then the permission, and each failure is
                    // answered with a sink error followed by an early return. After that it builds
                    // a content URI for the file and starts an installer view.
                    val path = call.argument("path") as String?
                    if (path == null) {
                        (result as ResultSink).error("path", "Updatepfad fehlt", null)
                        return
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                        !activity.packageManager.canRequestPackageInstalls()
                    ) {
                        (result as ResultSink).error(
                            "permission",
                            "Installation unbekannter Apps muss erlaubt werden",
                            null
                        )
                        return
                    }
                    // The authority is the package name plus .updates, and it must name a
                    // FileProvider that the app declares.
                    val authority = activity.packageName + ".updates"
                    val file = File(path)
                    val provider = FileProvider.forAuthority(activity, authority)
                    // The canonical path resolves symlinks and .. segments, so the root check
                    // below compares real locations.
                    val canonicalPath: String = try {
                        file.canonicalPath
                    } catch (e: IOException) {
                        throw IllegalArgumentException("Failed to resolve canonical path for $file")
                    }

                    // Pick the configured root with the longest path that contains the file.
                    var longestMatchingRootPathEntry: Map.Entry<String, File>? = null
                    // Appending a slash to the root stops root /c/u from matching the file
                    // /c/up/x. If roots /c and /c/u both contain /c/u/x.apk, the longer root /c/u
                    // wins.
                    for (rootPathEntry in provider.roots.entries) {
                        val rootPath = rootPathEntry.value.path
                        if (FileProvider.removeTrailingSlash(canonicalPath)
                                .startsWith(FileProvider.removeTrailingSlash(rootPath) + "/") &&
                            (longestMatchingRootPathEntry == null ||
                                    rootPath.length > longestMatchingRootPathEntry.value.path.length)
                        ) {
                            longestMatchingRootPathEntry = rootPathEntry
                        }
                    }
                    if (longestMatchingRootPathEntry == null) {
                        throw IllegalArgumentException(
                            "Failed to find configured root that contains $canonicalPath"
                        )
                    }
                    val rootPath =
                        longestMatchingRootPathEntry.value.path
                    // The root and its separator are stripped from the path, so root /c/u and file
                    // /c/u/x.apk give x.apk. A root that already ends in a slash needs no extra
                    // character removed.
                    val subPath: String =
                        if (rootPath.endsWith("/"))
                            canonicalPath.substring(rootPath.length)
                        else
                            canonicalPath.substring(rootPath.length + 1)
                    // The root name and the sub-path are URI-encoded separately, and slashes are
                    // kept in the sub-path, which gives key/x.apk.
                    val encodedPath = (Uri.encode(longestMatchingRootPathEntry.key)
                            + "/"
                            + Uri.encode(subPath, "/"))
                    val uri = Uri.Builder()
                        .scheme("content")
                        .authority(provider.authority)
                        .encodedPath(encodedPath)
                        .build()
                    // Read permission on the URI is granted to the activity that receives it.
                    // NEW_TASK starts that activity in its own task.
                    val intent = Intent(Intent.ACTION_VIEW).apply {
                        setDataAndType(uri, "application/vnd.android.package-archive")
                        addFlags(
                            Intent.FLAG_GRANT_READ_URI_PERMISSION or
                                    Intent.FLAG_ACTIVITY_NEW_TASK
                        )
                    }
                    activity.startActivity(intent)
                    (result as ResultSink).success(true)
                    return
                }
            }
        }
        (result as ResultSink).notImplemented()
    }

    /**
     * Reads the handled flag from the reply JSON and passes it to the KeyEventCallback. The flag
     * stays false when the reply is null or when unpacking throws JSONException. The callback is
     * held in the target of the NativeBridgeHandler stored in this handler's target.
     */
    override fun onHandled(obj: Any?) {
        var handled = false
        if (obj != null) {
            try {
                handled = (obj as JSONObject).getBoolean("handled")
            } catch (e: JSONException) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: $e")
            }
        }
        ((target as NativeBridgeHandler).target as KeyEventCallback).onKeyHandled(handled)
    }
}
