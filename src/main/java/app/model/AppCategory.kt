package app.model

/**
 * A category of mini-apps that the host's catalog shows.
 */
class AppCategory
