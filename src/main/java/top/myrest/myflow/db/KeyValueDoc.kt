/*
 * Holds one setting as a string under its id; the getters parse that string on every read, into
 * numbers or, through Jackson, into objects or lists.
 */
package top.myrest.myflow.db

import com.fasterxml.jackson.annotation.JsonIgnore
import org.dizitart.no2.objects.InheritIndices
import top.myrest.myflow.util.Jackson

@InheritIndices
class KeyValueDoc(
    id: String,
    var value: String,
): BaseDoc<String>(id){

    /**
     * Kept out of JSON output; each numeric getter throws if value is not a valid number.
     */
    @get:JsonIgnore
    val intValue: Int get() = value.toInt()
    @get:JsonIgnore
    val longValue: Long get() = value.toLong()
    @get:JsonIgnore
    val doubleValue: Double get() = value.toDouble()
    inline fun <reified T> objectValue(): T = with(Jackson) { value.readByJson<T>() }
    inline fun <reified T> arrayValue(): List<T> = with(Jackson) { value.readByJsonArray<T>() }
}
