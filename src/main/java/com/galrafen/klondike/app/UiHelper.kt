/*
 * Stateless view and formatting helpers; every function works only on its arguments, so calls need
 * no order or setup. Images load through Picasso, scaled into the view with RGB_565 pixels. Other
 * helpers turn off clipping along a parent chain and find screen anchor points. The rest convert
 * units and durations, read fragment strings without crashing when detached, and check or open
 * installed packages.
 */
package com.galrafen.klondike.app

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.PointF
import android.net.Uri
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.squareup.picasso.Picasso

object UiHelper {

    /**
     * A local asset is set synchronously. Otherwise Picasso scales the image to fit the view's
     * measured size, and RGB_565 uses two bytes per pixel but keeps no transparency.
     */
    fun loadImage(view: ImageView, logoRes: Int, localAsset: Boolean = false) {
        if (localAsset) {
            view.setImageResource(logoRes)
        } else {
            Picasso.get()
                .load(logoRes)
                .fit()
                .centerInside()
                .config(Bitmap.Config.RGB_565)
                .into(view)
        }
    }

    fun loadImageUrl(view: ImageView, source: String, emptyPlaceholderRes: Int? = null) {
        // An empty source shows the placeholder; the image loader refuses an empty path.
        if (source.isEmpty() && emptyPlaceholderRes != null) {
            view.setImageResource(emptyPlaceholderRes)
            return
        }
        Picasso.get()
            .load(source)
            .fit()
            .centerInside()
            .config(Bitmap.Config.RGB_565)
            .into(view)
    }

    /**
     * Walks upward, turning off clipChildren on each ViewGroup so children may draw past their
     * bounds; stopAtView is changed too before the walk stops. A view with no parent is left
     * untouched. The walk ends at the first parent that is not a View.
     */
    fun clipParentsUpTo(view: View, stopAtView: View) {
        val parent = view.parent ?: return
        if (view is ViewGroup) {
            view.clipChildren = false
        }

        if (view == stopAtView) {
            return
        }

        if (parent is View) {
            clipParentsUpTo(parent, stopAtView)
        }
    }

    /**
     * Truncates toward zero: 5 dp at density 1.5 gives 7.5, returned as 7.
     */
    fun dpToPx(context: Context, dp: Int): Int {
        val density = context.resources.displayMetrics.density
        return (dp * density).toInt()
    }

    /**
     * Drops leftover milliseconds. 59 000 ms gives "0:59"; 3 725 000 ms is 3725 s, which is an
     * hour or more, so it gives "1:02:05".
     */
    fun formatDuration(durationMs: Long): String {
        val secondsTotal: Long = durationMs / 1000
        return if (secondsTotal < 3600) {
            String.format("%d:%02d", secondsTotal / 60, secondsTotal % 60)
        } else {
            String.format("%d:%02d:%02d", secondsTotal / 3600, secondsTotal / 60 % 60, secondsTotal % 60)
        }
    }

    enum class Alignment {
        START,
        CENTER,
        END
    }

    fun getAnchorPoint(view: View, horAlign: Alignment, vertAlign: Alignment): PointF {
        return IntArray(2).run {
            view.getLocationOnScreen(this)

            // Coordinates come from getLocationOnScreen; for example, a view at x=100 with width
            // 50 gives START 100, CENTER 125 and END 150.
            val x: Float = when (horAlign) {
                Alignment.START -> get(0).toFloat()
                Alignment.CENTER -> get(0) + view.width / 2f
                Alignment.END -> get(0) + view.width.toFloat()
            }

            val y: Float = when (vertAlign) {
                Alignment.START -> get(1).toFloat()
                Alignment.CENTER -> get(1) + view.height / 2f
                Alignment.END -> get(1) + view.height.toFloat()
            }

            return PointF(x, y)
        }
    }

    /**
     * Fragment.getString throws when the fragment is not attached, so a detached fragment yields
     * "" instead.
     */
    fun getStringSafe(fragment: Fragment, resId: Int): String {
        return if (fragment.isAdded) fragment.getString(resId) else ""
    }

    fun getFormattedStringSafe(fragment: Fragment, resId: Int, vararg args: Any?): String {
        return if (fragment.isAdded) fragment.getString(resId, *args) else ""
    }

    /**
     * Minutes are not capped at 60. For example, 61 234 ms gives 1 minute, 1 second and 6123 % 100
     * = 23 hundredths, shown as "1:01.23".
     */
    fun formatMinutesSecondsCentis(ms: Long): String {
        return String.format(
            "%d:%02d.%02d", ms/60_000, ms%60_000/1_000, ms/10%100)
    }

    fun hasPackageMinVersion(context: Context, packageName: String, versionCode: Int): Boolean {
        return checkPackageMinVersion(context.packageManager, packageName, versionCode)
    }

    /**
     * True when the installed version code is at least versionCode. A package that is not
     * installed returns false.
     */
    fun checkPackageMinVersion(packageManager: PackageManager, packageName: String, versionCode: Int): Boolean {
        return try {
            versionCode <= packageManager.getPackageInfo(packageName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Tries the market: scheme first. If no activity handles it, the same query is opened as a web
     * store URL. The referrer is appended only when it is non-null.
     */
    fun openAppInStore(context: Context, packageName: String, referrer: String?) {
        val params = when (referrer) {
            null -> ""
            else -> "&referrer=$referrer"
        }

        try {
            "market://details?id=$packageName$params".also { url ->
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                Log.d("openAppInStore", url)
            }
        } catch (anfe: ActivityNotFoundException) {
            "https://play.google.com/store/apps/details?id=$packageName$params".also { url ->
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                Log.d("openAppInStore", url)
            }
        }
    }
}
