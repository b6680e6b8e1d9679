/*
 * Turns search keywords into highlight runs, numeric or date ranges, and wildcard patterns.
 * highlightTitle splits a keyword on '?' and '*' and walks the title left to right, emitting plain
 * and highlighted segments in order. parseDateRange supplies day-based floor and ceiling parsers
 * to parseLongRange. fuzzyKeyword adds '*' wildcards. No mutable state is shared, so the calls
 * need no order.
 */
package top.myrest.myflow.util

import cn.hutool.core.date.DateUtil
import org.slf4j.LoggerFactory
import top.myrest.myflow.action.ActionResultTitle
import top.myrest.myflow.action.highlight
import top.myrest.myflow.action.plain

/**
 * Search keyword syntax: wildcard highlighting, range parsing and fuzzy keywords.
 */
object SearchingSyntax {
    
    private val log = LoggerFactory.getLogger(SearchingSyntax::class.java)
    
    private val plainTitleMapper: (String) -> ActionResultTitle = { it.plain }
    
    fun highlightTitle(keyword: String, title: String): SearchingHighlightTitle {
        if (keyword.isEmpty()) {
            return SearchingHighlightTitle(emptyList(), mutableListOf(title.plain))
        }
        var offset = 0
        val titles = mutableListOf<ActionResultTitle>()
        val highlights = keyword.toHighlights()
        for (h in highlights) {
            // Each piece is searched case-insensitively from the end of the previous match, so
            // pieces must appear in keyword order. The terminating empty piece forces the else
            // branch, which flushes the rest of the title. Example: keyword "ab*cd" and title
            // "xABycdz" yield x, AB highlighted, y, cd highlighted, then z.
            val idx = if (h.isEmpty()) -1 else title.indexOf(h, offset, true)
            if (idx >= 0) {
                val s = title.substring(offset, idx)
                if (s.isNotEmpty())
                    titles.add(plainTitleMapper(s))
                offset = idx + h.length
                titles.add(title.substring(idx, offset).highlight)
            } else {
                val s = title.substring(offset)
                if (s.isNotEmpty())
                    titles.add(plainTitleMapper(s))
                break
            }
        }
        // Drops the terminating empty piece, so the returned highlights are only the real keyword
        // pieces.
        return SearchingHighlightTitle(highlights.dropLast(1), titles)
    }
    
    /**
     * Both ends are yyyyMMdd days. The ceiling stretches to the end of its day, and an open
     * ceiling defaults to the current time.
     */
    fun parseDateRange(range: String): Pair<Long, Long>? =
        parseLongRange(
            range,
            System.currentTimeMillis(),
            { it.isEmpty() || it.length == 8 },
            { DateUtil.parse(it, "yyyyMMdd").time },
            { DateUtil.endOfDay(DateUtil.parse(it, "yyyyMMdd")).time },
        )
    
    fun parseLongRange(
        range: String,
        defaultMax: Long,
        validate: (String) -> Boolean,
        parseFloor: (String) -> Long,
        parseCeiling: (String) -> Long,
    ): Pair<Long, Long>? {
        if (range.isEmpty()) {
            return null
        }
        // Example: "5-" and "5" both become ["5", ""], and "-9" becomes ["", "9"]. "1-2-3" fails
        // the size check and returns null.
        val tokens = range.split("-").toMutableList()
        if (tokens.size == 1) {
            tokens.add("")
        }
        if (tokens.size != 2 || !validate(tokens[0]) || !validate(tokens[1])) {
            return null
        }
        // An empty side keeps its default: 0 for the floor, defaultMax for the ceiling.
        var floor = 0L
        var ceiling = defaultMax
        try {
            if (tokens[0].isNotEmpty()) {
                floor = parseFloor(tokens[0])
            }
            if (tokens[1].isNotEmpty()) {
                ceiling = parseCeiling(tokens[1])
            }
        } catch (e: Exception) {
            log.info("parse expression failed", e)
            return null
        }
        // An inverted range collapses to a single point at floor, so "9-5" gives (9, 9).
        return floor to (if (ceiling < floor) floor else ceiling)
    }
    
    fun fuzzyKeyword(keyword: String, fuzzyStart: Boolean = false, fuzzyEnd: Boolean = true): String =
        if (keyword.isEmpty())
            ""
        else
            keyword.fuzzy(fuzzyStart, fuzzyEnd)
    
    // splits on '?' and '*' wildcards; a trailing empty entry terminates the list
    private fun String.toHighlights() =
        buildList {
            val sb = StringBuilder()
            for (ch in this@toHighlights) {
                if (ch == '?' || ch == '*') {
                    if (sb.isNotEmpty()) {
                        add(sb.toString())
                        sb.clear()
                    }
                } else {
                    sb.append(ch)
                }
            }
            if (sb.isNotEmpty()) {
                add(sb.toString())
            }
            add("")
        }
    
    private fun String.fuzzy(start: Boolean, end: Boolean): String {
        // Keywords are capped at 128 characters before any wildcards are added.
        var kw = if (length > 128) substring(0, 128) else this
        kw = if (start && !this.startsWith('*'))
            "*$kw"
        else
            kw
        // A trailing '.' marks an exact end: it is removed and suppresses the trailing '*'. So
        // "abc." gives "abc", while "abc" gives "abc*".
        kw = if (kw.endsWith('.'))
            kw.dropLast(1)
        else if (end && !endsWith('*'))
            "$kw*"
        else
            kw
        return kw
    }
}
