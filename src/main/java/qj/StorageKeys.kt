/*
 * Lists the migrated keys as an exact-match set, which holds just one key.
 */
package qj

/**
 * The keys the kit keeps in its key-value storage (AccountManager.preferences.keyValueStorage);
 * their values move from the plain preferences into the encrypted storage once.
 */
object StorageKeys {
    val keys: Set<String> = setOf("__VkConnect_AdsAcceptance__")
}
