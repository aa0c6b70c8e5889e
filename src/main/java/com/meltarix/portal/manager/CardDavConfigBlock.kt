package com.meltarix.portal.manager

import javax.inject.Inject

/**
 * The contacts-sync (CardDAV) section of the app config as the account settings see it; the
 * settings offer no CardDAV entry yet, so it keeps nothing.
 */
class CardDavConfigBlock @Inject constructor()
