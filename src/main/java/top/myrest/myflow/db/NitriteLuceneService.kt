package top.myrest.myflow.db

import cn.hutool.core.io.FileUtil
import org.apache.lucene.analysis.standard.StandardAnalyzer
import org.apache.lucene.document.Document
import org.apache.lucene.document.Field
import org.apache.lucene.document.StringField
import org.apache.lucene.index.DirectoryReader
import org.apache.lucene.index.IndexWriter
import org.apache.lucene.index.IndexWriterConfig
import org.apache.lucene.index.Term
import org.apache.lucene.search.IndexSearcher
import org.apache.lucene.search.TermQuery
import org.apache.lucene.search.WildcardQuery
import org.apache.lucene.store.FSDirectory
import org.dizitart.no2.NitriteId
import org.dizitart.no2.fulltext.TextIndexingService
import org.slf4j.LoggerFactory
import top.myrest.myflow.util.AsyncTasks
import java.nio.file.Paths

class NitriteLuceneService(dir: String) : TextIndexingService {

    private val log = LoggerFactory.getLogger(NitriteLuceneService::class.java)

    private val path = Paths.get(dir, ".dbindexes")
    private val idName = "id"
    private val maxSearch = 0x7fff
    private var indexWriter: IndexWriter? = null
    private var indexReader: DirectoryReader? = null
    private var indexSearcher: IndexSearcher? = null

    @Synchronized
    override fun createIndex(id: NitriteId, field: String, text: String) {
        val doc = Document()
        doc.add(StringField(idName, asStr(id), Field.Store.YES))
        // Text is lowercased here and search strings are lowercased too, so matching is
        // case-insensitive over the whole value as a single untokenized term. It is stored so a
        // later update of another field can carry it over.
        val indexText = text.lowercase()
        doc.add(StringField(field, indexText, Field.Store.YES))
        getIndexWriter().also {
            if (it.isOpen) {
                it.addDocument(doc)
            } else {
                log.error("db index writer is already closed")
            }
        }
    }

    @Synchronized
    override fun updateIndex(id: NitriteId, field: String, text: String) {
        val idStr = asStr(id)
        val term = Term(idName, idStr)
        val doc = getOtherFieldsDocument(idStr, field)
        val indexText = text.lowercase()
        // Each update adds this field to the existing fields and then replaces the whole
        // document under the id term.
        doc.add(StringField(field, indexText, Field.Store.YES))
        getIndexWriter().also {
            if (it.isOpen) {
                it.updateDocument(term, doc)
            } else {
                log.error("db index writer is already closed")
            }
        }
    }

    @Synchronized
    override fun deleteIndex(id: NitriteId, field: String, text: String) {
        val idStr = asStr(id)
        val term = Term(idName, idStr)
        // Only this field goes: the id's other fields, where it has any beside the id, are written
        // back, so they still match.
        val rest = getOtherFieldsDocument(idStr, field)
        getIndexWriter().also {
            if (it.isOpen) {
                it.deleteDocuments(term)
                if (rest.fields.size > 1) it.addDocument(rest)
            } else {
                log.error("db index writer is already closed")
            }
        }
    }

    @Synchronized
    override fun deleteIndexesByField(field: String) {
        // The "*" pattern matches every document that has any term in this field.
        val query = WildcardQuery(Term(field, "*"))
        getIndexWriter().also {
            if (it.isOpen) {
                it.deleteDocuments(query)
            } else {
                log.error("db index writer is already closed")
            }
        }
    }

    @Synchronized
    override fun searchByIndex(field: String, searchString: String): Set<NitriteId> {
        val searcher = getIndexSearcher()
        searcher ?: return emptySet()
        val wildcard = WildcardQuery(Term(field, searchString.lowercase()))
        val topDocs = searcher.search(wildcard, maxSearch)
        val fields = searcher.storedFields()
        // Each hit's stored id string is parsed back to a Long, and results are capped at
        // maxSearch (32767) hits.
        return (topDocs?.scoreDocs
            ?.map { NitriteId.createId(fields.document(it.doc).get(idName).toLong()) }
            ?.toSet() ?: emptySet()).also { AsyncTasks.execute {
            closeSearcher()
        } }
    }

    @Synchronized
    override fun drop() {
        closeSearcher()
        closeWriter()
        FileUtil.del(path)
    }

    @Synchronized
    override fun clear() {
        getIndexWriter().also {
            if (it.isOpen) {
                it.deleteAll()
            } else {
                log.error("db index writer is already closed")
            }
        }
    }

    @Synchronized
    override fun commit() {
        getIndexWriter().also {
            if (it.isOpen) {
                it.commit()
            } else {
                log.error("db index writer is already closed")
            }
        }
    }

    @Synchronized
    override fun close() {
        closeSearcher()
        closeWriter()
    }

    @Synchronized
    private fun closeWriter() {
        // Commit runs before close so buffered documents are persisted.
        commit()
        indexWriter?.close()
        indexWriter?.directory?.close()
        indexWriter = null
    }

    @Synchronized
    private fun closeSearcher() {
        indexReader?.close()
        // The reader's directory is closed as well, because each open creates its own FSDirectory.
        indexReader?.directory()?.close()
        indexReader = null
        indexSearcher = null
    }

    private fun asStr(nitriteId: NitriteId): String {
        // A null id value maps to the empty string.
        return nitriteId.idValue?.toString() ?: ""
    }

    /**
     * A new document with the id and the id's fields other than the given one. Stored fields come
     * back as stored values, not as the untokenized terms written, so they are written anew as such.
     */
    private fun getOtherFieldsDocument(id: String, field: String): Document = Document().apply {
        add(StringField(idName, id, Field.Store.YES))
        getDocument(id)?.filter { it.name() != idName && it.name() != field }
            ?.forEach { add(StringField(it.name(), it.stringValue(), Field.Store.YES)) }
    }

    private fun getDocument(id: String): Document? {
        val searcher = getIndexSearcher() ?: return null
        val term = Term(idName, id)
        val termQuery = TermQuery(term)
        val search = searcher.search(termQuery, maxSearch)
        // The stored fields of every hit are joined, since an index built over existing records
        // adds a document of its own under the same id.
        val docs = search?.scoreDocs?.map { searcher.storedFields().document(it.doc) }.orEmpty()
        // The searcher is closed asynchronously after each lookup; the returned Document holds
        // only stored values, not the fields as first written.
        return docs.takeIf { it.isNotEmpty() }?.let { Document().apply { docs.forEach { d -> d.forEach { f -> add(f) } } } }.also { AsyncTasks.execute {
            closeSearcher()
        } }
    }

    @Synchronized
    private fun getIndexWriter(): IndexWriter {
        if (indexWriter == null) {
            val indexDir = FSDirectory.open(path)
            val config = IndexWriterConfig(StandardAnalyzer())
                .setOpenMode(IndexWriterConfig.OpenMode.CREATE_OR_APPEND)
            indexWriter = IndexWriter(indexDir, config)
        }
        return indexWriter!!
    }

    @Synchronized
    private fun getIndexSearcher(): IndexSearcher? {
        // With no index directory on disk there is nothing to search, so this returns null before
        // the writer is closed.
        path.normalize().also {
            if (!FileUtil.exist(it.toAbsolutePath().toString())) {
                return null
            }
        }
        // Opening a reader first closes the writer, which commits pending changes, and drops a
        // searcher opened before them, so the reader sees them; the next write reopens a fresh writer.
        closeWriter()
        closeSearcher()
        if (indexSearcher == null) {
            try {
                indexSearcher = IndexSearcher(getIndexReader())
            } catch (e: Exception) {
                log.warn("get nitrite index searcher error", e)
            }
        }
        return indexSearcher
    }

    @Synchronized
    private fun getIndexReader(): DirectoryReader {
        if (indexReader == null) {
            indexReader = DirectoryReader.open(FSDirectory.open(path))
        }
        return indexReader!!
    }

}
