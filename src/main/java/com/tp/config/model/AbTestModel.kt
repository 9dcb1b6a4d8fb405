/*
 * Holds A/B test variant flags that Gson parses from JSON; any field missing from the JSON stays
 * 0.
 */
package com.tp.config.model

class AbTestModel {
    var abTestColorCTA: Int = 0
    var abTestTryFreeReview: Int = 0
    var abTestIapLifetime: Int = 0
    var abRemoveRewardInterUnlock: Int = 0
    var abTestCTATrialWork: Int = 0
    var abTestBannerHomeIap: Int = 0
}
