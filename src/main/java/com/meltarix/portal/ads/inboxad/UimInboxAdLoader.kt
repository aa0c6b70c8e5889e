package com.meltarix.portal.ads.inboxad

import javax.inject.Inject

/**
 * Loads the ad shown between the inbox's mails; the folder syncs are handed one but the inbox
 * shows no ad yet, so it holds nothing.
 */
class UimInboxAdLoader @Inject constructor()
