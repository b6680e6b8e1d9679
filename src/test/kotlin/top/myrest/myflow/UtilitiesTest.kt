/*
 * Covers utility objects: command-line splitting and running, restart on macOS, epoch conversion
 * across daylight saving time, search syntax, time-ago text, file logos and title width trimming.
 * Tests that change process-wide state either restore it, as with the default time zone, or run in
 * a child JVM. The restart test uses a child JVM with a faked os.name and a stub open command on
 * PATH. Only the time-ago test starts the app.
 */
package top.myrest.myflow

import cn.hutool.core.date.DateUtil
import java.io.File
import java.time.LocalDateTime
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue
import org.junit.jupiter.api.Test
import top.myrest.myflow.action.ActionTitles
import top.myrest.myflow.action.ActionTitles.width
import top.myrest.myflow.action.highlight
import top.myrest.myflow.action.plain
import top.myrest.myflow.util.Commands
import top.myrest.myflow.util.DateFormats
import top.myrest.myflow.util.FileLogos
import top.myrest.myflow.util.Runtimes
import top.myrest.myflow.util.SearchingSyntax
import top.myrest.myflow.util.toEpochMilli
import top.myrest.myflow.util.toLocalDateTime

class UtilitiesTest {

    @Test
    fun `commands split on blanks and keep quoted and escaped text`() {
        // Runs of blanks give no empty argument, and double quotes group "a b" and keep the single
        // quote. A backslash before an ordinary character is kept, while an escaped double quote
        // becomes the bare character.
        assertEquals(listOf("run.ql", "a b", "it's", "x\\y", "\""), Commands.parse("run.ql  \"a b\" \"it's\" x\\y \\\""))
        // A backslash at the very end is kept as text.
        assertEquals(listOf("tail\\"), Commands.parse("tail\\"))
    }

    @Test
    fun `runtimes execute a command line and trim its output`() {
        // The surrounding spaces in echo's output are trimmed away.
        assertEquals("hello world", Runtimes.execute(listOf("echo", " hello world ")))
        // A blank command line yields an empty string.
        assertEquals("", Runtimes.execute(" "))
        // The command runs in the given directory.
        assertEquals(File("/").canonicalPath, Runtimes.execute("pwd", File("/")))
    }

    @Test
    fun `restart on macOS opens the app again before the process exits`() {
        val dir = File("restart-run").absoluteFile.apply { deleteRecursively(); mkdirs() }
        val opened = File(dir, "opened.txt")
        // A stub "open" script placed first on PATH records its arguments to a file instead of
        // launching anything.
        File(dir, "open").apply { writeText("#!/bin/sh\necho \"$@\" > ${opened.path}\n"); setExecutable(true) }
        // os.name is overridden so that Runtimes.restart takes its macOS path.
        val process = TestApp.childJvm(UtilitiesTest::class.java.name, "-Dos.name=Mac OS X")
            .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD)
            .apply { environment()["PATH"] = dir.path + File.pathSeparator + System.getenv("PATH") }.start()
        assertTrue(process.waitFor(60, TimeUnit.SECONDS))
        // The file exists only if restart ran open before the process exited.
        assertEquals("-a RunFlow.app", opened.takeIf { it.exists() }?.readText()?.trim())
    }

    @Test
    fun `local date-times round trip through epoch millis in both daylight saving periods`() {
        val saved = TimeZone.getDefault()
        // Berlin is UTC+1 in winter and UTC+2 in summer, so both offsets are exercised.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"))
        try {
            val winter = LocalDateTime.of(2024, 1, 15, 12, 0)
            val summer = LocalDateTime.of(2024, 7, 15, 12, 0)
            assertEquals(listOf(winter, summer), listOf(winter, summer).map { it.toEpochMilli().toLocalDateTime() })
            // 12:00 CEST on 15 July 2024 is 10:00 UTC: 19919 days × 86400000 ms plus 36000000 ms
            // gives 1721037600000.
            assertEquals(1721037600000L, summer.toEpochMilli())
        } finally {
            TimeZone.setDefault(saved)
        }
    }

    companion object {
        /**
         * Run in its own JVM: restarts the program.
         */
        @JvmStatic
        fun main(args: Array<String>) = Runtimes.restart()
    }

    @Test
    fun `search syntax highlights wildcards and parses ranges and fuzzy keywords`() {
        // "*" splits the pattern into parts. Each part matches without regard to case, and the
        // title keeps its original case.
        val title = SearchingSyntax.highlightTitle("ab*cd", "xxABxxCDyy")
        assertEquals(listOf("ab", "cd"), title.highlights)
        assertEquals(listOf("xx".plain, "AB".highlight, "xx".plain, "CD".highlight, "yy".plain), title.titles)
        val (floor, ceiling) = SearchingSyntax.parseDateRange("20240101-20240131")!!
        assertEquals(DateUtil.parse("20240101", "yyyyMMdd").time, floor)
        // The ceiling is the end of the last day, not its start.
        assertEquals(DateUtil.endOfDay(DateUtil.parse("20240131", "yyyyMMdd")).time, ceiling)
        // Any shape other than two yyyyMMdd dates joined by "-" gives null.
        assertNull(SearchingSyntax.parseDateRange("2024-01"))
        // An upper bound below the lower one yields the lower value for both ends, so "5-3" gives
        // 5 to 5.
        assertEquals(5L to 5L, SearchingSyntax.parseLongRange("5-3", 100, { true }, String::toLong, String::toLong))
        // A single number runs from itself up to the given maximum, 100.
        assertEquals(5L to 100L, SearchingSyntax.parseLongRange("5", 100, { true }, String::toLong, String::toLong))
        assertEquals("abc*", SearchingSyntax.fuzzyKeyword("abc"))
        // A trailing "." strips the dot and adds no wildcard.
        assertEquals("abc", SearchingSyntax.fuzzyKeyword("abc."))
        assertEquals("*abc*", SearchingSyntax.fuzzyKeyword("abc", fuzzyStart = true))
    }

    @Test
    fun `time ago text follows the elapsed time and the language`() {
        TestApp.provider
        val now = System.currentTimeMillis()
        assertEquals("a moment ago", DateFormats.toTimeAgoFormat(now - 5000))
        // Five minutes and one second back still reads "5 minutes ago".
        assertEquals("5 minutes ago", DateFormats.toTimeAgoFormat(now - 5 * DateFormats.minute - DateFormats.SECOND))
        assertEquals("1 day ago", DateFormats.toTimeAgoFormat(now - DateFormats.day - DateFormats.hour))
        // Fifteen days back reads "2 weeks ago".
        assertEquals("2 weeks ago", DateFormats.toTimeAgoFormat(now - 15 * DateFormats.day))
        assertEquals("1 year ago", DateFormats.toTimeAgoFormat(now - 400 * DateFormats.day))
        val lastWeek = DateFormats.timeLastFormatMap.getValue("last week")()
        // The "last week" entry yields the date one week back as yyyyMMdd followed by "-", leaving
        // the range open-ended.
        assertEquals(DateUtil.format(DateUtil.offsetWeek(DateUtil.date(), -1), "yyyyMMdd") + "-", lastWeek)
        // The map is the same instance on each access, not rebuilt.
        assertTrue(DateFormats.timeAgoFormatMap === DateFormats.timeAgoFormatMap)
    }

    @Test
    fun `file logos by folder name, extension, image path or text content`() {
        val dir = File("logos-test").absoluteFile.apply { mkdirs() }
        val downloads = File(dir, "Downloads").apply { mkdirs() }
        // The folder name Downloads selects its own folder logo.
        assertEquals("logos/file/folder/download.png", FileLogos.getLogo(downloads))
        assertEquals("logos/file/default.png", FileLogos.getLogo(File(dir, "missing.txt")))
        // The extension matches regardless of case, so "ZIP" finds the zip logo.
        assertEquals("logos/file/zip.png", FileLogos.getLogo(File(dir, "a.ZIP").apply { writeText("z") }))
        val image = File(dir, "a.png").apply { writeText("p") }
        // For an image, the logo is the file's own absolute path.
        assertEquals(image.absolutePath, FileLogos.getLogo(image))
        assertEquals("logos/file/kotlin.png", FileLogos.getLogo(File(dir, "a.kt").apply { writeText("k") }))
        // An unknown extension with text content gets the text default.
        assertEquals("logos/file/default_text.png", FileLogos.getLogo(File(dir, "notes.qwz").apply { writeText("plain words") }))
        // An unknown extension with binary content, including zero bytes, gets the plain default.
        assertEquals("logos/file/default.png", FileLogos.getLogo(File(dir, "blob.zqw").apply { writeBytes(byteArrayOf(0, 1, 2, 3, 0)) }))
    }

    @Test
    fun `titles are trimmed to the width with the omit mark, wide characters counting double`() {
        // Each of the two wide characters counts as width 2.
        assertEquals(4, "中文".width())
        val short = mutableListOf("abc".plain, "de".highlight)
        // A title that already fits in width 10 comes back unchanged.
        assertEquals(listOf("abc".plain, "de".highlight), ActionTitles.omitExceed(short, 10))
        val long = ActionTitles.omitExceed(mutableListOf("a long plain prefix ".plain, "match".highlight, " and a long plain tail".plain), 20)
        assertEquals("...".plain, long.last())
        // The trimmed title ends with "...", fits in width 20 and keeps the highlighted part.
        assertTrue(long.sumOf { it.value.width() } <= 20, long.toString())
        assertTrue("match".highlight in long, long.toString())
    }
}
