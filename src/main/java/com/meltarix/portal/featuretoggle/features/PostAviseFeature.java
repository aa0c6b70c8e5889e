/*
 * Combines two separate checks. The features config block's Post-Avise flag decides whether the
 * feature is on at all, and a brand matcher decides per account. FeatureManager asks the matcher
 * only after the flag and the shipped list said yes.
 */
package com.meltarix.portal.featuretoggle.features;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.featuretoggle.Feature;
import com.meltarix.portal.manager.FeaturesConfigBlock;
import com.meltarix.portal.ui.post.PostAviseAccountBrandMatcher;

/**
 * Post-Avise: the announcement of the letters the postal service is about to deliver.
 */
public class PostAviseFeature implements Feature {
    private final FeaturesConfigBlock featuresConfigBlock;
    private final PostAviseAccountBrandMatcher postAviseAccountBrandMatcher;

    public PostAviseFeature(FeaturesConfigBlock featuresConfigBlock, PostAviseAccountBrandMatcher postAviseAccountBrandMatcher) {
        this.featuresConfigBlock = featuresConfigBlock;
        this.postAviseAccountBrandMatcher = postAviseAccountBrandMatcher;
    }

    @Override
    public boolean isEnabledByConfig() {
        return featuresConfigBlock.isPostAviseEnabled();
    }

    /**
     * Passes the account straight to the matcher, so the rule for null or non-matching brands is
     * the matcher's, not this class's.
     */
    @Override
    public boolean isActivatedForAccount(Account account) {
        return postAviseAccountBrandMatcher.matches(account);
    }
}
