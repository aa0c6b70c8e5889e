/*
 * Dagger component scoped by PgpScope and built from PgpInjectionModule; it extends PgpComponent
 * and fills the injected members of the three dialog fragments and PublicDirectoryUpdater, so each
 * target must be passed to its inject overload before it reads those members.
 */
package com.meltarix.android.pgp.di

import com.meltarix.android.pgp.publicDirectpory.PublicDirectoryUpdater
import com.meltarix.android.pgp.view.dialogs.EnterPasswordDialogFragment
import com.meltarix.android.pgp.view.dialogs.PublicKeyImportDialogFragment
import com.meltarix.android.pgp.view.dialogs.PublicKeysImportDialogFragment

import dagger.Component

@PgpScope
@Component(modules = [PgpInjectionModule::class])
internal interface PgpInjectionComponent : PgpComponent {

    fun inject(passwordDialogFragment: EnterPasswordDialogFragment)

    fun inject(publicDirectoryUpdater: PublicDirectoryUpdater)

    fun inject(publicKeyImportDialogFragment: PublicKeyImportDialogFragment)

    fun inject(publicKeysImportDialogFragment: PublicKeysImportDialogFragment)
}
