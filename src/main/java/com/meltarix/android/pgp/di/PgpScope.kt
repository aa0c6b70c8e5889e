package com.meltarix.android.pgp.di

import javax.inject.Scope

/** Bindings with this scope live as long as the module's component. */
@Scope
@MustBeDocumented
@Retention(AnnotationRetention.RUNTIME)
annotation class PgpScope
