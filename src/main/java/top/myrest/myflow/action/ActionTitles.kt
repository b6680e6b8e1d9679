package top.myrest.myflow.action

import top.myrest.myflow.AppInfo

/**
 * Shortens a title list to fit a width budget, trimming plain items first, then cutting highlights
 * from the end, and appending the omit marker.
 */
internal object ActionTitles {
    private val omit = "...".plain

    fun omitExceed(titles: MutableList<ActionResultTitle>, maxWidth: Int = AppInfo.actionWindow.getWidth()/15): MutableList<ActionResultTitle> {
        var width = 0
        titles.forEach {
            width += it.value.width()
        }
        if (width <= maxWidth) {
            return titles
        }
        // Room is reserved for the omit marker, so later trimming targets safeWidth rather than
        // maxWidth.
        val safeWidth = maxWidth - omit.value.length

        // shorten plain items: last index first, then index 0, then the rest from the end
        titles.indices.sortedByDescending {
            // With n = lastIndex, index 0 gets key 2n-1, between n*2 and (n-1)*2, so it is
            // shortened second.
            if (it==0)
                titles.lastIndex*2 - 1 // right after the last index
            else
                it*2                   // by index
        }.forEach { idx ->
            width = omitPlain(titles, idx, width, safeWidth)
            if (width <= maxWidth) {
                return titles
            }
        }

        // Plain trimming was not enough; highlights are cut or dropped from the end until the
        // total fits safeWidth.
        while (width > safeWidth && titles.size > 0) { // last highlight
            val title = titles.last()
            val titleWidth = title.value.width()
            if (title.type.isHighlight()) {
                // is highlight, can omit
                //      head|********remove********|last
                val excludeWidth = width - titleWidth
                val includeWidth = safeWidth - excludeWidth
                // if > 0 then can include a part of last highlight
                if (includeWidth > 0) {
                    val pair = title.value.getStartByWidth(includeWidth)
                    width = excludeWidth + pair.second
                    if (pair.first.isEmpty()) {
                        // Nothing of the highlight fits, so it is dropped; width already excludes
                        // it, so the next check will not remove another.
                        titles.removeLast()
                    } else {
                        titles[titles.lastIndex] = pair.first.highlight
                    }
                }
            }
            if (width > safeWidth) { // continue-remove
                titles.removeLast()
                // remove last highlight
                width -= titleWidth
            }
        }
        titles.add(omit)
        return titles
    }

    /**
     * Returns the new total width; highlights and items no wider than the marker are left
     * unchanged.
     */
    private fun omitPlain(titles: MutableList<ActionResultTitle>, idx: Int, width: Int, safeWidth: Int): Int {
        val title = titles[idx]
        if (title.type.isHighlight()) return width
        // is plain text, can omit
        //      head|********  remove********|highlightRemove_last /plain_last
        val titleWidth = title.value.width()
        if (titleWidth <= omit.value.length) return width

        // This can exceed safeWidth, making includeWidth non-positive and replacing the item with
        // the bare marker.
        val excludeWidth = width - titleWidth // may be larger than safeWidth
        val includeWidth = safeWidth - excludeWidth
        val pair = if (includeWidth > 0) title.value.getStartByWidth(includeWidth)
                                   else Pair("", 0)

        titles[idx] = if (pair.first.isEmpty())
            omit
        else
            (pair.first + omit.value).plain
        return excludeWidth + pair.second + omit.value.length
    }

    fun String.getStartByWidth(maxWidth: Int): Pair<String, Int> {
        val sb = StringBuilder()
        var width = 0
        var tempWidth = 0
        // Limiting to maxWidth code points is enough, since every character is at least width 1.
        codePoints().limit(maxWidth.toLong()).forEach {
            if (tempWidth > maxWidth) return@forEach // for continue
            val cw = it.width()
            tempWidth += cw
            // A wide character that would overflow is skipped, so the result never exceeds
            // maxWidth.
            if (tempWidth > maxWidth) return@forEach // for continue
            width += cw
            sb.appendCodePoint(it)
        }
        return Pair(sb.toString(), width)
    }

    fun String.width(): Int {
        return codePoints().toArray().map {
            it.width()
        }.sum()
    }

    private fun Int.width(): Int {
        // Any code point that takes more than one byte in the default charset counts as double
        // width, e.g. CJK counts as 2.
        return if (Character.toString(this).toByteArray().size > 1) 2 else 1
    }


}
