/*
 * Stand-in for a BigQuery JDBC driver, which no registry serves: it takes the connector's URL,
 * jdbc:bigquery://ROOT_URL;ProjectId=P[;DefaultDataset=D], runs each prepared statement through the
 * google-cloud-bigquery client against ROOT_URL (with the credentials_json property's key, or none),
 * binds the statement's parameters as positional query parameters, and gives back the rows as a
 * forward-only ResultSet. Only the members that the connector's framework calls are implemented;
 * the others throw SQLFeatureNotSupportedException.
 */
package io.calrovo.stubs.bigquery

import com.google.auth.oauth2.ServiceAccountCredentials
import com.google.cloud.NoCredentials
import com.google.cloud.bigquery.BigQuery
import com.google.cloud.bigquery.BigQueryOptions
import com.google.cloud.bigquery.DatasetId
import com.google.cloud.bigquery.FieldValue
import com.google.cloud.bigquery.QueryJobConfiguration
import com.google.cloud.bigquery.QueryParameterValue
import com.google.cloud.bigquery.StandardSQLTypeName
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy
import java.math.BigDecimal
import java.sql.Connection
import java.sql.Driver
import java.sql.DriverPropertyInfo
import java.sql.PreparedStatement
import java.sql.ResultSet
import java.sql.SQLFeatureNotSupportedException
import java.sql.Timestamp
import java.time.LocalDate
import java.util.Properties
import java.util.logging.Logger

class BigQueryStandInDriver : Driver {
    override fun acceptsURL(url: String?): Boolean = url?.startsWith(PREFIX) == true

    override fun connect(url: String?, info: Properties?): Connection? {
        if (!acceptsURL(url)) return null
        val parts = url!!.removePrefix(PREFIX).split(';')
        val settings = parts.drop(1).associate { it.substringBefore('=') to it.substringAfter('=') }
        val credentials = info?.getProperty("credentials_json")
        val bigquery =
            BigQueryOptions.newBuilder()
                .setHost(parts[0])
                .setProjectId(settings["ProjectId"])
                .setCredentials(credentials?.let { ServiceAccountCredentials.fromStream(it.byteInputStream()) } ?: NoCredentials.getInstance())
                .build()
                .service
        // The connection's close does nothing and isClosed stays false even after it. JDBC
        // requires isClosed to give true once close has been called.
        return proxy(Connection::class.java) { name, args ->
            when (name) {
                "prepareStatement" -> statement(bigquery, settings, args!![0] as String)
                "close" -> null
                "isClosed" -> false
                else -> unsupported(name)
            }
        }
    }

    private fun statement(bigquery: BigQuery, settings: Map<String, String>, sql: String): PreparedStatement {
        val parameters = sortedMapOf<Int, QueryParameterValue>()
        // The statement's close leaves it usable, and executeQuery still runs afterwards. JDBC has
        // a closed statement throw SQLException on later calls.
        return proxy(PreparedStatement::class.java) { name, args ->
            when (name) {
                "setObject" -> parameters.put(args!![0] as Int, parameter(args[1]))
                "setFetchSize", "close" -> null
                "executeQuery" -> {
                    val config = QueryJobConfiguration.newBuilder(sql).setUseLegacySql(false)
                        .setPositionalParameters(parameters.values.toList())
                    settings["DefaultDataset"]?.let { config.setDefaultDataset(DatasetId.of(settings["ProjectId"], it)) }
                    resultSet(bigquery.query(config.build()))
                }
                else -> unsupported(name)
            }
        }
    }

    private fun parameter(value: Any?): QueryParameterValue =
        when (value) {
            null -> QueryParameterValue.of(null, StandardSQLTypeName.STRING)
            is Long, is Int -> QueryParameterValue.int64((value as Number).toLong())
            is Double -> QueryParameterValue.float64(value)
            is Boolean -> QueryParameterValue.bool(value)
            is BigDecimal -> QueryParameterValue.numeric(value)
            is LocalDate -> QueryParameterValue.date(value.toString())
            is Timestamp -> QueryParameterValue.timestamp(value.time * 1000 + value.nanos / 1000 % 1000)
            else -> QueryParameterValue.string(value.toString())
        }

    private fun resultSet(result: com.google.cloud.bigquery.TableResult): ResultSet {
        val fields = result.schema!!.fields
        val rows = result.iterateAll().iterator()
        var row: List<FieldValue> = listOf()
        var lastNull = false
        return proxy(ResultSet::class.java) { name, args ->
            when (name) {
                "next" -> rows.hasNext().also { if (it) row = rows.next() }
                "wasNull" -> lastNull
                "close" -> null
                "getObject", "getString" -> {
                    val i = args!![0] as Int - 1
                    // Before the first next the row is empty, so this throws
                    // IndexOutOfBoundsException. After next has given false, the last row is still
                    // read. JDBC throws SQLException when the cursor is on no row.
                    val value = row[i]
                    lastNull = value.isNull
                    when {
                        value.isNull -> null
                        name == "getString" -> value.stringValue
                        else -> when (fields[i].type.standardType) {
                            StandardSQLTypeName.INT64 -> value.longValue
                            StandardSQLTypeName.FLOAT64 -> value.doubleValue
                            StandardSQLTypeName.BOOL -> value.booleanValue
                            StandardSQLTypeName.NUMERIC, StandardSQLTypeName.BIGNUMERIC -> value.numericValue
                            // DATE and TIME values come back from getObject as strings here.
                            // JDBC's type mapping gives java.sql.Date and java.sql.Time for them.
                            StandardSQLTypeName.TIMESTAMP -> Timestamp.from(value.timestampInstant)
                            else -> value.stringValue
                        }
                    }
                }
                else -> unsupported(name)
            }
        }
    }

    private fun unsupported(name: String): Nothing = throw SQLFeatureNotSupportedException("$name is not supported by the stand-in driver")

    @Suppress("UNCHECKED_CAST")
    private fun <T> proxy(type: Class<T>, handle: (String, Array<Any?>?) -> Any?): T =
        Proxy.newProxyInstance(type.classLoader, arrayOf(type), InvocationHandler { _, method, args ->
            if (method.declaringClass == Any::class.java) method.invoke(this, *(args ?: arrayOf())) else handle(method.name, args)
        }) as T

    override fun getPropertyInfo(url: String?, info: Properties?): Array<DriverPropertyInfo> = arrayOf()

    override fun getMajorVersion(): Int = 0

    override fun getMinorVersion(): Int = 1

    override fun jdbcCompliant(): Boolean = false

    override fun getParentLogger(): Logger = throw SQLFeatureNotSupportedException()

    companion object {
        const val PREFIX = "jdbc:bigquery://"

        init {
            // DriverManager's service loading only creates the driver: a driver registers itself.
            java.sql.DriverManager.registerDriver(BigQueryStandInDriver())
        }
    }
}
