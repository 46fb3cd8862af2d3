package app.mapper

/**
 * The mapper of the common API types; the mappers hold it beside the image mapper.
 */
class ApiEndpoints
