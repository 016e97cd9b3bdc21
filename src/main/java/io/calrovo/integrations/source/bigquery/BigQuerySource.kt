/*
 * The connector's start: hands the command line to the framework's runner.
 */
package io.calrovo.integrations.source.bigquery

import io.calrovo.cdk.CalrovoSourceRunner

fun main(args: Array<String>) = CalrovoSourceRunner.main(args)
