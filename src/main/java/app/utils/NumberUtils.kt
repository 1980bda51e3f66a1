/*
 * Parses trimmed text as an Int. Null, blank, non-numeric or overflowing text gives 0.
 */
package app.utils

fun parseNum(text: String?): Int = text?.trim()?.toIntOrNull() ?: 0
