package com.meltarix.android.pgp.di

import android.content.Context
import com.meltarix.android.pgp.PgpModule
import com.meltarix.android.pgp.publicDirectpory.PublicDirectoryUpdater
import com.meltarix.android.pgp.view.dialogs.EnterPasswordDialogFragment
import com.meltarix.android.pgp.view.dialogs.PublicKeyImportDialogFragment
import com.meltarix.android.pgp.view.dialogs.PublicKeysImportDialogFragment

/**
 * PgpInjectionComponent filled by hand, as Dagger's processor does not run in this build: the
 * PgpScope bindings are created once per component, the fields are set as Dagger would set them.
 */
internal class ManualPgpInjectionComponent(module: PgpInjectionModule) : PgpInjectionComponent {

    private val context: Context by lazy { module.provideContext() }
    private val plugin: PgpModule.PgpModulePlugin by lazy { module.providePgpModulePlugin() }

    override fun inject(passwordDialogFragment: EnterPasswordDialogFragment) {
        passwordDialogFragment.appContext = context
    }

    override fun inject(publicDirectoryUpdater: PublicDirectoryUpdater) {
        publicDirectoryUpdater.appContext = context
        publicDirectoryUpdater.plugin = plugin
    }

    override fun inject(publicKeyImportDialogFragment: PublicKeyImportDialogFragment) {
        publicKeyImportDialogFragment.appContext = context
    }

    override fun inject(publicKeysImportDialogFragment: PublicKeysImportDialogFragment) {
        publicKeysImportDialogFragment.appContext = context
    }
}
