/*
 * Holds a hotkey as a set of key alias strings, so key order and repeats do not matter. The Int
 * and KeyCode overloads of addKey and removeKey turn their input into an alias and pass it to the
 * open String versions, which subclasses can override. Equality, hashing and the sorted,
 * "+"-joined text form all come from that one set.
 */
package top.myrest.myflow.event

import top.myrest.myflow.enumeration.KeyCode

/**
 * The set passed in is stored as is, not copied, so the caller's set and this hotkey see each
 * other's changes.
 */
open class Hotkey(protected val keys: MutableSet<String> = mutableSetOf()) {

    constructor(vararg keys: KeyCode) : this(keys.map { it.alias }.toMutableSet())

    fun addKey(keyCode: Int): Boolean = addKey(KeyCode.ofCode(keyCode))

    fun addKey(keyCode: KeyCode): Boolean = addKey(keyCode.alias)

    open fun addKey(alias: String): Boolean = keys.add(alias)

    fun removeKey(keyCode: Int): Boolean = removeKey(KeyCode.ofCode(keyCode))

    fun removeKey(keyCode: KeyCode): Boolean = removeKey(keyCode.alias)

    open fun removeKey(alias: String): Boolean = keys.remove(alias)

    /**
     * Copies the keys into a new HashSet, so key edits on the duplicate do not reach this hotkey.
     */
    open fun duplicate(): Hotkey = Hotkey(HashSet(keys))

    /**
     * Returns a new set, so later edits to this hotkey do not show up in it.
     */
    open fun getAllKeys(): Set<String> = keys.toSet()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The exact class match keeps a plain Hotkey from equalling a SingleHotkey that has the
        // same keys.
        if (javaClass != other?.javaClass) return false

        other as Hotkey

        return keys == other.keys
    }

    override fun hashCode(): Int = keys.hashCode()

    /**
     * Sorting keeps the text stable whatever the set's order, so keys {B, A} give "A+B".
     */
    override fun toString(): String = keys.toList().sorted().joinToString("+")

    companion object {
        // Parses "A+B+C" into a combined hotkey, or "A*N" into a key pressed N times.
        fun parseHotkey(content: String): Hotkey {
            val keys = mutableSetOf<String>()
            var start = 0
            var isSingle = false
            for ((i, c) in content.withIndex()) {
                // A '+' directly after the previous split (i == start) is not a separator, so
                // "A++" yields the keys A and +; a '*' always splits.
                if ((c == '+' && i > start) || c == '*') {
                    if (c == '*') isSingle = true
                    val s = content.substring(start, i)
                    keys.add(s)
                    start = i + 1
                }
            }
            // Nothing is added when the text ends at a separator, so "" gives an empty Hotkey and
            // "A*" gives a plain Hotkey with key A.
            if (start < content.length) {
                val last = content.substring(start)
                if (isSingle) {
                    // After a '*', the rest is the click count, read with toInt, which throws on
                    // non-numeric text; only the first collected key is kept, so "A*3" gives
                    // SingleHotkey(A, 3).
                    return SingleHotkey(keys.first(), last.toInt())
                } else {
                    keys.add(last)
                }
            }
            return Hotkey(keys)
        }
    }
}
