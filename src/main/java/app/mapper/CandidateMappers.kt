/*
 * Bundles an ApiEndpoints instance and an ImageMapper supplied at construction.
 */
package app.mapper

class CandidateMappers(
    private val commonMapper: ApiEndpoints,
    private val imageMapper: ImageMapper
)
