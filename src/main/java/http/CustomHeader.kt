/*
 * Holds one header key and value pair, with data-class value equality.
 */
package http

data class CustomHeader(val key: String, val value: String)
