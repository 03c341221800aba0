/*
 * Lists network failure kinds: connection, reconnection, parsing and HTTP-status failures, with
 * UNKNOWN for anything else.
 */
package net.syveria.chris.zenvinex.network.models

enum class NetworkErrorKind {
    CONNECTION_FAILED,
    CONNECTION_LOST,
    PARSING_FAILED,
    HTTP_STATUS,
    RECONNECT_FAILED,
    UNKNOWN
}
