/*
 * Reacts to HTTP 401 responses. When the rejected request carried an Authorization header, it
 * clears the stored token through the ApiClient's token provider and then calls onUnauthorized if
 * one is set. A 401 on a request without that header changes nothing.
 */
package net.syveria.chris.zenvinex.network

import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.request
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode

class UnauthorizedResponseHandler(
    private val apiClient: ApiClient
) {
    suspend fun handle(response: HttpResponse) {
        if (response.status == HttpStatusCode.Unauthorized) {
            val hasAuthHeader = response.request.headers.contains(HttpHeaders.Authorization)
            if (hasAuthHeader) {
                apiClient.tokenProvider.clearToken()
                apiClient.onUnauthorized?.invoke()
            }
        }
    }
}
