package com.meltarix.portal.cocosconfig.network

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Its keys are read by the config block of its section; until that block is in, they are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class CrashTrackingJson
