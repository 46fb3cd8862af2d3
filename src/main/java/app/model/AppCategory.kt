package app.model

/**
 * The intents a community may message the user for, as the host's intents dialog lists them
 * (SuperappHostBridge.loadGroups).
 */
typealias AppCategory = GroupIntent
