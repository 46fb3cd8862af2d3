package database

/**
 * The page of cities under the name the mappers use.
 */
typealias GetCitiesResponse = DatabaseGetCitiesResponse
