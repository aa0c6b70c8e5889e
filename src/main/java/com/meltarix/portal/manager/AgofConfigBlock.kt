/*
 * An injectable class with no members, built without arguments.
 */
package com.meltarix.portal.manager

import javax.inject.Inject

class AgofConfigBlock @Inject constructor()
