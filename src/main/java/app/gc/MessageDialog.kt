/*
 * Shows a custom dialog built from the dialog_gc_default layout, with a scale-and-fade animation
 * on show and on dismiss. The init block inflates the layout, binds every child view and creates a
 * main-thread coroutine scope. The setters fill the title, message and positive button and make
 * each one visible. onCreate uses rootView when it is set, otherwise the binding root, and sizes
 * the window. onStart runs animateShow, and animateDismiss calls dismiss when its animation ends.
 * dismiss cancels the scope, closes the dialog and resumes dismissContinuation at most once.
 */
package app.gc

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.HtmlCompat
import androidx.viewbinding.ViewBindings
import app.databinding.DialogGcDefaultBinding
import app.function.Supplier
import app.ui.listeners.ThrottledClickListener
import com.free.klondike.classic.solitaire.easy.card.game.R
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

open class MessageDialog(context: Context) : Dialog(context) {
    @JvmField
    var resultContinuation: CompletableDeferred<in String>? = null

    @JvmField
    var binding: DialogGcDefaultBinding

    @JvmField
    val dialogScope: CoroutineScope

    /**
     * When set before onCreate, this view replaces binding.root as the content view and as the
     * target of both animations.
     */
    @JvmField
    var rootView: View? = null

    /** Resumed once when the dialog is dismissed (GcHelper waits on it). */
    var dismissContinuation: Continuation<Unit>? = null

    init {
        // Inflated with no parent and not attached; setContentView in onCreate attaches it.
        val view = layoutInflater.inflate(R.layout.dialog_gc_default, null, false)

        // Looks up a required child view and fails with its resource name when it is missing
        fun requireChild(id: Int): View = ViewBindings.findChildViewById(view, id)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        val negativeButton = requireChild(R.id.uiDialogButtonNegative) as TextView
        val positiveButton = requireChild(R.id.uiDialogButtonPositive) as TextView
        val container = requireChild(R.id.uiDialogContainer) as ConstraintLayout
        val content = requireChild(R.id.uiDialogContent) as TextView
        val dismissButton = requireChild(R.id.uiDialogDismissButton) as ImageView
        val editText = requireChild(R.id.uiDialogEditText) as EditText
        val image = requireChild(R.id.uiDialogImage) as ImageView
        val loading = requireChild(R.id.uiDialogLoading) as ProgressBar
        val scrollView = requireChild(R.id.uiDialogScrollView) as ScrollView
        val title = requireChild(R.id.uiDialogTitle) as TextView
        val spaceHelper = requireChild(R.id.uiSpaceHelper)
        // Every child is looked up before the binding is built, so a missing id fails the
        // constructor, naming the resource, rather than a later setter.
        binding = DialogGcDefaultBinding(
            view as ConstraintLayout, negativeButton, positiveButton, container, content,
            dismissButton, editText, image, loading, scrollView, title, spaceHelper
        )
        // Cancelled in dismiss.
        dialogScope = MainScope()
    }

    fun animateDismiss() {
        // Shrinks scale and alpha to 5% over 300 ms; dismiss is called from onAnimationEnd, so the
        // dialog stays up until the shrink ends.
        ObjectAnimator.ofPropertyValuesHolder(
            rootView ?: binding.root,
            PropertyValuesHolder.ofFloat("scaleX", 1f, 0.05f),
            PropertyValuesHolder.ofFloat("scaleY", 1f, 0.05f),
            PropertyValuesHolder.ofFloat("alpha", 1f, 0.05f)
        ).apply {
            duration = 300
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {}
                override fun onAnimationEnd(animator: Animator) {
                    dismiss()
                }

                override fun onAnimationCancel(animator: Animator) {}
                override fun onAnimationRepeat(animator: Animator) {}
            })
            start()
        }
    }

    override fun dismiss() {
        // If cancelling the scope throws IllegalArgumentException, super.dismiss is skipped for
        // this call.
        try {
            // Cancelling first stops coroutines launched in dialogScope; the scope stays
            // cancelled, so anything launched in it later is cancelled at once.
            dialogScope.cancel()
            super.dismiss()
            // The field is cleared before resume, so a second dismiss cannot resume the same
            // continuation again, which would throw.
            dismissContinuation?.let {
                dismissContinuation = null
                it.resume(Unit)
            }
        } catch (e: IllegalArgumentException) {
            Log.e("UtilsV4", e.toString())
        }
    }

    fun animateShow() {
        // Grows from 5% to full scale and opacity over 300 ms, the reverse of animateDismiss.
        ObjectAnimator.ofPropertyValuesHolder(
            rootView ?: binding.root,
            PropertyValuesHolder.ofFloat("scaleX", 0.05f, 1f),
            PropertyValuesHolder.ofFloat("scaleY", 0.05f, 1f),
            PropertyValuesHolder.ofFloat("alpha", 0.05f, 1f)
        ).apply {
            duration = 300
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animator: Animator) {
                    // Elevation from elevation_list_item_default is applied to both the container
                    // and the scroll view only once the growth has finished.
                    val cardElevation = context.resources.getDimension(R.dimen.elevation_list_item_default)
                    binding.container.elevation = cardElevation
                    binding.scrollView.elevation = cardElevation
                }

                override fun onAnimationStart(animator: Animator) {}
                override fun onAnimationCancel(animator: Animator) {}
                override fun onAnimationRepeat(animator: Animator) {}
            })
            start()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(rootView ?: binding.root)
        // The first setSoftInputMode is replaced by one of the two calls below; both keep
        // ADJUST_RESIZE and add a visible or hidden keyboard state, depending on whether editText
        // is VISIBLE when onCreate runs.
        window?.let { dialogWindow ->
            dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            if (binding.editText.visibility == View.VISIBLE) {
                dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
            } else {
                dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
            }
            // A transparent background with MATCH_PARENT width and WRAP_CONTENT height leaves only
            // the inflated layout drawn, spanning the screen width.
            dialogWindow.setBackgroundDrawable(ColorDrawable(0))
            dialogWindow.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT
            )
        }
    }

    override fun onStart() {
        // The show animation starts before super.onStart, so the first frame begins at 5% scale.
        animateShow()
        super.onStart()
    }

    /**
     * Routes the resource title through setTitleText, so it fills binding.title as HTML instead of
     * the window title, which FEATURE_NO_TITLE removes.
     */
    override fun setTitle(titleRes: Int) {
        val title = context.getString(titleRes)
        setTitleText(title)
    }

    fun setMessage(message: String) {
        // The message is parsed as compact HTML, and LinkMovementMethod makes any links in it
        // clickable.
        binding.content.text = HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_COMPACT)
        binding.content.movementMethod = LinkMovementMethod.getInstance()
        binding.content.visibility = View.VISIBLE
    }

    fun setPositiveButtonText(positiveButtonText: String) {
        binding.uiDialogButtonPositive.text = positiveButtonText
        binding.uiDialogButtonPositive.visibility = View.VISIBLE
    }

    /**
     * The supplier is called from performThrottledAction of ThrottledClickListener, not from a
     * plain click callback.
     */
    fun setPositiveClickListener(onClick: Supplier<Unit>) {
        binding.uiDialogButtonPositive.setOnClickListener(PositiveClickListener(onClick))
        binding.uiDialogButtonPositive.visibility = View.VISIBLE
    }

    fun setTitleText(title: String) {
        binding.title.text = HtmlCompat.fromHtml(title, HtmlCompat.FROM_HTML_MODE_COMPACT)
        binding.title.visibility = View.VISIBLE
    }

    private class PositiveClickListener(private val onClick: Supplier<Unit>) :
        ThrottledClickListener() {
        override fun performThrottledAction(view: View) = onClick.call()
    }
}
