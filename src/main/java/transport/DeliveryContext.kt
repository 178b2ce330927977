/*
 * Names one delivery target by backend; as a data class it serves as a HashSet key in
 * UploadRunner.
 */
package transport

data class DeliveryContext(val backendName: String)
