package top.myrest.myflow.db

import top.myrest.myflow.enumeration.DataModifyMethod

/**
 * A modification waiting to be synced.
 */
data class SyncData<T>(val method: DataModifyMethod, val data: T)
