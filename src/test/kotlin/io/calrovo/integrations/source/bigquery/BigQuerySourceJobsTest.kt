/*
 * Runs spec, check, discover and read through the runner that the command line uses, each against
 * one local BigQueryStandInServer seeded from an SQL file, and checks the JSON messages printed.
 * Every config written points at that server. The server is shared by all tests and closed once
 * after them, which is why the class keeps a single instance.
 */
package io.calrovo.integrations.source.bigquery

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import io.calrovo.cdk.CalrovoSourceRunner
import io.calrovo.stubs.bigquery.BigQueryStandInServer
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.nio.file.Files

/** Each job run through the runner, as the command line runs it, against the BigQuery stand-in. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class BigQuerySourceJobsTest {
    /**
     * The server is started on port 0, and the port the jobs use is read back from server.port.
     */
    private val server = BigQueryStandInServer(0, File("stubs/bigquery/seed.sql"))
    private val dir = Files.createTempDirectory("jobs").toFile()

    @AfterAll
    fun stop() = server.close()

    /**
     * Writing under a fixed name overwrites whatever file an earlier call left.
     */
    private fun file(name: String, json: String): String = File(dir, name).apply { writeText(json) }.path

    /**
     * The given JSON members are spliced in after the emulator host, so each caller passes at
     * least one member.
     */
    private fun config(json: String): String =
        file("config.json", """{"emulator_host": "http://127.0.0.1:${server.port}", $json}""")

    /**
     * flags goes to the runner as its third argument. Blank lines are dropped, and each remaining
     * line is parsed as one message.
     */
    private fun run(vararg args: String, flags: String? = null): List<JsonNode> {
        val out = ByteArrayOutputStream()
        CalrovoSourceRunner.run(arrayOf(*args), PrintStream(out), flags)
        return out.toString().lines().filter { it.isNotBlank() }.map { CalrovoSourceRunner.mapper.readTree(it) }
    }

    @Test
    fun `spec describes the configuration and hides the emulator in a cloud deployment`() {
        val spec = run("--spec").single().path("spec").path("connectionSpecification")
        assertEquals(
            setOf("project_id", "dataset_id", "credentials_json", "job_project_id", "use_storage_read_api", "emulator_host"),
            spec.path("properties").fieldNames().asSequence().toSet(),
        )
        // project_id must be the first required property.
        assertEquals("project_id", spec.path("required")[0].asText())
        val cloud = run("--spec", flags = "CLOUD_DEPLOYMENT").single().path("spec").path("connectionSpecification")
        assertTrue(cloud.path("properties").has("project_id"))
        // With CLOUD_DEPLOYMENT, the emulator host is left out of the spec, matching the
        // configuration error that a cloud deployment raises for it.
        assertTrue(!cloud.path("properties").has("emulator_host"))
    }

    @Test
    fun `check succeeds on a listable dataset and fails with the reason otherwise`() {
        fun status(config: String) = run("--check", "--config", config(config)).single().path("connectionStatus")
        assertEquals("SUCCEEDED", status(""""project_id": "demo", "dataset_id": "shop"""").path("status").asText())
        val noProject = status(""""dataset_id": "shop"""")
        assertEquals("FAILED", noProject.path("status").asText())
        // With no project id, the check reports FAILED with the configuration message instead of
        // throwing.
        assertTrue(noProject.path("message").asText().contains("'project_id' is missing"))
        val noDataset = status(""""project_id": "demo", "dataset_id": "nope"""")
        assertEquals("FAILED", noDataset.path("status").asText())
        // An unknown dataset fails with the service's not-found text.
        assertTrue(noDataset.path("message").asText().contains("Not found: Dataset demo:nope"))
    }

    @Test
    fun `discover lists the tables and the view with their columns' types`() {
        val streams = run("--discover", "--config", config(""""project_id": "demo"""")).single().path("catalog").path("streams")
        // Streams come back sorted by name, which the index lookups below rely on: index 1 is
        // customers and index 2 is orders.
        assertEquals(listOf("customer_totals", "customers", "orders"), streams.map { it.path("name").asText() })
        // Every stream is in shop, although this config names no dataset.
        assertTrue(streams.all { it.path("namespace").asText() == "shop" })
        val customers = streams[1].path("json_schema").path("properties")
        assertEquals("integer", customers.path("id").path("type").asText())
        assertEquals("boolean", customers.path("vip").path("type").asText())
        assertEquals("number", customers.path("balance").path("type").asText())
        assertEquals("date", customers.path("birthday").path("format").asText())
        assertEquals("date-time", customers.path("signed_up").path("format").asText())
        assertEquals("time", streams[2].path("json_schema").path("properties").path("pickup").path("format").asText())
    }

    @Test
    fun `read prints every row with typed values and reports what the source lacks`() {
        // The Read API option is on, but the emulator host takes it out of play, so every stream
        // here is read through the standard query API.
        val config = config(""""project_id": "demo", "dataset_id": "shop", "use_storage_read_api": true""")
        val discovered = run("--discover", "--config", config).single().path("catalog").path("streams")
        // A stream the source lacks, and an extra column added to orders, should each give a
        // warning rather than fail the read.
        val missing = CalrovoSourceRunner.mapper.readTree("""{"name": "gone", "namespace": "shop", "json_schema": {"properties": {}}}""")
        (discovered[2].path("json_schema").path("properties") as ObjectNode).putObject("no_such_column")
        val catalog = CalrovoSourceRunner.mapper.createObjectNode()
        val streams = catalog.putArray("streams")
        (discovered.toList() + listOf(missing)).forEach { streams.addObject().set<JsonNode>("stream", it) }
        val messages = run("--read", "--config", config, "--catalog", file("catalog.json", catalog.toString()))

        val records = messages.filter { it.path("type").asText() == "RECORD" }.map { it.path("record") }
        // The missing stream yields no records, and each other stream yields its three seeded
        // rows.
        assertEquals(mapOf("customer_totals" to 3, "customers" to 3, "orders" to 3), records.groupingBy { it.path("stream").asText() }.eachCount())
        val ada = records.first { it.path("stream").asText() == "customers" }.path("data")
        assertEquals("""{"id":1,"name":"Ada","vip":true,"balance":1250.5,"birthday":"1990-12-10","signed_up":"2024-01-15T08:30Z"}""", ada.toString())
        val order = records.first { it.path("stream").asText() == "orders" }.path("data")
        // placed_at has no offset, unlike signed_up above, and receipt arrives as Base64 text.
        assertEquals("""{"order_id":100,"customer_id":1,"amount":19.99,"placed_at":"2024-03-01T10:00","pickup":"12:30","receipt":"yv4="}""", order.toString())
        assertEquals(3, messages.count { it.path("type").asText() == "STATE" })
        val warnings = messages.filter { it.path("type").asText() == "LOG" }.map { it.path("log").path("message").asText() }
        // The column warning comes before the missing-stream warning.
        assertEquals(listOf("Stream 'shop.orders': column 'no_such_column' is not in the source.", "Stream 'shop.gone': it is not in the source."), warnings)
    }
}
