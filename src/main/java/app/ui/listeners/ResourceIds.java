/*
 * Two static arrays of attribute ids taken from the app's generated R class.
 */
package app.ui.listeners;

import com.free.klondike.classic.solitaire.easy.card.game.R;

public final class ResourceIds {

    public static final int[] layoutIds = { R.attr.editable };

    public static final int[] attrIds = { R.attr.achieved, R.attr.gems, R.attr.streak };
}
