/*
 * Holds the coefficients of fitted curves that map a wins value to the gamma and beta distribution
 * inputs used for a random challenge opponent. The constructor pulls five named groups out of a
 * nested map and throws ClassCastException when a group or coefficient is missing. The raw map is
 * kept in values so the Parcelable methods can write it out and rebuild it. The companion holds a
 * clock-seeded Well19937c generator, a fetch entry point and built-in DEFAULT coefficients.
 */
package com.galrafen.klondike.app.challenge

import android.os.Parcel
import android.os.Parcelable
import kotlin.math.exp
import org.apache.commons.math3.random.Well19937c

class RandomOpponentParams(data: Map<String, Map<String, Double>>) : Parcelable {

    val values = data

    /**
     * A missing group throws here, so a parcel or fetched map without all five groups cannot build
     * an instance.
     */
    val gammaAlpha = CurveParams(data["gamma_alpha"]?: throw ClassCastException())
    val gammaTheta = CurveParams(data["gamma_theta"]?: throw ClassCastException())
    val gammaLoc = LocationParams(data["gamma_loc"]?: throw ClassCastException())
    val betaAlpha = CurveParams(data["beta_alpha"]?: throw ClassCastException())
    val betaBeta = CurveParams(data["beta_beta"]?: throw ClassCastException())

    override fun describeContents(): Int = 0

    /**
     * The layout is the outer count, then for each group its key, inner count and name/double
     * pairs. createFromParcel reads in exactly this order, so the two must change together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            with(values) {
                writeInt(size)
                for ((key, value) in entries) {
                    writeString(key)

                    writeInt(value.size)
                    for ((valueKey, valueValue) in value) {
                        writeString(valueKey)
                        writeDouble(valueValue)
                    }
                }
            }
        }
    }

    companion object {
        object ParamsCreator : Parcelable.Creator<RandomOpponentParams> {
            override fun createFromParcel(parcel: Parcel): RandomOpponentParams {
                return parcel.run {
                    val dataSize = readInt()
                    // LinkedHashMap keeps the written order. The keys are nullable because
                    // readString may return null, and the later cast assumes none are.
                    val data = LinkedHashMap<String?, Map<String?, Double>>(dataSize)
                    repeat(dataSize) {
                        val dataKey = readString()
                        val dataSubSize = readInt()
                        val dataItem = LinkedHashMap<String?, Double>(dataSubSize).apply {
                            repeat(dataSubSize) {
                                val dataItemKey = readString()
                                val dataItemValue = readDouble()
                                put(dataItemKey, dataItemValue)
                            }
                        }
                        data[dataKey] = dataItem
                    }

                    @Suppress("UNCHECKED_CAST")
                    RandomOpponentParams(data as Map<String, Map<String, Double>>)
                }
            }

            override fun newArray(size: Int) = arrayOfNulls<RandomOpponentParams?>(size)
        }

        @JvmField
        val CREATOR = ParamsCreator

        /**
         * Seeded from the current time, so sequences differ between process starts, and one
         * generator is shared by all callers.
         */
        val random: Well19937c = Well19937c(System.currentTimeMillis())

        /** Reads challenge_params/distributions/<level> (clamped to 0..14); null on failure. */
        suspend fun fetch(level: Int): RandomOpponentParams? = app.gc.ChallengeDistributionFetch(level).invokeSuspend()

        /**
         * Built through the same constructor as fetched data, so it must contain every group the
         * constructor requires.
         */
        val DEFAULT: RandomOpponentParams = RandomOpponentParams(
            mapOf(
                "beta_alpha" to mapOf(
                    "a" to 0.07581283639748104,
                    "b" to 0.044276017342966725,
                    "c" to 2.931660972587523
                ),
                "beta_beta" to mapOf(
                    "a" to 57.22249947813526,
                    "b" to -0.041680048024398966,
                    "c" to 7.578811299017495
                ),
                "gamma_alpha" to mapOf(
                    "a" to -1.4407814234918432,
                    "b" to 0.01580255679093789,
                    "c" to 6.196586396320196
                ),
                "gamma_loc" to mapOf(
                    "a" to 0.179,
                    "b" to 35.5
                ),
                "gamma_theta" to mapOf(
                    "a" to 0.5521765654045311,
                    "b" to 0.05633710364163381,
                    "c" to 3.6124485903658248
                )
            )
        )
    }

    class CurveParams(data: Map<String, Double>) {
        val scale = data["a"]?: throw ClassCastException()
        val rate = data["b"]?: throw ClassCastException()
        val shift = data["c"]?: throw ClassCastException()

        /**
         * Centered at 96 wins, where exp gives 1 and the result is scale + shift. For DEFAULT
         * beta_alpha that is 0.0758 + 2.9317, about 3.0075.
         */
        fun evaluate(winsValue: Int) =
            scale * exp(rate * (winsValue - 6 * 4 * 4)) + shift
    }

    /**
     * Only two coefficients are read and no curve is evaluated, so "c" is not required here.
     */
    class LocationParams(data: Map<String, Double>) {
        val location = data["a"]?: throw ClassCastException()
        val scale = data["b"]?: throw ClassCastException()
    }
}
