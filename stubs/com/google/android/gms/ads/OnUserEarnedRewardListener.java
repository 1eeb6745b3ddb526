/* Stand-in for Google Mobile Ads, an ad service that no registry serves whole. Without a network
 * every load fails with a no-fill error through its callback. Only the members MathBot calls. */
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
