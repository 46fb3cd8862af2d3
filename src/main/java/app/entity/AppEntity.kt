package app.entity

/**
 * An app entry the host opens a view for (SuperappHostBridge.createAppView).
 */
class AppEntity
