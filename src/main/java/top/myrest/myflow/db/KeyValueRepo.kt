/*
 * Singleton repository for KeyValueDoc: values are stored as text on save, and keys can be fetched
 * singly or in batches through one 'in' filter on id.
 */
package top.myrest.myflow.db

import org.dizitart.no2.objects.filters.ObjectFilters

object KeyValueRepo: BaseRepo<String, KeyValueDoc>(KeyValueDoc::class.java) {

    fun save(key: String, value: Any) {
        // Any value is stored as its toString() text, so reading it back with objectValue only
        // works if that text is JSON.
        saveDocById(KeyValueDoc(key, value.toString()))
    }

    fun remove(key: String) = removeById(key)

    fun get(key: String) = getById(key)

    fun getString(key: String) = getById(key)?.value

    /**
     * 通过keys批量获取对应的KeyValueDoc，返回一个key与value对应的的Map(null值不会放到Map中)
     */
    fun getAsMap(keys: List<String>) = getAsMap(*keys.toTypedArray())

    /**
     * 通过keys批量获取对应的KeyValueDoc，返回一个key与value对应的的Map(null值不会放到Map中)
     */
    fun getAsMap(vararg keys: String) = getAsList(*keys).associateBy { it.id!! }

    /**
     * 通过keys批量获取对应的KeyValueDoc
     * @param keys keys
     */
    fun getAsList(keys: List<String>): List<KeyValueDoc> {
        return getAsList(*keys.toTypedArray())
    }

    /**
     * 通过keys批量获取对应的KeyValueDoc，按id升序返回
     * @param keys keys
     */
    fun getAsList(vararg keys: String): List<KeyValueDoc> {
        // Keys with no stored row produce no result, so the list can be shorter than keys.
        val filter = ObjectFilters.`in`("id", *keys)
        return getBy(filter, idAscOption)
    }
}
