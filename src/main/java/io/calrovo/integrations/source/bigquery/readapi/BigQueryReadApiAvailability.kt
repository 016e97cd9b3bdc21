/*
 * Holds one shared flag, injected as a singleton, that tells callers whether to keep using the
 * Storage Read API; a null reason means available.
 */
package io.calrovo.integrations.source.bigquery.readapi

import jakarta.inject.Singleton

/**
 * Latch recording that the BigQuery Storage Read API has been found unusable, together with the
 * reason. Once set, it is cleared only by [reset].
 */
@Singleton
class BigQueryReadApiAvailability {

    /**
     * Volatile so a value set on one thread is seen by readers on other threads; writes plainly
     * overwrite each other, with no compare-and-set.
     */
    @Volatile private var unavailableReason: String? = null

    /** True until the Read API has been marked unavailable. */
    val isAvailable: Boolean
        get() = unavailableReason == null

    /** What rejected the Read API, for diagnostics; null while [isAvailable] is true. */
    val reason: String?
        get() = unavailableReason

    /** Latches the Read API as unavailable; a later call replaces the recorded reason. */
    fun markUnavailable(reason: String) {
        unavailableReason = reason
    }

    /** Clears the latch. */
    fun reset() {
        unavailableReason = null
    }
}
