/*
 * Stand-in for Google's BigQuery service, which can't be had here: a small HTTP server on loopback
 * that answers the REST calls that the google-cloud-bigquery client makes for the connector (list
 * datasets and tables, get a table with its schema and type, run a query with positional
 * parameters). Datasets are the schemas of an in-memory H2 database, loaded at start from a seed
 * file, and H2 runs the SQL: backquoted names become quoted ones, and a FOR SYSTEM_TIME AS OF clause
 * is dropped, since H2 keeps no history. Any project ID is taken.
 *
 * Start: java -cp target/source-bigquery.jar io.calrovo.stubs.bigquery.BigQueryStandInServerKt PORT [SEED_FILE]
 */
package io.calrovo.stubs.bigquery

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.math.BigDecimal
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.sql.Connection
import java.sql.DriverManager
import java.sql.ResultSet
import java.sql.Types
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.UUID

class BigQueryStandInServer(port: Int, seed: File) : AutoCloseable {
    private val mapper = jacksonObjectMapper()
    private val db: Connection = DriverManager.getConnection("jdbc:h2:mem:${UUID.randomUUID()};DATABASE_TO_LOWER=TRUE")
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    val port: Int
        get() = server.address.port

    init {
        db.createStatement().use { it.execute(seed.readText()) }
        server.createContext("/bigquery/v2/projects/") { exchange -> handle(exchange) }
        server.start()
    }

    override fun close() {
        server.stop(0)
        db.close()
    }

    private class ApiError(val code: Int, message: String) : RuntimeException(message)

    @Synchronized
    private fun handle(exchange: HttpExchange) {
        val (code, body) =
            try {
                200 to route(exchange)
            } catch (e: ApiError) {
                e.code to error(e.code, e.message!!)
            } catch (e: java.sql.SQLException) {
                400 to error(400, e.message ?: "invalid query")
            } catch (e: Throwable) {
                e.printStackTrace()
                500 to error(500, e.toString())
            }
        val bytes = mapper.writeValueAsBytes(body)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=UTF-8")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun route(exchange: HttpExchange): JsonNode {
        val path = exchange.requestURI.rawPath.removePrefix("/bigquery/v2/projects/").split('/')
            .map { URLDecoder.decode(it, Charsets.UTF_8) }
        val project = path[0]
        return when {
            exchange.requestMethod == "POST" && path.size == 2 && path[1] == "queries" ->
                query(project, mapper.readTree(body(exchange)))
            exchange.requestMethod != "GET" -> throw ApiError(404, "Not found: ${exchange.requestURI.path}")
            path.size == 2 && path[1] == "datasets" ->
                obj().set("datasets", mapper.valueToTree(datasets().map { mapOf("datasetReference" to mapOf("projectId" to project, "datasetId" to it), "id" to "$project:$it") }))
            path.size == 4 && path[3] == "tables" -> {
                val dataset = dataset(project, path[2])
                val tables = tables(dataset).map { (name, type) -> tableReference(project, dataset, name, type) }
                obj().put("totalItems", tables.size).set("tables", mapper.valueToTree(tables))
            }
            path.size == 5 && path[3] == "tables" -> table(project, dataset(project, path[2]), path[4])
            else -> throw ApiError(404, "Not found: ${exchange.requestURI.path}")
        }
    }

    /** The request's body, which the client may send gzipped. */
    private fun body(exchange: HttpExchange): java.io.InputStream =
        if (exchange.requestHeaders.getFirst("Content-Encoding") == "gzip") java.util.zip.GZIPInputStream(exchange.requestBody) else exchange.requestBody

    private fun obj(): ObjectNode = mapper.createObjectNode()

    /**
     * Every error other than a 404 gets the reason invalidQuery, a server fault included. BigQuery
     * uses other reasons, such as backendError, for those.
     */
    private fun error(code: Int, message: String): JsonNode =
        obj().set("error", obj().put("code", code).put("message", message).set("errors", mapper.valueToTree(listOf(mapOf("reason" to if (code == 404) "notFound" else "invalidQuery", "message" to message)))))

    private fun datasets(): List<String> =
        rows("SELECT schema_name FROM information_schema.schemata WHERE schema_name NOT IN ('information_schema', 'public') ORDER BY 1") { it.getString(1) }

    private fun dataset(project: String, name: String): String =
        name.takeIf { it in datasets() } ?: throw ApiError(404, "Not found: Dataset $project:$name")

    private fun tables(dataset: String): List<Pair<String, String>> =
        rows("SELECT table_name, table_type FROM information_schema.tables WHERE table_schema = ? ORDER BY 1", dataset) {
            // Every table type other than VIEW is reported as TABLE. BigQuery also reports other
            // types, such as MATERIALIZED_VIEW and EXTERNAL.
            it.getString(1) to if (it.getString(2) == "VIEW") "VIEW" else "TABLE"
        }

    private fun tableReference(project: String, dataset: String, table: String, type: String): Map<String, Any> =
        mapOf("kind" to "bigquery#table", "id" to "$project:$dataset.$table", "type" to type,
            "tableReference" to mapOf("projectId" to project, "datasetId" to dataset, "tableId" to table))

    private fun table(project: String, dataset: String, name: String): JsonNode {
        val type = tables(dataset).firstOrNull { it.first == name }?.second
            ?: throw ApiError(404, "Not found: Table $project:$dataset.$name")
        val node = mapper.valueToTree<ObjectNode>(tableReference(project, dataset, name, type))
        val fields = db.prepareStatement("SELECT * FROM \"$dataset\".\"$name\" WHERE 1 = 0").use { schema(it.executeQuery()) }
        return node.set("schema", obj().set("fields", mapper.valueToTree(fields)))
    }

    /** The BigQuery type, by the name that the REST API gives it, of each H2 column type. */
    private fun bigQueryType(sqlType: Int): String =
        when (sqlType) {
            Types.BIGINT, Types.INTEGER, Types.SMALLINT, Types.TINYINT -> "INTEGER"
            Types.DOUBLE, Types.FLOAT, Types.REAL -> "FLOAT"
            Types.NUMERIC, Types.DECIMAL -> "NUMERIC"
            Types.BOOLEAN, Types.BIT -> "BOOLEAN"
            Types.DATE -> "DATE"
            Types.TIME -> "TIME"
            Types.TIMESTAMP -> "DATETIME"
            Types.TIMESTAMP_WITH_TIMEZONE -> "TIMESTAMP"
            Types.VARBINARY, Types.BINARY, Types.BLOB -> "BYTES"
            else -> "STRING"
        }

    private fun schema(rs: ResultSet): List<Map<String, String>> =
        (1..rs.metaData.columnCount).map {
            // Every field is reported NULLABLE, even one from a NOT NULL column. BigQuery reports
            // REQUIRED for such columns and REPEATED for arrays.
            mapOf("name" to rs.metaData.getColumnLabel(it), "type" to bigQueryType(rs.metaData.getColumnType(it)), "mode" to "NULLABLE")
        }

    private fun query(project: String, request: JsonNode): JsonNode {
        var sql = request.path("query").asText().replace('`', '"')
        val parameters = request.path("queryParameters").toMutableList()
        Regex("""FOR\s+SYSTEM_TIME\s+AS\s+OF\s+\?""", RegexOption.IGNORE_CASE).find(sql)?.let { clause ->
            parameters.removeAt(sql.substring(0, clause.range.first).count { it == '?' })
            sql = sql.removeRange(clause.range)
        }
        val defaultDataset = request.path("defaultDataset").path("datasetId").asText(null)
        db.createStatement().use { it.execute(if (defaultDataset != null) "SET SCHEMA \"${dataset(project, defaultDataset)}\"" else "SET SCHEMA PUBLIC") }
        val int64Timestamps = request.path("formatOptions").path("useInt64Timestamp").asBoolean(false)
        return db.prepareStatement(sql).use { statement ->
            parameters.forEachIndexed { i, p -> statement.setObject(i + 1, parameter(p)) }
            statement.executeQuery().use { rs ->
                val fields = schema(rs)
                val rows = mapper.createArrayNode()
                while (rs.next()) {
                    val cells = rows.addObject().putArray("f")
                    fields.forEachIndexed { i, field -> cells.addObject().put("v", cell(rs, i + 1, field.getValue("type"), int64Timestamps)) }
                }
                // This response always says jobComplete and carries every row with no pageToken.
                // BigQuery may answer before the job ends and pages large results. The location is
                // always US here, not where the job ran.
                obj().put("kind", "bigquery#queryResponse").put("jobComplete", true).put("totalRows", rows.size().toString())
                    .setAll<ObjectNode>(mapOf(
                        "schema" to obj().set("fields", mapper.valueToTree(fields)),
                        "jobReference" to obj().put("projectId", project).put("jobId", UUID.randomUUID().toString()).put("location", "US"),
                        "rows" to rows,
                    ))
            }
        }
    }

    private fun parameter(p: JsonNode): Any? {
        // A parameter that carries arrayValues or structValues has no value field, so it binds as
        // null. BigQuery accepts ARRAY and STRUCT parameters.
        val value = p.path("parameterValue").path("value").takeUnless { it.isMissingNode || it.isNull }?.asText() ?: return null
        return when (p.path("parameterType").path("type").asText()) {
            "INT64" -> value.toLong()
            "FLOAT64" -> value.toDouble()
            "BOOL" -> value.toBoolean()
            "NUMERIC", "BIGNUMERIC" -> BigDecimal(value)
            "DATE" -> LocalDate.parse(value)
            "TIMESTAMP" -> OffsetDateTime.parse(value.replace(' ', 'T'), TIMESTAMP_PARAMETER)
            else -> value
        }
    }

    /** A value as BigQuery's REST API writes it in a row. */
    private fun cell(rs: ResultSet, column: Int, type: String, int64Timestamps: Boolean): String? {
        rs.getObject(column) ?: return null
        return when (type) {
            "BOOLEAN" -> rs.getBoolean(column).toString()
            "FLOAT" -> rs.getDouble(column).toString()
            "NUMERIC" -> rs.getBigDecimal(column).toPlainString()
            "DATETIME" -> rs.getObject(column, LocalDateTime::class.java).toString()
            "TIME" -> rs.getObject(column, LocalTime::class.java).toString()
            "BYTES" -> Base64.getEncoder().encodeToString(rs.getBytes(column))
            "TIMESTAMP" -> {
                val instant = rs.getObject(column, OffsetDateTime::class.java).toInstant()
                val micros = ChronoUnit.MICROS.between(java.time.Instant.EPOCH, instant)
                if (int64Timestamps) micros.toString() else (micros / 1e6).toString()
            }
            else -> rs.getString(column)
        }
    }

    private fun <T> rows(sql: String, vararg args: Any, read: (ResultSet) -> T): List<T> =
        db.prepareStatement(sql).use { statement ->
            args.forEachIndexed { i, arg -> statement.setObject(i + 1, arg) }
            statement.executeQuery().use { rs -> generateSequence { if (rs.next()) read(rs) else null }.toList() }
        }

    companion object {
        private val TIMESTAMP_PARAMETER = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss[.SSSSSS][.SSS]XXX")
    }
}

fun main(args: Array<String>) {
    val server = BigQueryStandInServer(args.getOrNull(0)?.toInt() ?: 9050, File(args.getOrNull(1) ?: "stubs/bigquery/seed.sql"))
    System.err.println("BigQuery stand-in listening on http://127.0.0.1:${server.port}")
}
