package com.meltarix.android.pgp.di

/**
 * The PGP module's component as the host app holds it; the injecting
 * side, PgpInjectionComponent, stays internal to the module.
 */
interface PgpComponent
