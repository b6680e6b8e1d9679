package top.myrest.myflow.db

import org.dizitart.no2.objects.InheritIndices

/**
 * The last id given out for one document class, keyed by its class name.
 */
@InheritIndices
class AutoIncTable(id: String, var value: Long) : BaseDoc<String>(id)
