package com.meltarix.portal.ads

import javax.inject.Inject

/**
 * The lock screen's ad placement; the lock screen shows no ad yet, so it holds no placement.
 */
class AdPlacementProvider @Inject constructor()
