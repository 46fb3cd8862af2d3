package app.mapper

/**
 * The common mapper that CandidateMappers holds beside the image mapper.
 */
class ApiEndpoints
