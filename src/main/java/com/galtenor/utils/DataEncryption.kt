/*
 * Every instance reads the same preferences file. The key is loaded or generated only on the first
 * encrypt or decrypt. Both public methods map over the document's values and pass on anything they
 * do not handle unchanged, so a round trip returns the same map with the personal fields restored.
 */
package com.galtenor.utils

import android.content.Context
import android.util.Base64
import android.util.Log
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Encrypts the personal fields of a user document before it is stored and decrypts them after it
 * is read. Each value is AES-GCM encrypted under one key kept for the app in SharedPreferences and
 * stored as a prefixed Base64 string. Values without the prefix (never encrypted) are read back
 * as they are, and every other field, including the flags UserDataMigration reads raw
 * (hasCompletedOnboarding, hasSetupSISRates), is stored plain.
 */
class DataEncryption(context: Context) {

    private val prefs = context.applicationContext
        .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    private val key: SecretKey by lazy { loadOrCreateKey() }

    /** Returns a copy of the map with the personal String fields encrypted. */
    fun encryptUserData(data: Map<String, Any>): Map<String, Any> {
        // Skips non-String values, empty values and values that already carry the prefix, so
        // encrypting a map twice does not wrap any value twice.
        return data.mapValues { (field, value) ->
            if (field in ENCRYPTED_FIELDS && value is String && value.isNotEmpty() && !value.startsWith(PREFIX)) {
                encrypt(value)
            } else {
                value
            }
        }
    }

    /**
     * Returns a copy of the map with encrypted values decrypted, or null when any of them cannot
     * be decrypted (for example after the app's key was lost).
     */
    fun decryptUserData(data: Map<String, Any>): Map<String, Any>? {
        return try {
            // Any String with the prefix is decrypted, whatever its field. A single failure
            // discards the whole map instead of returning it half decrypted.
            data.mapValues { (_, value) ->
                if (value is String && value.startsWith(PREFIX)) decrypt(value) else value
            }
        } catch (e: Exception) {
            Log.e(TAG, "Could not decrypt user data", e)
            null
        }
    }

    private fun encrypt(plain: String): String {
        // A fresh random 12-byte IV is made for every value, so equal names or emails are not
        // stored as equal strings.
        val iv = ByteArray(IV_LENGTH).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(TAG_LENGTH_BITS, iv))
        val encrypted = cipher.doFinal(plain.toByteArray(Charsets.UTF_8))
        // The stored bytes are the IV followed by the ciphertext and its 16-byte tag. For example,
        // a 5-byte name gives 12 + 5 + 16 = 33 bytes, which is 44 Base64 characters after the
        // prefix.
        return PREFIX + Base64.encodeToString(iv + encrypted, Base64.NO_WRAP)
    }

    private fun decrypt(stored: String): String {
        val bytes = Base64.decode(stored.removePrefix(PREFIX), Base64.NO_WRAP)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        // The IV is read from the first 12 bytes and the rest is decrypted. A changed value or a
        // different key fails the tag check and throws, which decryptUserData catches.
        cipher.init(
            Cipher.DECRYPT_MODE,
            key,
            GCMParameterSpec(TAG_LENGTH_BITS, bytes, 0, IV_LENGTH)
        )
        val plain = cipher.doFinal(bytes, IV_LENGTH, bytes.size - IV_LENGTH)
        return String(plain, Charsets.UTF_8)
    }

    /**
     * All instances share this lock, so two callers cannot both find no key and store different
     * ones. commit() writes synchronously, so the key is saved before it is first used.
     */
    private fun loadOrCreateKey(): SecretKey = synchronized(KEY_LOCK) {
        prefs.getString(KEY_PREF, null)?.let { encoded ->
            return SecretKeySpec(Base64.decode(encoded, Base64.NO_WRAP), "AES")
        }
        val newKey = KeyGenerator.getInstance("AES").apply { init(256) }.generateKey()
        prefs.edit().putString(KEY_PREF, Base64.encodeToString(newKey.encoded, Base64.NO_WRAP)).commit()
        newKey
    }

    companion object {
        private const val TAG = "DataEncryption"
        private const val PREFS_NAME = "galtenor_encryption"
        private const val KEY_PREF = "user_data_key"
        private const val TRANSFORMATION = "AES/GCM/NoPadding"
        private const val IV_LENGTH = 12
        private const val TAG_LENGTH_BITS = 128
        private const val PREFIX = "enc:v1:"
        private val KEY_LOCK = Any()

        /** The user document's personal fields. */
        private val ENCRYPTED_FIELDS = setOf("name", "email", "mobile", "dateOfBirth")
    }
}
