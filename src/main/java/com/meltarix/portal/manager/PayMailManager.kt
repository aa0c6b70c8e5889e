package com.meltarix.portal.manager

import javax.inject.Inject

class PayMailManager @Inject constructor()
