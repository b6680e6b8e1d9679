/*
 * Identity DataEncryptor: encrypt and decrypt both return their input unchanged, so stored data
 * stays readable as is.
 */
package top.myrest.myflow.data

/**
 * {@link DataEncryptor} implement. No encryption.
 *
 * @see DataEncryptor
 */
class PlainDataEncryptor: DataEncryptor {
    override fun getAlgorithmName(): String {
        return "plain data"
    }

    override fun encrypt(content: String): String {
        return content
    }

    override fun decrypt(content: String): String {
        return content
    }

}
