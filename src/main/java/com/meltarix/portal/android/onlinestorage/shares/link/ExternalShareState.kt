/*
 * Pairs the resources listed from a share with that share's header.
 */
package com.meltarix.portal.android.onlinestorage.shares.link

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource

class ExternalShareState(val resources: List<Resource>, val shareInfo: ShareInfo)
