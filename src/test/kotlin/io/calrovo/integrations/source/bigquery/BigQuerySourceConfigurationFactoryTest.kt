/*
 * Checks the configuration factory: the defaults its secondary constructor fills in, the job
 * project falling back to the project, the Read API dropping out of play under an emulator, and
 * the inputs that fail with a configuration error.
 */
package io.calrovo.integrations.source.bigquery

import io.calrovo.cdk.ConfigErrorException
import io.calrovo.cdk.command.FeatureFlag
import io.calrovo.integrations.source.bigquery.readapi.BigQueryReadApiAvailability
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class BigQuerySourceConfigurationFactoryTest {
    /**
     * By default the project is "demo", with no credentials and no emulator, so a call with no
     * arguments has nothing to authenticate with.
     */
    private fun spec(projectId: String? = "demo", credentials: String? = null, emulator: String? = null) =
        BigQuerySourceConfigurationSpecification().apply {
            this.projectId = projectId
            credentialsJson = credentials
            emulatorHost = emulator
        }

    @Test
    fun `the definition's constructor takes the defaults that its mask marks as absent`() {
        val latch = BigQueryReadApiAvailability()
        val given = BigQuerySourceConfigurationFactory(setOf(FeatureFlag.CLOUD_DEPLOYMENT), "SOCKET", listOf("/s"), latch, 0, null)
        assertEquals(setOf(FeatureFlag.CLOUD_DEPLOYMENT), given.featureFlags)
        assertSame(latch, given.readApiAvailability)
        // With this mask, the null flags, null socket paths and null availability come back as an
        // empty set, an empty list and a fresh latch that is available, while the given medium is
        // kept.
        val absent = BigQuerySourceConfigurationFactory(null, "SOCKET", null, null, 0b1101, null)
        assertEquals(setOf<FeatureFlag>(), absent.featureFlags)
        assertEquals("SOCKET", absent.dataChannelMedium)
        assertEquals(listOf<String>(), absent.socketPaths)
        assertTrue(absent.readApiAvailability.isAvailable)
    }

    @Test
    fun `what can't work is a configuration error, and the job project defaults to the project`() {
        val factory = BigQuerySourceConfigurationFactory(setOf(), "STDIO", listOf(), BigQueryReadApiAvailability())
        val config = factory.make(spec(credentials = "{}"))
        assertEquals("demo", config.jobProjectId)
        assertTrue(config.useStorageReadApi && config.readApiInPlay)
        // An emulator host takes the Read API out of play even though the option is on by default,
        // and it needs no credentials.
        assertEquals(false, factory.make(spec(emulator = "http://127.0.0.1:9050")).readApiInPlay)
        assertTrue(assertThrows<ConfigErrorException> { BigQueryClientFactory.create(config.copy(credentialsJson = "not a key")) }.message!!.contains("Unable to parse 'credentials_json'"))
        // Without an emulator, the credentials are required.
        assertTrue(assertThrows<ConfigErrorException> { factory.make(spec()) }.message!!.contains("'credentials_json' is missing"))
        // A blank project id counts as missing.
        assertTrue(assertThrows<ConfigErrorException> { factory.make(spec(projectId = " ", credentials = "{}")) }.message!!.contains("'project_id' is missing"))
        val cloud = BigQuerySourceConfigurationFactory(setOf(FeatureFlag.CLOUD_DEPLOYMENT), "STDIO", listOf(), BigQueryReadApiAvailability())
        // A cloud deployment refuses an emulator host.
        assertTrue(assertThrows<ConfigErrorException> { cloud.make(spec(emulator = "http://127.0.0.1:9050")) }.message!!.contains("'emulator_host'"))
    }
}
