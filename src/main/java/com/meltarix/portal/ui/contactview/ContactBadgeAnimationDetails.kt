package com.meltarix.portal.ui.contactview

/**
 * Whether a row's contact badge turns on this bind, and to which side (selected or not).
 */
class ContactBadgeAnimationDetails(val animate: Boolean, val selected: Boolean)
