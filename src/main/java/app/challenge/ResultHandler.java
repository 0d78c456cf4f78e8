/*
 * Handles results of activities launched from an EntryFragment, in one of two ways chosen by kind.
 * Kind 0 refreshes the leaderboard badge in the background, and may recommend other games when no
 * rating invitation is made and no consume chance is left. Any other kind ends a challenge. A
 * disconnect finishes it at once with win false. A normal finish shows the ad mask, records
 * achievements and analytics, and finishes the challenge with the result's moves and time. It then
 * requests an interstitial ad and adds a ChallengeFinishedFragment that shows the outcome.
 */
package app.challenge;

import achievement.Achievement;

import app.ads.AdPlacement;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.callbacks.BaseActivityWithPopups;
import app.callbacks.LeaderboardBadgeCoroutine;
import app.gc.GcHelper;

import com.galrafen.klondike.app.db.LocalDatabase;
import com.galrafen.klondike.app.ui.activities.MainActivity;
import com.galrafen.klondike.app.ui.components.MaskView;
import com.galrafen.klondike.app.ui.entry.ChallengeFinishedFragment;
import com.galrafen.klondike.app.ui.entry.EntryFragment;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class ResultHandler implements ActivityResultCallback<ActivityResult> {
    /**
     * 0 selects the leaderboard and rating path; any other value selects the challenge-finish
     * path.
     */
    public final int kind;
    public final EntryFragment owner;

    public ResultHandler(EntryFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onActivityResult(ActivityResult o) {
        switch (kind) {
            case 0: {
                EntryFragment entryFragment = owner;
                Intrinsics.checkNotNullParameter(entryFragment, "this$0");

                MainActivity mainAct = entryFragment.mainActivity;
                if (mainAct == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mainActivity");
                    throw null;
                }
                // LeaderboardBadgeCoroutine runs on the IO dispatcher in the activity's scope.
                // launch returns at once, so the steps below run without waiting for it.
                BuildersKt.launch(mainAct.getScope(), Dispatchers.getIO(), CoroutineStart.DEFAULT, new LeaderboardBadgeCoroutine(mainAct, null));

                GcHelper helper = entryFragment.gcHelper;
                if (helper != null) {
                    MainActivity mainAct2 = entryFragment.mainActivity;
                    if (mainAct2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mainActivity");
                        throw null;
                    }
                    // inviteRatingOrNot is always called. Other games are recommended only when it
                    // returns false, getCurrentConsumeChance is 0, and the fragment still has a
                    // Context.
                    if (!helper.inviteRatingOrNot(mainAct2)
                            && LocalDatabase.INSTANCE.getCurrentConsumeChance() == 0) {
                        Context ctx = entryFragment.getContext();
                        if (ctx != null) {
                            GcHelper helper2 = entryFragment.gcHelper;
                            if (helper2 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("gcHelper");
                                throw null;
                            }
                            helper2.recommendOtherGames(ctx, NoOpBooleanCallback.INSTANCE);
                        }
                    }
                    return;
                } else {
                    // A missing gcHelper throws here, after the badge task has already been
                    // launched.
                    Intrinsics.throwUninitializedPropertyAccessException("gcHelper");
                    throw null;
                }
            }

            default: {
                Boolean disconnected;
                final ActivityResult activityResult = o;
                final EntryFragment entryFragment = owner;
                Intrinsics.checkNotNullParameter(entryFragment, "this$0");

                Intent data = activityResult.getData();
                // With no result data nothing happens, not even the analytics event. With data, a
                // missing disconnected extra reads as false.
                if (data == null) {
                    disconnected = null;
                } else {
                    disconnected = data.getBooleanExtra("disconnected", false);
                }
                if (disconnected != null) {
                    BaseActivityWithPopups mainActivity = entryFragment.mainActivity;
                    if (mainActivity == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mainActivity");
                        throw null;
                    }
                    // challenge_finish is logged once for every result with data, before the
                    // branch on disconnected.
                    mainActivity.getFirebaseAnalytics().logEvent("challenge_finish", new Bundle());
                    if (disconnected.booleanValue()) {
                        // On a disconnect, the challenge ends with win false, score 0, time 0 and
                        // -1 as the last argument, and the challenge UI is refreshed. No result
                        // screen is added.
                        entryFragment.finishChallenge(false, 0, 0L, -1);
                        entryFragment.updateChallengeUi(true, true);
                    } else {
                        BaseActivityWithPopups mainActivity2 = entryFragment.mainActivity;
                        if (mainActivity2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mainActivity");
                            throw null;
                        }
                        // Popups are turned off, the mask is shown with empty texts and the entry
                        // indicator is frozen before the results are read. So these steps happen
                        // even when a result extra is missing.
                        mainActivity2.setAchievementPopupEnabled(false);
                        MainActivity mainActivity3 = entryFragment.mainActivity;
                        if (mainActivity3 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mainActivity");
                            throw null;
                        }
                        MaskView maskView = mainActivity3.adMask;
                        if (maskView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("adMask");
                            throw null;
                        }
                        MaskView.showMask(maskView, "", "", 0);
                        MainActivity mainActivity4 = entryFragment.mainActivity;
                        if (mainActivity4 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mainActivity");
                            throw null;
                        }
                        mainActivity4.getEntryIndicator().setFreeze(true);
                        // selfWin defaults to false when the extra is absent.
                        boolean booleanExtra = data.getBooleanExtra("selfWin", false);
                        final ChallengeFinishedFragment.ChallengeResult challengeResult = (ChallengeFinishedFragment.ChallengeResult) data.getParcelableExtra("selfResult");
                        // The rest of this path runs only when both selfResult and opponentResult
                        // are present.
                        if (challengeResult != null) {
                            ChallengeFinishedFragment.ChallengeResult challengeResult2 = (ChallengeFinishedFragment.ChallengeResult) data.getParcelableExtra("opponentResult");
                            if (challengeResult2 != null) {
                                // The challenge counts as aborted if either side surrendered. The
                                // first-game achievement is unlocked unless this player
                                // surrendered.
                                boolean isAborted = challengeResult.getSurrender() || challengeResult2.getSurrender();
                                if (!challengeResult.getSurrender()) {
                                    BaseActivityWithPopups mainActivity5 = entryFragment.mainActivity;
                                    if (mainActivity5 == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("mainActivity");
                                        throw null;
                                    }
                                    mainActivity5.unlockAchievement(Achievement.CHALLENGE_1_GAME);
                                }
                                if (booleanExtra) {
                                    BaseActivityWithPopups mainActivity6 = entryFragment.mainActivity;
                                    if (mainActivity6 == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("mainActivity");
                                        throw null;
                                    }
                                    mainActivity6.getFirebaseAnalytics().logEvent("challenge_win", new Bundle());
                                }
                                // The score is the player's move count. The time falls back from
                                // the player's time to the opponent's, then to 0. Example: a self
                                // time of null and an opponent time of 95000 give 95000.
                                int score = challengeResult.getMoves();
                                Long finishTime = challengeResult.getTime();
                                if (finishTime == null && (finishTime = challengeResult2.getTime()) == null) {
                                    finishTime = 0L;
                                }
                                EntryFragment entryFragment2 = entryFragment;
                                // finishChallenge returns a count that serves as the result
                                // screen's win count and as the input to entriesForLevel. The
                                // aborted flag is passed as 1 or 0.
                                int entryFinished = entryFragment2.finishChallenge(booleanExtra, score, finishTime, isAborted ? 1 : 0);
                                BaseActivityWithPopups mainActivity7 = entryFragment.mainActivity;
                                if (mainActivity7 == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("mainActivity");
                                    throw null;
                                }
                                // The interstitial is requested with a MainActivityUnfreezer for
                                // this fragment as its callback. The result fragment is added once
                                // this call returns.
                                mainActivity7.displayInterstitialAd(AdPlacement.AFTER_CHALLENGE, new MainActivityUnfreezer(entryFragment));
                                String str = entryFragment.selfName;
                                final String str2 = entryFragment.opponentName;
                                GcHelper gcHelper = entryFragment.gcHelper;
                                if (gcHelper == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("gcHelper");
                                    throw null;
                                }
                                // The entries earned for the returned count, shown on the result
                                // screen.
                                int step = gcHelper.entriesForLevel(entryFinished);
                                // RefreshEntryUi receives the win flag and becomes the result
                                // fragment's callback.
                                final RefreshEntryUi refreshEntryUi = new RefreshEntryUi(entryFragment, booleanExtra);
                                // Both names must be non-null; these checks throw before the
                                // result fragment is built.
                                Intrinsics.checkNotNullParameter(str, "selfName");
                                Intrinsics.checkNotNullParameter(str2, "opponentName");
                                ChallengeFinishedFragment newInstanct = new ChallengeFinishedFragment();
                                newInstanct.setWin(booleanExtra);
                                newInstanct.setSelfResult(challengeResult);
                                newInstanct.setOpponentResult(challengeResult2);
                                newInstanct.setSelfLabel(str);
                                newInstanct.setOpponentLabel(str2);
                                newInstanct.setWinCount(entryFinished);
                                newInstanct.setEntriesEarned(step);
                                newInstanct.setResultCallback(refreshEntryUi);
                                FragmentManager parentFragmentManager = entryFragment.getParentFragmentManager();
                                Intrinsics.checkNotNullExpressionValue(parentFragmentManager, "parentFragmentManager");
                                FragmentTransaction transaction = parentFragmentManager.beginTransaction();
                                // Container id 0 adds the fragment to the parent FragmentManager
                                // without placing it in a view container. commit schedules the
                                // transaction rather than running it at once.
                                transaction.add(0, newInstanct, null);
                                transaction.commit();
                            }
                        }
                    }
                }
                break;
            }
        }

    }
}
