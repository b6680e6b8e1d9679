/*
 * Small extension helpers shared across the program: conversions between epoch milliseconds and
 * local date-times in the system zone, string tidying and parsing, list additions that skip null
 * or empty strings, colour and image encodings, reflective instantiation and bounded waiting on
 * futures. The two flags are process-wide state that any thread can read or set; the functions
 * keep no state and need no call order.
 */
package top.myrest.myflow.util

import androidx.compose.ui.graphics.Color
import cn.hutool.core.img.ImgUtil
import cn.hutool.core.util.ReflectUtil
import java.awt.Image
import java.io.File
import java.net.URI
import java.nio.file.Paths
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.chrono.ChronoLocalDateTime
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Both flags start false.
 */
val ignoreKeyEvent = AtomicBoolean()

val ignoreMouseEvent = AtomicBoolean()

val Any.javaClassName: String
    get() = javaClass.name

/**
 * A null receiver counts as empty, so it returns false.
 */
fun Collection<*>?.isNotEmpty(): Boolean = this != null && !this.isEmpty()

/**
 * The system zone's offset at the date-time itself is applied, so daylight saving is followed.
 */
fun ChronoLocalDateTime<*>.toEpochMilli(): Long = atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

fun Long.toLocalDateTime(): LocalDateTime = // date-time with local time-zone
    LocalDateTime.ofInstant(Instant.ofEpochMilli(this), ZoneId.systemDefault())

/**
 * Resolves against the process working directory and then normalises, so ("a", "..", "b") yields
 * the working directory plus "b".
 */
fun getCurrWorkDir(vararg more: String): String {
    return Paths.get(".", *more).normalize().toAbsolutePath().toString()
}

fun MutableList<String>.addIfNotEmpty(value: String?): Boolean
        = !value.isNullOrEmpty() && add(value)

inline fun <T> MutableList<T>.addIfNotEmpty(value: String?, mapper: (String) -> T): Boolean
        = !value.isNullOrEmpty() && add(mapper(value))

inline fun <T> MutableList<T>.addIfNotEmpty(value: String?, index: Int, mapper: (String) -> T): Boolean {
    // A null or empty value returns false and the mapper is never called.
    if(value == null || value.isEmpty()) {
        return false
    }

    add(index, mapper(value))
    return true
}

fun Image.toBase64(): String = ImgUtil.toBase64(this, "jpg")

fun <T> T.singleList(): List<T> = listOf(this)

fun String.toFile() = File(this)

fun String.uriToFile(): File = Paths.get(URI(this)).toFile()

/**
 * Leading whitespace is dropped and each whitespace run becomes one space, so "  a \t b  " gives
 * "a b " with one trailing space kept.
 */
fun String.compact(): String {
    val sb = StringBuilder()
    var whitespaceEnd = false
    for(c in this.trimStart())
        if(c.isWhitespace()) {
            if(!whitespaceEnd)
                sb.append(" ")
            whitespaceEnd = true
        }
        else {
            sb.append(c)
            whitespaceEnd = false
        }
    return sb.toString()
}

/**
 * The class is initialised and built through its no-argument constructor; the cast is unchecked,
 * so a wrong T fails only where the result is used.
 */
@Suppress("UNCHECKED_CAST")
fun <T> initClass(className: String, classLoader: ClassLoader): T =
    Class.forName(className, true, classLoader).getDeclaredConstructor().newInstance() as T

fun Long.toHex(): String = java.lang.Long.toHexString(this)

/**
 * The packed colour value as 16 hex digits, ARGB first.
 */
fun Color.toHex(): String = "%016x".format(value.toLong())

/**
 * Only "false" or "f" in any case, or exactly "0", give false; every other string gives true.
 */
fun String.asBool() = !equals("false", true)
                    && !equals("f", true)
                    && this != "0"

/**
 * A loaderName field is read first, then the loader's own name, then "app".
 */
fun ClassLoader.unionName(): String = ReflectUtil.getFieldValue(this, "loaderName")?.toString()
                                        ?: name ?: "app"

/**
 * A timeout, interruption or task failure all give null, the same result a task returning null
 * gives.
 */
fun <T> Future<T>.getResult(timeout: Long): T? = try {
    get(timeout, TimeUnit.MILLISECONDS)
}
catch (e: Exception) {
    null
}

fun String.removeEndDot(): Pair<String, Boolean> =
    if(endsWith('.'))
        /**
         * Only one dot is removed, so "a.." gives ("a.", true).
         */
        Pair(dropLast(1), true)
    else
        Pair(this, false)

fun String.addPrefixIfNot(prefix: String, ignoreCase: Boolean = false): String =
    if(startsWith(prefix, ignoreCase))
        this
    else
        prefix + this

fun String.append(value: String): String = this + value

/**
 * Alpha is dropped, so the AWT colour is opaque.
 */
fun Color.toAwtColor() = java.awt.Color(red, green, blue)

/**
 * An empty string gives true, and digits from any Unicode script count.
 */
fun String.isNumber() = all { it.isDigit() }
