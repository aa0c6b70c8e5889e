package com.meltarix.portal.ui.preferences.viewmodel

import javax.inject.Inject

/**
 * Builds the account settings' view models; the account settings keep their values in the account
 * store directly and have none yet.
 */
class AccountSettingsViewModelFactory @Inject constructor()
