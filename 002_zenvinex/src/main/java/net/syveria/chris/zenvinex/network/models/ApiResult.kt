package net.syveria.chris.zenvinex.network.models

/**
 * Result of an ApiClient call: the decoded body, or an error with the HTTP status (if any) and
 * the kind of failure (null when the server's own message is to be shown).
 */
sealed class ApiResult<out T> {
    data class Success<out T>(val data: T) : ApiResult<T>()
    data class Error(
        val message: String,
        val code: Int? = null,
        val kind: NetworkErrorKind? = null
    ) : ApiResult<Nothing>()
}
