/*
 * The user's JSON configuration, as `--spec` describes it and `--check`, `--discover` and `--read`
 * take it.
 */
package io.calrovo.integrations.source.bigquery

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonPropertyDescription

/**
 * Every property is nullable, so a key left out stays null and the configuration factory alone
 * chooses defaults and errors.
 */
class BigQuerySourceConfigurationSpecification {
    /**
     * Marked as required here, but the factory still rejects a null or blank value itself.
     */
    @field:JsonProperty("project_id", required = true)
    @field:JsonPropertyDescription("The ID of the Google Cloud project that holds the data.")
    var projectId: String? = null

    /**
     * A blank value counts as absent, so every dataset is read.
     */
    @field:JsonProperty("dataset_id")
    @field:JsonPropertyDescription("The dataset to read; when it is left out, every dataset of the project is read.")
    var datasetId: String? = null

    @field:JsonProperty("credentials_json")
    @field:JsonPropertyDescription("The JSON key of a service account that may read the data and run query jobs.")
    var credentialsJson: String? = null

    /**
     * A blank value also falls back to project_id.
     */
    @field:JsonProperty("job_project_id")
    @field:JsonPropertyDescription("The project in which query jobs and read sessions run; the project_id when left out.")
    var jobProjectId: String? = null

    /**
     * Nullable so that leaving the key out can be told apart from false; the factory turns null
     * into true.
     */
    @field:JsonProperty("use_storage_read_api")
    @field:JsonPropertyDescription("Read base tables through the Storage Read API (true when left out).")
    var useStorageReadApi: Boolean? = null

    /**
     * The factory refuses this in a cloud deployment, and the specification extender removes it
     * there.
     */
    @field:JsonProperty("emulator_host")
    @field:JsonPropertyDescription("The URL of a BigQuery emulator, such as http://127.0.0.1:9050, to use instead of Google's service; no credentials are used.")
    var emulatorHost: String? = null
}
