/*
 * Exercises the document store and its Lucene-backed text index. It covers per-class id
 * allocation, save, get, remove, paging, full-text filters, key-value export and import, and the
 * index service on its own. The first two tests start the app through TestApp.provider, so MyDb
 * and KeyValueRepo are open on the dev database. The third builds its own NitriteLuceneService on
 * a freshly wiped directory and closes it at the end.
 */
package top.myrest.myflow

import java.io.File
import kotlin.test.assertEquals
import kotlin.test.assertNull
import org.dizitart.no2.IndexOptions
import org.dizitart.no2.IndexType
import org.dizitart.no2.NitriteId
import org.dizitart.no2.objects.filters.ObjectFilters
import org.junit.jupiter.api.Test
import top.myrest.myflow.db.AutoIncrementDoc
import top.myrest.myflow.db.KeyValueRepo
import top.myrest.myflow.db.MyDb
import top.myrest.myflow.db.NitriteLuceneService
import top.myrest.myflow.db.Page

class DataTest {

    /**
     * A second document class, used to show that inserting it leaves TagDoc's id sequence
     * untouched.
     */
    class NoteDoc(id: Long? = null, var text: String = "") : AutoIncrementDoc(id)

    class TagDoc(id: Long? = null, var tag: String = "") : AutoIncrementDoc(id)

    @Test
    fun `insert draws per-class ids and save get remove page and search work`() {
        TestApp.provider
        /**
         * insertDoc draws the ids, so three inserts in a row must get consecutive values such as
         * 5, 6, 7.
         */
        val docs = (1..3).map { TagDoc(tag = "tag$it").also { doc -> MyDb.insertDoc(doc) } }
        val ids = docs.map { it.id!! }
        assertEquals(listOf(ids[0] + 1, ids[0] + 2), ids.drop(1))
        MyDb.insertDoc(NoteDoc(text = "other class"))
        val next = TagDoc(tag = "next").also { MyDb.insertDoc(it) }
        /**
         * The NoteDoc insert in between took no TagDoc id, so next gets ids[2] + 1.
         */
        assertEquals(ids[2] + 1, next.id)

        next.tag = "saved"
        MyDb.saveDoc(next)
        assertEquals("saved", MyDb.getById<Long, TagDoc>(next.id!!)!!.tag)
        MyDb.removeById<Long, TagDoc>(next.id!!)
        assertNull(MyDb.getById<Long, TagDoc>(next.id!!))

        /**
         * Only the three first TagDocs match the filter, because next was removed. The second page
         * of size two therefore holds just ids[2].
         */
        val page = MyDb.getBy<TagDoc>(ObjectFilters.gte("id", ids[0]), Page(2, 2).toOption())
        assertEquals(listOf(ids[2]), page.map { it.id })

        val repo = MyDb.getRepo(TagDoc::class.java)
        /**
         * The guard is there because the repository stays open for the whole test JVM, so the
         * index may already exist. The query "TAG2" still finds "tag2", so the text filter ignores
         * case.
         */
        if (!repo.hasIndex("tag")) repo.createIndex("tag", IndexOptions.indexOptions(IndexType.Fulltext))
        assertEquals(listOf("tag2"), repo.find(ObjectFilters.text("tag", "TAG2")).map { it.tag })
    }

    @Test
    fun `key values export to a file and import back`() {
        TestApp.provider
        KeyValueRepo.save("data.export", 42)
        assertEquals(42, KeyValueRepo.get("data.export")!!.intValue)
        // Only the key that exists appears in the map, and its value is compared as the string
        // "42".
        assertEquals(mapOf("data.export" to "42"), KeyValueRepo.getAsMap("data.export", "data.none").mapValues { it.value.value })
        val file = File("data-export.json").absoluteFile
        MyDb.exportTo(file)
        // Empties every repository, so the import below starts from an empty store, as the null
        // check confirms.
        TestApp.clearDb()
        assertNull(KeyValueRepo.getString("data.export"))
        MyDb.importFrom(file)
        assertEquals("42", KeyValueRepo.getString("data.export"))
    }

    @Test
    fun `the text index keeps a record's other fields and sees every write`() {
        // The index directory is deleted first, so no entries from an earlier run can be found.
        val service = NitriteLuceneService(File("index-test").absoluteFile.apply { deleteRecursively() }.path)
        val (one, two) = NitriteId.createId(1L) to NitriteId.createId(2L)
        // held so the searcher closed after each search in the background stays open
        synchronized(service) {
            service.updateIndex(one, "name", "Green Apple")
            // A second field indexed under the same id must not drop the name field indexed just
            // before.
            service.updateIndex(one, "kind", "Fresh Fruit")
            assertEquals(setOf(one), service.searchByIndex("name", "green apple"))
            service.updateIndex(two, "name", "Green Pear")
            // The trailing wildcard matches both "Green Apple" and "Green Pear".
            assertEquals(setOf(one, two), service.searchByIndex("name", "green*"))
            // an index built later adds a document of its own under the id
            service.createIndex(one, "colour", "Red")
            service.deleteIndex(one, "name", "green apple")
            // After the name entry is deleted, the kind and colour entries of the same id are
            // still found.
            assertEquals(setOf(one), service.searchByIndex("kind", "fresh fruit"))
            assertEquals(setOf(one), service.searchByIndex("colour", "red"))
            service.deleteIndex(one, "kind", "fresh fruit")
            // Deleting the kind entry leaves nothing to match that text.
            assertEquals(emptySet(), service.searchByIndex("kind", "fresh fruit"))
        }
        // Closed outside the synchronized block, once every search has returned.
        service.close()
    }
}
