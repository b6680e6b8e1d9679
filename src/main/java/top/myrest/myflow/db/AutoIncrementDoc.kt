package top.myrest.myflow.db

/**
 * A document whose Long id, when unset, is drawn on insert from its class's [AutoIncTable] row.
 */
abstract class AutoIncrementDoc(id: Long? = null) : BaseDoc<Long>(id)
