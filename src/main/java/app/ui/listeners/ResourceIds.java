package app.ui.listeners;

/**
 * Resource ids whose values must match the app's compiled resource table.
 */
public final class ResourceIds {

    public static final int[] layoutIds = { 2130968960 };

    public static final int[] attrIds = { 2130968579, 2130969061, 2130969487 };
}
