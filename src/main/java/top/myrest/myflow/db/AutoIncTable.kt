package top.myrest.myflow.db

/**
 * The last id given out for one document class, keyed by its class name.
 */
class AutoIncTable(id: String, var value: Long) : BaseDoc<String>(id)
