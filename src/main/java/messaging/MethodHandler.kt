/*
 * Method-call types: an invocation names a method with its arguments, and a result sink receives
 * exactly one of success, error or notImplemented.
 */
package messaging

interface MethodHandler {
    fun onMethodCall(call: MethodInvocation, result: MethodResult)
}

class MethodInvocation(val method: String?, val arguments: Any?) {
    /**
     * Null arguments give null; arguments that are not a map throw ClassCastException.
     */
    fun argument(key: String): Any? = (arguments as Map<*, *>?)?.get(key)
}

interface MethodResult

interface ResultSink : MethodResult {
    fun success(value: Any?)
    fun error(code: String, message: String?, details: Any?)
    fun notImplemented()
}
