package top.myrest.myflow.db

import org.dizitart.no2.objects.InheritIndices

/**
 * A document whose Long id, when unset, is drawn on insert from its class's [AutoIncTable] row.
 */
@InheritIndices
abstract class AutoIncrementDoc(id: Long? = null) : BaseDoc<Long>(id)
