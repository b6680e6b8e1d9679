/*
 * Holds the process-wide Nitrite database and wraps its object repositories in reified helpers for
 * insert, upsert, lookup and removal. setDb must run before any other access, because the db
 * getter fails while no instance is set. Repositories are cached per document class. insertDoc
 * gives each AutoIncrementDoc without an id a value from a per-class counter document, under a
 * per-class lock. The database is closed when the app-exit event fires.
 */
package top.myrest.myflow.db

import java.io.File
import java.util.Objects
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import org.dizitart.no2.Document
import org.dizitart.no2.FindOptions
import org.dizitart.no2.Nitrite
import org.dizitart.no2.SortOrder
import org.dizitart.no2.WriteResult
import org.dizitart.no2.objects.ObjectFilter
import org.dizitart.no2.objects.ObjectRepository
import org.dizitart.no2.objects.filters.ObjectFilters
import org.dizitart.no2.tool.Exporter
import org.dizitart.no2.tool.Importer
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import top.myrest.myflow.event.AppBeforeExitEvent
import top.myrest.myflow.event.EventBus
import top.myrest.myflow.util.Jackson
import top.myrest.myflow.util.javaClassName

object MyDb {

    val log: Logger = LoggerFactory.getLogger(MyDb::class.java)

    /**
     * Set once by setDb; later calls leave it unchanged.
     */
    internal var idb: Nitrite? = null

    /**
     * One lock per document class name, so counter updates for the same class run one at a time
     * within this process.
     */
    private val lockCache = ConcurrentHashMap<String, Lock>()
    private val repoCache = ConcurrentHashMap<Class<*>, ObjectRepository<*>>()
    /**
     * Sorts by id ascending and keeps one result, so getOne returns the match with the lowest id.
     */
    val oneResultLimitOption: FindOptions = FindOptions.sort("id", SortOrder.Ascending).thenLimit(0, 1)

    val repos = ConcurrentHashMap<String, BaseRepo<*, *>>()

    init {
        EventBus.addSimpleListener(AppBeforeExitEvent::class.java) {
            db.close()
        }
    }

    val db: Nitrite get() {
        // Throws NullPointerException if setDb has not been called.
        return idb!!
    }

    val toSyncQueue = ConcurrentLinkedQueue<SyncData<Document>>()
    val syncFromQueue = ConcurrentLinkedQueue<String>()

    fun setDb(idb: Nitrite) {
        // Only the first call sets the database and registers KeyValueRepo; later calls are
        // ignored.
        if(this.idb == null) {
            this.idb = idb
            repos[KeyValueRepo.javaClassName] = KeyValueRepo
        }
    }

    fun exportTo(file: File) {
        Exporter.of(db).exportTo(file)
        log.info("export data to file: {}", file.absolutePath)
    }

    fun importFrom(file: File) {
        Importer.of(db).importFrom(file)
        log.info("import data from file: {}", file.absolutePath)
    }

    fun <T: BaseDoc<*>> insertDoc(doc: T) {
        val clazz = doc.javaClass
        if (doc.id == null && doc is AutoIncrementDoc) {
            // the next id comes from a per-class counter stored in AutoIncTable
            val key = clazz.name
            val lock = lockCache.computeIfAbsent(key) { ReentrantLock() }
            lock.withLock {
                // Example: with no counter yet this yields AutoIncTable(key, 0), raised to 1, so
                // it is inserted; the next call reads 1, raises it to 2 and updates the stored
                // counter.
                val autoInc = getById<String, AutoIncTable>(key) ?: AutoIncTable(key, 0)
                autoInc.value += 1
                if(autoInc.value > 1) {
                    saveDocById(autoInc)
                }else {
                    insertDoc(autoInc)
                }
                doc.id = autoInc.value
            }
        }
        getRepo(clazz).insert(doc)
    }

    inline fun <ID: Comparable<ID>, reified T: BaseDoc<*>> removeById(id: ID) {
        val filter = ObjectFilters.eq("id", id)
        removeBy<T>(filter)
    }

    inline fun <reified T: BaseDoc<*>> removeBy(filters: ObjectFilter): WriteResult = getRepo(T::class.java).remove(filters)

    fun <T: BaseDoc<*>> saveDocById(doc: T) {
        Objects.requireNonNull(doc.id)
        val repo = getRepo(doc.javaClass)
        // The true flag makes this an upsert, inserting the doc when no row has its id.
        repo.update(doc, true)
    }

    fun <T: BaseDoc<*>> saveDoc(doc: T) {
        if(doc.id == null) insertDoc(doc)
        else saveDocById(doc)
    }

    fun <T: BaseDoc<*>> saveDocBy(doc: T, filters: ObjectFilter) {
        val old = getBy(filters, oneResultLimitOption, doc.javaClass).firstOrNull()
        // Going through insertDoc when nothing matches lets an AutoIncrementDoc still get a
        // generated id.
        if(old == null) insertDoc(doc)
        else getRepo(doc.javaClass).update(filters, doc, true)
    }

    inline fun <ID: Comparable<ID>, reified T: BaseDoc<*>> getById(id: ID): T? {
        val filter = ObjectFilters.eq("id", id)
        return getOne<T>(filter)
    }

    inline fun <reified T: BaseDoc<*>> getAll(): List<T> = getRepo(T::class.java).find().toList()

    inline fun <reified T: BaseDoc<*>> getOne(filters: ObjectFilter): T? = getBy<T>(filters, oneResultLimitOption).firstOrNull()

    inline fun <reified T: BaseDoc<*>> getBy(filters: ObjectFilter, options: FindOptions): List<T> = getBy(filters, options, T::class.java)

    fun <T: BaseDoc<*>> getBy(filters: ObjectFilter, options: FindOptions, clazz: Class<T>): List<T> {
        // Every query is logged at info level, with its filters and options serialized to JSON.
        log.info("searching[{}] with filters: {}, options: {}", clazz.name, Jackson.toJsonString(filters), Jackson.toJsonString(options))
        val repo = getRepo(clazz)
        return repo.find(filters, options).toList()
    }

    /**
     * The cast is unchecked; the cache keeps one repository per class, created on first use.
     */
    fun <T> getRepo(clazz: Class<T>): ObjectRepository<T> = repoCache.computeIfAbsent(clazz) { db.getRepository(it) } as ObjectRepository<T>
}
