package data

/**
 * Reader of challenge_params/entry (fee and cumulative win rewards) as GcHelper names it.
 */
typealias EntryParamsListener = app.daily.RewardsListener
