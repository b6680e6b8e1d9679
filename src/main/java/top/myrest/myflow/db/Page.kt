/*
 * Turns a one-based page number and page size into Nitrite find options that sort first, then skip
 * the records of earlier pages and take one page of records.
 */
package top.myrest.myflow.db

import org.dizitart.no2.FindOptions
import org.dizitart.no2.SortOrder

class Page(val page: Int, val size: Int) {

    /**
     * Pages start at one: page 3 with size 20 skips 40 records, and page 1 skips none.
     */
    val offset = (page - 1) * size

    fun toOption(options: FindOptions): FindOptions {
        return options.thenLimit(offset, size)
    }

    fun toOption(): FindOptions {
        return toOption(FindOptions.sort("id", SortOrder.Ascending))
    }

    fun sortBy(field: String, sortOrder: SortOrder): FindOptions {
        return toOption(FindOptions.sort(field, sortOrder))
    }

    fun sortByDesc(field: String): FindOptions {
        return sortBy(field, SortOrder.Descending)
    }

    fun sortByIdDesc(): FindOptions {
        return sortByDesc("id");
    }

}
