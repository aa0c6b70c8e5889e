package com.meltarix.portal.ui.attachment

import dagger.Reusable
import javax.inject.Inject

/**
 * Injected into the attachment preview; the preview code given so far calls none of its members.
 */
@Reusable
class TokenizedAttachmentUriCreator @Inject constructor()
