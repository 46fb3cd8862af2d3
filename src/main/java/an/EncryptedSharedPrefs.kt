/*
 * Strings written through edit() are encrypted with one AES key per file name, and getString
 * decrypts them. The key is loaded or generated while the object is built, before any read or
 * write.
 */
package an

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Private preferences file [name] whose string values are stored AES-GCM encrypted. The AES key is
 * made on first use and kept in a second private file of the app.
 */
class EncryptedSharedPrefs(context: Context, name: String) {

    private val prefs: SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    private val key: SecretKey = context.getSharedPreferences("$name.key", Context.MODE_PRIVATE).let { keyPrefs ->
        val stored = keyPrefs.getString(KEY, null)
        if (stored != null) {
            SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES")
        } else {
            KeyGenerator.getInstance("AES").apply { init(256) }.generateKey().also {
                // commit is synchronous, so the key is on disk before any value encrypted with it
                // can be written.
                keyPrefs.edit().putString(KEY, Base64.encodeToString(it.encoded, Base64.NO_WRAP)).commit()
            }
        }
    }

    /**
     * A missing entry returns defValue. An entry that was not written by this class's editor fails
     * to decrypt and throws instead of returning defValue.
     */
    fun getString(key: String, defValue: String?): String? = prefs.getString(key, null)?.let(::decrypt) ?: defValue

    fun edit(): SharedPreferences.Editor = Editor(prefs.edit())

    fun clear() {
        prefs.edit().clear().apply()
    }

    private fun encrypt(value: String): String {
        // A fresh random 12-byte IV is made for every value, because GCM must never reuse an IV
        // under the same key.
        val iv = ByteArray(IV_SIZE).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance(TRANSFORMATION).apply { init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(128, iv)) }
        // The stored layout is the IV followed by the ciphertext and its 16-byte tag. For example,
        // "hello" becomes 12+5+16 = 33 bytes, which is 44 Base64 characters.
        return Base64.encodeToString(iv + cipher.doFinal(value.toByteArray()), Base64.NO_WRAP)
    }

    private fun decrypt(value: String): String {
        val bytes = Base64.decode(value, Base64.NO_WRAP)
        val cipher = Cipher.getInstance(TRANSFORMATION)
            .apply { init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(128, bytes, 0, IV_SIZE)) }
        return String(cipher.doFinal(bytes, IV_SIZE, bytes.size - IV_SIZE))
    }

    /** Encrypts the strings it puts; everything else goes to the file's own editor. */
    private inner class Editor(private val editor: SharedPreferences.Editor) : SharedPreferences.Editor by editor {
        override fun putString(key: String, value: String?): SharedPreferences.Editor {
            // A null value passes through unencrypted.
            editor.putString(key, value?.let(::encrypt))
            return this
        }
    }

    private companion object {
        const val KEY = "key"
        const val IV_SIZE = 12
        const val TRANSFORMATION = "AES/GCM/NoPadding"
    }
}
