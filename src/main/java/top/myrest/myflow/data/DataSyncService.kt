package top.myrest.myflow.data

import top.myrest.myflow.component.SettingsContent

/**
 * Synchronize configuration files.
 * It can deploy as a plugin.
 *
 * <p>When Application start, all {@link DataSyncService}s listed as enabled
 *  in the runtime properties are started</p>
 *
 * @see DataEncryptor
 */
interface DataSyncService {

    fun start()

    fun stop()

    /**
     * Receives the data to synchronize as one string.
     */
    fun writeData(data: String)

    /**
     * May return null when the service has no settings content.
     */
    fun getSettingsContent(): SettingsContent?
}
