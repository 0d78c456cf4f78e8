// Stand-ins for datatransport's Encoding and Transformer, named as MultiCallback uses them.
package transport

/**
 * Equal only by identity, unlike datatransport's Encoding, which compares names.
 */
class EncodingFormat(val name: String)

interface PayloadTransform {
    fun apply(obj: Any?): Any?
}
