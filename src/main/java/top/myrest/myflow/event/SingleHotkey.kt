/*
 * Models one key pressed clickCount times by holding the inherited key set to a single alias.
 * addKey replaces the key instead of adding one. Equality, hashing and the "key*count" text form
 * all take clickCount into account.
 */
package top.myrest.myflow.event

import top.myrest.myflow.enumeration.KeyCode

open class SingleHotkey(key: String, var clickCount: Int = 2) : Hotkey(mutableSetOf(key)) {

    constructor(keyCode: KeyCode, clickCount: Int = 2): this(keyCode.alias, clickCount)

    /**
     * Postfix increment: it returns the count from before the step, so a count of 2 returns 2 and
     * leaves 3.
     */
    fun plusClickCount(): Int = clickCount++

    override fun addKey(alias: String): Boolean {
        // Clearing first keeps at most one key in the set; removeKey can still leave it empty.
        keys.clear()
        return keys.add(alias)
    }

    override fun duplicate(): SingleHotkey = SingleHotkey(keys.first(), clickCount)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        // super.equals compares the key sets, so both the key and clickCount must match.
        if (!super.equals(other)) return false

        other as SingleHotkey

        return clickCount == other.clickCount
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + clickCount
        return result
    }

    override fun toString(): String {
        // A count below 1, or no key at all, yields an empty string; otherwise key A with count 2
        // gives "A*2", the form parseHotkey reads back.
        return if (clickCount < 1 || keys.isEmpty()) ""
        else keys.iterator().next() + "*" + clickCount
    }
}
