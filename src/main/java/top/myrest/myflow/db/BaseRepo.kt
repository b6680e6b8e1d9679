/*
 * Wraps MyDb calls for one document class, looking documents up by their id field.
 */
package top.myrest.myflow.db

import org.dizitart.no2.FindOptions
import org.dizitart.no2.SortOrder
import org.dizitart.no2.WriteResult
import org.dizitart.no2.objects.ObjectFilter
import org.dizitart.no2.objects.filters.ObjectFilters

/**
 * Repository of one document class over [MyDb].
 */
open class BaseRepo<ID : Comparable<ID>, T : BaseDoc<ID>>(private val clazz: Class<T>) {

    val idAscOption: FindOptions = FindOptions.sort("id", SortOrder.Ascending)

    fun saveDocById(doc: T) = MyDb.saveDocById(doc)

    /**
     * Removes every document whose id equals the given one.
     */
    fun removeById(id: ID): WriteResult = MyDb.getRepo(clazz).remove(ObjectFilters.eq("id", id))

    /**
     * Limits the query to one result and takes it, or null when no document has that id.
     */
    fun getById(id: ID): T? = MyDb.getBy(ObjectFilters.eq("id", id), MyDb.oneResultLimitOption, clazz).firstOrNull()

    fun getBy(filter: ObjectFilter, options: FindOptions): List<T> = MyDb.getBy(filter, options, clazz)
}
