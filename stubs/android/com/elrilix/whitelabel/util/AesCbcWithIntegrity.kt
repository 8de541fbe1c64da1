// Stand-in for the unserved library class AesCbcWithIntegrity (com.scottyab:aescbc / tozny java-aes-crypto): real AES-128-CBC with HMAC-SHA256 from javax.crypto, only the members this app calls.
package com.elrilix.whitelabel.util

import android.util.Base64
import java.security.GeneralSecurityException
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.Mac
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object AesCbcWithIntegrity {
    private const val CIPHER_TRANSFORMATION = "AES/CBC/PKCS5Padding"
    private const val CIPHER = "AES"
    private const val AES_KEY_LENGTH_BITS = 128
    private const val IV_LENGTH_BYTES = 16
    private const val HMAC_KEY_LENGTH_BITS = 256
    private const val HMAC_ALGORITHM = "HmacSHA256"
    private const val BASE64_FLAGS = Base64.NO_WRAP

    private val random = SecureRandom()

    /** A confidentiality (AES) key and an integrity (HMAC) key; toString() is "base64(aes):base64(hmac)". */
    class SecretKeys(val confidentialityKey: SecretKey, val integrityKey: SecretKey) {
        override fun toString(): String =
            Base64.encodeToString(confidentialityKey.encoded, BASE64_FLAGS) + ":" +
                Base64.encodeToString(integrityKey.encoded, BASE64_FLAGS)
    }

    /** IV, ciphertext and MAC; toString() is "base64(iv):base64(mac):base64(ciphertext)". */
    class CipherTextIvMac(val cipherText: ByteArray, val iv: ByteArray, val mac: ByteArray) {
        constructor(base64IvAndCiphertext: String) : this(parts(base64IvAndCiphertext, 2), parts(base64IvAndCiphertext, 0), parts(base64IvAndCiphertext, 1))

        override fun toString(): String =
            Base64.encodeToString(iv, BASE64_FLAGS) + ":" +
                Base64.encodeToString(mac, BASE64_FLAGS) + ":" +
                Base64.encodeToString(cipherText, BASE64_FLAGS)

        private companion object {
            fun parts(text: String, index: Int): ByteArray {
                // The same split difference applies here: "iv:mac:" counts as three fields, so
                // parsing succeeds with an empty ciphertext, where the library throws
                // IllegalArgumentException.
                val civArray = text.split(":")
                require(civArray.size == 3) { "Cannot parse iv:mac:ciphertext" }
                return Base64.decode(civArray[index], BASE64_FLAGS)
            }
        }
    }

    @JvmStatic
    @Throws(GeneralSecurityException::class)
    fun generateKey(): SecretKeys {
        val keyGen = KeyGenerator.getInstance(CIPHER)
        keyGen.init(AES_KEY_LENGTH_BITS, random)
        val confidentialityKey = keyGen.generateKey()
        val integrityKeyBytes = ByteArray(HMAC_KEY_LENGTH_BITS / 8).also { random.nextBytes(it) }
        return SecretKeys(confidentialityKey, SecretKeySpec(integrityKeyBytes, HMAC_ALGORITHM))
    }

    @JvmStatic
    fun keyString(keys: SecretKeys): String = keys.toString()

    @JvmStatic
    @Throws(java.security.InvalidKeyException::class)
    fun keys(keysStr: String): SecretKeys {
        // Kotlin's split keeps trailing empty fields, unlike the Java String.split the library
        // uses, which drops them: "abc:" gives two fields here and fails the key-length check with
        // InvalidKeyException, where the library throws IllegalArgumentException for too few
        // parts.
        val keysArr = keysStr.split(":")
        if (keysArr.size != 2) throw IllegalArgumentException("Cannot parse aesKey:hmacKey")
        val confidentialityKey = Base64.decode(keysArr[0], BASE64_FLAGS)
        if (confidentialityKey.size != AES_KEY_LENGTH_BITS / 8) throw java.security.InvalidKeyException("Base64 decoded key is not $AES_KEY_LENGTH_BITS bits")
        val integrityKey = Base64.decode(keysArr[1], BASE64_FLAGS)
        if (integrityKey.size != HMAC_KEY_LENGTH_BITS / 8) throw java.security.InvalidKeyException("Base64 decoded key is not $HMAC_KEY_LENGTH_BITS bits")
        return SecretKeys(SecretKeySpec(confidentialityKey, 0, confidentialityKey.size, CIPHER),
            SecretKeySpec(integrityKey, HMAC_ALGORITHM))
    }

    @JvmStatic
    @Throws(GeneralSecurityException::class)
    fun encrypt(plaintext: String, secretKeys: SecretKeys): CipherTextIvMac {
        val iv = ByteArray(IV_LENGTH_BYTES).also { random.nextBytes(it) }
        val aesCipherForEncryption = Cipher.getInstance(CIPHER_TRANSFORMATION)
        aesCipherForEncryption.init(Cipher.ENCRYPT_MODE, secretKeys.confidentialityKey, IvParameterSpec(iv))
        val byteCipherText = aesCipherForEncryption.doFinal(plaintext.toByteArray(Charsets.UTF_8))
        val mac = generateMac(iv + byteCipherText, secretKeys.integrityKey)
        return CipherTextIvMac(byteCipherText, iv, mac)
    }

    @JvmStatic
    @Throws(GeneralSecurityException::class)
    fun decryptString(civ: CipherTextIvMac, secretKeys: SecretKeys): String {
        val computedMac = generateMac(civ.iv + civ.cipherText, secretKeys.integrityKey)
        if (!MessageDigest.isEqual(computedMac, civ.mac)) throw GeneralSecurityException("MAC stored in civ does not match computed MAC.")
        val aesCipherForDecryption = Cipher.getInstance(CIPHER_TRANSFORMATION)
        aesCipherForDecryption.init(Cipher.DECRYPT_MODE, secretKeys.confidentialityKey, IvParameterSpec(civ.iv))
        return String(aesCipherForDecryption.doFinal(civ.cipherText), Charsets.UTF_8)
    }

    private fun generateMac(byteCipherText: ByteArray, integrityKey: SecretKey): ByteArray {
        val sha256Hmac = Mac.getInstance(HMAC_ALGORITHM)
        sha256Hmac.init(integrityKey)
        return sha256Hmac.doFinal(byteCipherText)
    }
}
