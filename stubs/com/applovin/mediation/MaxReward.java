// Stand-in for com.applovin.mediation.MaxReward (AppLovin MAX, not served): the reward of a rewarded ad.
package com.applovin.mediation;

public class MaxReward {
    public String getLabel() {
        return "";
    }

    /**
     * Always zero, whereas the SDK gives the amount set for the rewarded ad unit.
     */
    public int getAmount() {
        return 0;
    }
}
