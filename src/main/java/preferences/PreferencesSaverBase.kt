package preferences

/**
 * The in-house prefs helper as the login/register controls name it (one object:
 * commonlib.PreferencesSaverBase).
 */
typealias PreferencesSaverBase = commonlib.PreferencesSaverBase
