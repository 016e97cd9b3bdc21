/*
 * Stand-in for the connector framework's command types (io.calrovo.cdk.command), which no registry
 * serves: written from the connector's calls.
 */
package io.calrovo.cdk.command

/** A checked, typed configuration, from which the framework reads how to reach the database. */
interface SourceConfiguration {
    /** The JDBC URL of the standard query path. */
    val jdbcUrl: String

    /** The properties handed to the JDBC driver with [jdbcUrl]. */
    val jdbcProperties: Map<String, String>
}

/** Turns the user's configuration [I], as parsed from JSON, into the connector's [O]. */
interface SourceConfigurationFactory<I : Any, O : SourceConfiguration> {
    /** Throws ConfigErrorException when [pojo] can't make a working configuration. */
    fun make(pojo: I): O
}

/**
 * A flag of the environment the connector runs in; the runner takes those named, comma-separated,
 * in the environment variable [ENVIRONMENT_VARIABLE].
 */
enum class FeatureFlag {
    /** The connector runs in the hosted service, not on a user's own machine. */
    CLOUD_DEPLOYMENT;

    companion object {
        const val ENVIRONMENT_VARIABLE = "CALROVO_FEATURE_FLAGS"

        fun fromEnvironment(value: String?): Set<FeatureFlag> =
            value.orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }.map { valueOf(it) }.toSet()
    }
}
