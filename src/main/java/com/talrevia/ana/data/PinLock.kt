/*
 * Turns a PIN plus a random salt into a PBKDF2-HMAC-SHA256 hash, all as Base64; callers store the
 * salt from newSalt beside the hash so that verify can derive it again.
 */
package com.talrevia.ana.data

import android.util.Base64

import java.security.MessageDigest
import java.security.SecureRandom

import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

/**
 * Parent PIN hashing. PBKDF2 with a random salt keeps the PIN out of plaintext storage.
 */
object PinLock {
    private const val ITERATIONS = 120_000
    private const val KEY_BITS = 256

    fun newSalt(): String = b64(ByteArray(16).also { SecureRandom().nextBytes(it) })

    fun hash(pin: String, saltB64: String): String {
        val spec = PBEKeySpec(pin.toCharArray(), unB64(saltB64), ITERATIONS, KEY_BITS)
        val key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).encoded
        return b64(key)
    }

    /**
     * Rehashes with the stored salt and compares the decoded bytes with a constant-time check, so
     * timing does not reveal how many leading bytes match.
     */
    fun verify(pin: String, saltB64: String, expectedHashB64: String): Boolean =
        MessageDigest.isEqual(unB64(hash(pin, saltB64)), unB64(expectedHashB64))

    private fun b64(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.NO_WRAP)
    private fun unB64(s: String): ByteArray = Base64.decode(s, Base64.NO_WRAP)
}
