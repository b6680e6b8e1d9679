/*
 * Contract for reversible string transforms used by data sync: decrypt should undo encrypt.
 */
package top.myrest.myflow.data

import top.myrest.myflow.component.SettingsContent

/**
 * Encrypt/decrypt data.
 *
 * @see DataSyncService
 */
interface DataEncryptor {

    fun getAlgorithmName(): String

    fun encrypt(content: String): String

    fun decrypt(content: String): String

    /**
     * Defaulting to null lets implementations without settings skip overriding this.
     */
    fun getSettingsContent(): SettingsContent? {
        return null
    }
}
