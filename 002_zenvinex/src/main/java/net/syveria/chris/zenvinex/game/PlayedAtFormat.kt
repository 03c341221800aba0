package net.syveria.chris.zenvinex.game

import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.number

// Formatage manuel des dates, basé uniquement sur kotlinx-datetime.

private fun Int.deuxChiffres(): String = toString().padStart(2, '0')

/**
 * Format d'horodatage "YYYY-MM-DD HH:MM" (à la minute près, 24h, sans offset).
 */
fun formatDateLocale(dateTime: LocalDateTime): String =
    "${dateTime.year}-${dateTime.month.number.deuxChiffres()}-${dateTime.day.deuxChiffres()} ${dateTime.hour.deuxChiffres()}:${dateTime.minute.deuxChiffres()}"

/**
 * Format ISO : "YYYY-MM-DDTHH:MM:SS".
 */
fun formatDateIso(dateTime: LocalDateTime): String =
    "${dateTime.year}-${dateTime.month.number.deuxChiffres()}-${dateTime.day.deuxChiffres()}T${dateTime.hour.deuxChiffres()}:${dateTime.minute.deuxChiffres()}:${dateTime.second.deuxChiffres()}"
