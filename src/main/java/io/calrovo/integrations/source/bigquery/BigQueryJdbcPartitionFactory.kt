/*
 * The connector's JDBC partition factory: the framework's default, one partition a stream, with
 * the connector's shared state.
 */
package io.calrovo.integrations.source.bigquery

import io.calrovo.cdk.output.CatalogValidationFailureHandler
import io.calrovo.cdk.read.DefaultJdbcPartition
import io.calrovo.cdk.read.DefaultJdbcPartitionFactory
import io.calrovo.cdk.read.DefaultJdbcSharedState
import io.calrovo.cdk.read.DefaultJdbcStreamState
import io.calrovo.cdk.read.JdbcPartitionFactory
import io.calrovo.cdk.read.SelectQueryGenerator

class BigQueryJdbcPartitionFactory(
    default: DefaultJdbcPartitionFactory,
    override val sharedState: DefaultJdbcSharedState,
    val handler: CatalogValidationFailureHandler,
    val selectQueryGenerator: SelectQueryGenerator,
) : JdbcPartitionFactory<DefaultJdbcSharedState, DefaultJdbcStreamState, DefaultJdbcPartition> by default
