/*
 * A data class with two coupon flags, both false by default, and equality over both.
 */
package app.game

data class DoubleCouponBean(private var activated: Boolean = false, private var has_coupon: Boolean = false)
