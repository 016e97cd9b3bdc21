/*
 * Module-internal logger used by the Arrow record decoder, named from this top-level file.
 */
package io.calrovo.integrations.source.bigquery.readapi

import io.github.oshai.kotlinlogging.KotlinLogging

internal val log = KotlinLogging.logger {}
