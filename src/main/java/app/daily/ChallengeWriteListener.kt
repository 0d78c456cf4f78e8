package app.daily

/**
 * Completion listener of the challenge reset write as GcHelper names it (reports "no error").
 */
typealias ChallengeWriteListener = NoErrorListener
