/*
 * Maps BigQuery column types to the framework's field types, and writes the standard query API's
 * SELECT statements in BigQuery SQL.
 */
package io.calrovo.integrations.source.bigquery

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.JsonNodeFactory
import com.google.cloud.bigquery.Field
import com.google.cloud.bigquery.StandardSQLTypeName
import io.calrovo.cdk.StreamIdentifier
import io.calrovo.cdk.data.JsonEncoder
import io.calrovo.cdk.discover.FieldType
import io.calrovo.cdk.read.SelectQuery
import io.calrovo.cdk.read.SelectQueryGenerator
import io.calrovo.cdk.read.SelectQuerySpec
import java.math.BigDecimal
import java.sql.Timestamp
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.OffsetDateTime
import java.time.ZoneOffset

/**
 * The encoders and field types below are instance fields, so each instance builds its own.
 */
class BigQuerySourceOperations : SelectQueryGenerator {

    /** The field type of a BigQuery column; a repeated or record column is read as its text. */
    fun toFieldType(field: Field): FieldType<*> {
        // Checked before the type, so a repeated INT64 column is read as STRING, not INTEGER.
        if (field.mode == Field.Mode.REPEATED) return STRING
        return when (field.type.standardType) {
            StandardSQLTypeName.INT64 -> INTEGER
            StandardSQLTypeName.FLOAT64 -> FieldType(schema("number"), NullSafeGetter { (it as Number).toDouble() }, DOUBLE_ENCODER)
            // Made into a BigDecimal instead of a double, so digits that a double can't hold are
            // kept.
            StandardSQLTypeName.NUMERIC, StandardSQLTypeName.BIGNUMERIC ->
                FieldType(schema("number"), TextParsingGetter(::BigDecimal), DECIMAL_ENCODER)
            StandardSQLTypeName.BOOL -> FieldType(schema("boolean"), NullSafeGetter { it as Boolean }, BOOLEAN_ENCODER)
            // Emitted as the value's toString text; for example, a LocalTime of 09:05 prints as
            // "09:05", because toString drops zero seconds.
            StandardSQLTypeName.DATE -> FieldType(schema("string", "date"), TextParsingGetter(LocalDate::parse), TEXT_ENCODER)
            StandardSQLTypeName.DATETIME ->
                FieldType(schema("string", "date-time"), TextParsingGetter(LocalDateTime::parse), TEXT_ENCODER)
            StandardSQLTypeName.TIME -> FieldType(schema("string", "time"), TextParsingGetter(LocalTime::parse), TEXT_ENCODER)
            // The Timestamp's instant is put at the UTC offset, so the emitted text ends in "Z".
            StandardSQLTypeName.TIMESTAMP ->
                FieldType(
                    schema("string", "date-time"),
                    NullSafeGetter { (it as Timestamp).toInstant().atOffset(ZoneOffset.UTC) },
                    JsonEncoder<OffsetDateTime> { JsonNodeFactory.instance.textNode(it.toString()) },
                )
            else -> STRING
        }
    }

    /**
     * Only the columns and the source are used; e.g. columns a and b of stream ds.t give SELECT
     * `a`, `b` FROM `ds`.`t`.
     */
    override fun generate(ast: SelectQuerySpec): SelectQuery =
        SelectQuery(
            "SELECT ${ast.columns.joinToString(", ") { quote(it.id) }} FROM ${quote(ast.from)}",
            ast.columns,
        )

    /** The stream's table as BigQuery SQL names it: `dataset`.`table`. */
    fun quote(stream: StreamIdentifier): String =
        listOfNotNull(stream.namespace, stream.name).joinToString(".") { quote(it) }

    /**
     * Backticks inside a name are escaped with a backslash: a`b becomes `a\`b`.
     */
    private fun quote(name: String): String = "`${name.replace("`", "\\`")}`"

    /**
     * The "format" key is added only when a format is passed.
     */
    private fun schema(type: String, format: String? = null): JsonNode =
        JsonNodeFactory.instance.objectNode().put("type", type).also { node -> format?.let { node.put("format", it) } }

    private val TEXT_ENCODER = JsonEncoder<Any> { JsonNodeFactory.instance.textNode(it.toString()) }
    private val DOUBLE_ENCODER = JsonEncoder<Double> { JsonNodeFactory.instance.numberNode(it) }
    private val DECIMAL_ENCODER = JsonEncoder<BigDecimal> { JsonNodeFactory.instance.numberNode(it) }
    private val BOOLEAN_ENCODER = JsonEncoder<Boolean> { JsonNodeFactory.instance.booleanNode(it) }
    /**
     * Properties are set up in the order they are written, so TEXT_ENCODER must stay above STRING;
     * if it were placed below, STRING would capture a null encoder.
     */
    private val STRING = FieldType(schema("string"), NullSafeGetter { it.toString() }, TEXT_ENCODER)
    /**
     * The only field type that other classes can reach.
     */
    val INTEGER = FieldType(schema("integer"), NullSafeLongGetter, JsonEncoder<Long> { JsonNodeFactory.instance.numberNode(it) })
}
