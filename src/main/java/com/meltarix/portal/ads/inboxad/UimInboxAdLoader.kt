package com.meltarix.portal.ads.inboxad

import javax.inject.Inject

/**
 * Loads the ad shown between the inbox's mails; the folder syncs are handed one but the inbox's ad
 * heads the list (MailListFragment) rather than lying among the mails, so it holds nothing.
 */
class UimInboxAdLoader @Inject constructor()
