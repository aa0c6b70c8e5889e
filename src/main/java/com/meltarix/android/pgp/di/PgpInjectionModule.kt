package com.meltarix.android.pgp.di

import android.content.Context
import com.meltarix.android.pgp.PgpModule
import dagger.Module
import dagger.Provides

/**
 * What the host app hands the PGP module: its context (key files live in its storage) and the plugin
 * that reaches the account's PGP services.
 */
@Module
class PgpInjectionModule(private val context: Context, private val plugin: PgpModule.PgpModulePlugin) {

    @Provides
    @PgpScope
    fun provideContext(): Context = context.applicationContext

    @Provides
    @PgpScope
    fun providePgpModulePlugin(): PgpModule.PgpModulePlugin = plugin
}
