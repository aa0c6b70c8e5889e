/*
 * Passes SwitchConfigBlock the key newsletter_opt_in.enabled and a reader of
 * newsletterOptIn?.isEnabled, null without that section.
 */
package com.meltarix.portal.manager

import android.content.SharedPreferences
import dagger.Lazy
import dagger.Reusable

@Reusable
class NewsletterOptInConfigBlock(preferences: Lazy<SharedPreferences>) :
    SwitchConfigBlock(preferences, "newsletter_opt_in.enabled", { it.newsletterOptIn?.isEnabled })
