/*
 * Initialises PgpModule with a plugin built from object expressions. It then checks that objects
 * created afterwards take their dependencies from it. PublicDirectoryUpdater gets the application
 * context and the account's directory communicator. Three dialog fragments get the application
 * context once they are shown in an activity.
 */
package com.meltarix.android.pgp.di

import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.meltarix.android.pgp.PgpModule
import com.meltarix.android.pgp.publicDirectpory.PublicDirectoryUpdater
import com.meltarix.android.pgp.trinity.rest.PgpDirectoryCommunicator
import com.meltarix.android.pgp.trinity.rest.PgpServiceCommunicator
import com.meltarix.android.pgp.view.dialogs.EnterPasswordDialogFragment
import com.meltarix.android.pgp.view.dialogs.PublicKeyImportDialogFragment
import com.meltarix.android.pgp.view.dialogs.PublicKeysImportDialogFragment

import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PgpInjectionComponentTest {

    @Test
    fun injectsItsTargetsFromTheModule() {
        val context = RuntimeEnvironment.getApplication()
        val directories = mutableMapOf<Long, PgpDirectoryCommunicator>()
        PgpModule.init(context, object : PgpModule.PgpModulePlugin {
            // getOrPut hands out one communicator per account id, so assertSame can compare the
            // updater's communicator with the one stored for 7.
            override fun getDirectoryCommunicator(accountId: Long) = directories.getOrPut(accountId) { object : PgpDirectoryCommunicator {} }
            override fun getServiceCommunicator(accountId: Long) = object : PgpServiceCommunicator {}
        })

        // Created after PgpModule.init, whose context and plugin the test expects it to use.
        val updater = PublicDirectoryUpdater(7)
        assertSame(context, updater.appContext)
        // The updater reaches the account's directory through the host app's plugin.
        assertSame(updater.directoryCommunicator, directories[7])

        // The dialogs inject themselves when attached.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val password = EnterPasswordDialogFragment.newInstance(7, false)
        val key = PublicKeyImportDialogFragment.newInstance(7, "")
        val keys = PublicKeysImportDialogFragment.newInstance(7, Uri.parse("file:///nowhere.asc"))
        password.show(activity.supportFragmentManager, EnterPasswordDialogFragment.TAG)
        key.show(activity.supportFragmentManager, PublicKeyImportDialogFragment.TAG)
        keys.show(activity.supportFragmentManager, PublicKeysImportDialogFragment.TAG)
        // show only queues the transactions; running them attaches the fragments before their
        // fields are checked.
        activity.supportFragmentManager.executePendingTransactions()
        assertSame(context, password.appContext)
        assertSame(context, key.appContext)
        assertSame(context, keys.appContext)
    }
}
