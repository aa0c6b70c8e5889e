package com.meltarix.portal.ads.inboxad

import javax.inject.Inject

/**
 * Removes the inbox's ad rows; the folder syncs are handed one but the inbox's ad heads the list
 * (MailListFragment) rather than lying among the mails, so it holds nothing.
 */
class InboxAdDeleter @Inject constructor()
