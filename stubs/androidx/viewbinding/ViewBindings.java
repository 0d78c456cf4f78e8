// Stand-in for androidx.viewbinding.ViewBindings (androidx.databinding:viewbinding, not served): the one lookup the app and its bindings call.
package androidx.viewbinding;

import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

/** View lookup used by view bindings. */
public final class ViewBindings {

    private ViewBindings() {
    }

    /**
     * Finds the first descendant of rootView (not rootView itself) whose id is id, searching the
     * direct children in order; null when rootView is not a ViewGroup or no descendant matches.
     */
    @Nullable
    @SuppressWarnings("unchecked")
    public static <T extends View> T findChildViewById(View rootView, @IdRes int id) {
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup rootViewGroup = (ViewGroup) rootView;
        int childCount = rootViewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = rootViewGroup.getChildAt(i).findViewById(id);
            if (view != null) {
                return (T) view;
            }
        }
        return null;
    }
}
