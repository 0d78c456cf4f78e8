// Stand-in for w5.a_2, the obfuscated ZXing com.google.zxing.qrcode.encoder.ByteMatrix:
// b = width, c = height, d = the byte[height][width] array. Only what support/util/Utils.kt reads.
package w5

class a_2(@JvmField val b: Int, @JvmField val c: Int) {
    @JvmField val d: Array<ByteArray> = Array(c) { ByteArray(b) }
}
