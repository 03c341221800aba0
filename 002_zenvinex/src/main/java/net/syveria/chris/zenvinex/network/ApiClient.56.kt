/*
 * Builds the settings for a Ktor HTTP client. configureClient installs content negotiation,
 * timeouts, a response validator and default request values, each filled in by a helper that
 * writes into the plugin's config object. The validator turns every status of 400 or above into an
 * ApiException, so callers see errors as thrown exceptions rather than as responses.
 */
package net.syveria.chris.zenvinex.network

import io.ktor.client.HttpClientConfig
import io.ktor.client.plugins.DefaultRequest
import io.ktor.client.plugins.HttpCallValidatorConfig
import io.ktor.client.plugins.HttpResponseValidator
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.HttpTimeoutConfig
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.header
import io.ktor.http.ContentType
import io.ktor.http.contentType
import net.syveria.chris.zenvinex.getPlatform

class ApiClient {
    // Setup of the Ktor HTTP client: content negotiation, timeouts, response validation
    // and default request settings.
    private fun configureClient(config: HttpClientConfig<*>) {
        config.install(ContentNegotiation) { configureContentNegotiation(this@ApiClient, this) }
        config.install(HttpTimeout) { configureTimeouts(this) }
        config.HttpResponseValidator { configureResponseValidator(this@ApiClient, this) }
        config.defaultRequest { configureDefaultRequest(this) }
    }

    private fun configureTimeouts(config: HttpTimeoutConfig) {
        // A connection must open within 15 seconds; a whole call may take up to 30 seconds, and a
        // socket may sit idle for up to 30 seconds.
        config.connectTimeoutMillis = 15000L
        config.requestTimeoutMillis = 30000L
        config.socketTimeoutMillis = 30000L
    }

    private fun configureResponseValidator(apiClient: ApiClient, config: HttpCallValidatorConfig) {
        // Runs on each response; statuses below 400 pass untouched. Example: 418 matches no branch
        // and falls to else, giving "API error: " plus the reason phrase.
        config.validateResponse { response ->
            if (response.status.value >= 400) {
                when (response.status.value) {
                    401 -> throw ApiException(
                        statusCode = 401,
                        message = "Unauthorized: Invalid or missing API key",
                    )
                    404 -> throw ApiException(
                        statusCode = 404,
                        message = "Not found",
                    )
                    429 -> throw ApiException(
                        statusCode = 429,
                        message = "Rate limit exceeded. Try again later.",
                    )
                    // Only this branch passes a retryAfter value, 5000.
                    503 -> throw ApiException(
                        statusCode = 503,
                        message = "API temporarily unavailable",
                        retryAfter = 5000,
                    )
                    else -> throw ApiException(
                        statusCode = response.status.value,
                        message = "API error: ${response.status.description}",
                    )
                }
            }
        }
    }

    private fun configureDefaultRequest(builder: DefaultRequest.DefaultRequestBuilder) {
        // Relative request URLs resolve against this base, and every request carries a JSON
        // content type and an X-Platform header holding the platform name.
        builder.url(ApiConfig.BASE_URL)
        builder.contentType(ContentType.Application.Json)
        builder.header("X-Platform", getPlatform().name)
    }

    companion object
}
