/*
 * Exercises four media helpers under Robolectric with ExampleApp: uploads against BackendStandIn,
 * LitePal storage of online messages, DownloadUtil turning data URLs into cache files, and RxTimer
 * intervals. Each test hands callbacks that append to a local list or map. It then passes
 * awaitMain a condition on that collection's size before asserting. MediaOddMsg gives the storage
 * test a message class that it expects not to read back.
 */
package com.melrovex.xinyuyou

import android.os.Looper
import com.example.game.server.BackendStandIn
import com.example.litepal.withKotlin.LitePal
import com.melrovex.example.ExampleApp
import com.melrovex.xinyuyou.data_base.LitePalHelper
import com.melrovex.xinyuyou.data_base.OnLineMsgBeanWrapper
import com.melrovex.xinyuyou.extra_utils.aid.UploadImgUtil
import com.melrovex.xinyuyou.extra_utils.trade.ui.DownloadUtil
import com.melrovex.xinyuyou.extra_utils.trade.ui.OnDownloadListener
import com.melrovex.xinyuyou.extra_utils.utils.rx_timer.RxTimer
import com.melrovex.xinyuyou.memento.sub_page.service.sub_page.on_line.msg_list.bean.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBitmapFactory
import java.io.File
import java.net.URL

/**
 * Passes type code 9 to OnLineMsgBean. The storage test saves it between an image and a video and
 * expects only those two back.
 */
class MediaOddMsg(var note: String = "odd") : OnLineMsgBean(9)

@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApp::class)
class MediaToolsTest {
    private val app = getApplication()

    /**
     * Writes each file's own name as its contents, so the upload test can fetch every returned URL
     * and compare the text with the name it came from.
     */
    private fun file(name: String) = File(app.cacheDir, name).apply { writeText(name) }.path

    @Test
    fun uploadAnswersTheAddressesInOrderAndStopsAtTheFirstFailure() {
        BackendStandIn.start()
        val got = mutableListOf<List<String>>()
        // Both uploads run at once. got receives one list of URLs per call.
        UploadImgUtil.getInstance().onUploadImg(app, listOf(file("a.png"), file("b.jpg")), null) { got += it }
        // "/missing.mp4" is second of three. The expected answer is only the URL for c.mp4, so the
        // upload stops at the first failure and d.mp4 is not sent.
        UploadImgUtil.getInstance().onUpLoadVideo(listOf(file("c.mp4"), "/missing.mp4", file("d.mp4")), null) { got += it }
        awaitMain { got.size == 2 }
        // Compared as a set because the two callbacks may arrive in either order. Each URL's text
        // is the file name written by file().
        assertEquals(setOf(listOf("a.png", "b.jpg"), listOf("c.mp4")), got.map { it.map { u -> URL(u).readText() } }.toSet())
        BackendStandIn.stop()
    }

    @Test
    fun messagesAreStoredOnePerIdAndReadBackAsTheirClasses() {
        val store = LitePalHelper.withLitePalHelper()
        store.saveOnLineMsg("a", listOf(OnLineTextMsgBean("hi")))
        store.saveOnLineMsg("a", listOf(OnLineImageMsgBean("u1"), MediaOddMsg(), OnLineVideoMsgBean("u2")))
        val found = mutableMapOf<String, List<OnLineMsgBean>>()
        // "c" was never saved, yet found.size == 2 requires its callback too. It must answer with
        // an empty list rather than not at all.
        listOf("a", "c").forEach { id -> store.findOnLineMsg(id) { found[id] = it } }
        var rows = 0
        // Counts OnLineMsgBeanWrapper rows directly, bypassing LitePalHelper, to check one row per
        // id.
        LitePal.where("indexId = ?", "a").findAsync(OnLineMsgBeanWrapper::class.java).listen { rows = it.size }
        awaitMain { found.size == 2 }
        val a = found["a"]!!
        assertEquals(listOf(OnLineImageMsgBean::class, OnLineVideoMsgBean::class), a.map { it::class })
        assertEquals("u1", (a[0] as OnLineImageMsgBean).url)
        assertEquals(1, rows)
        assertEquals(emptyList<OnLineMsgBean>(), found["c"])
    }

    @Test
    fun dataUrlImagesBecomeCacheFilesAndOtherUrlsDoNot() {
        // With invalid image data disallowed, Robolectric's BitmapFactory refuses bytes it cannot
        // decode, so the last data URL is expected to fail.
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        val got = mutableListOf<Any?>()
        val dl = DownloadUtil.getInstance().setListener(object : OnDownloadListener {
            override fun onDownloading(progress: Int) {}
            override fun onDownloadSuccess(file: File?) { got += file }
            override fun onDownloadFailed() { got += "failed" }
        })
        // Expected outcomes, in order: a .png file, a .jpeg file, a null file for the http URL,
        // and "failed" for the last. got is read right after the loop, so these calls are expected
        // before download() returns.
        listOf("data:image/png;base64,$MEDIA_PNG", "data:image/jpeg;base64,$MEDIA_PNG", "http://localhost/a.png", "data:image/png;base64,AAAA")
            .forEach { dl.setUrl(it).download() }
        val (png, jpeg) = got.take(2).map { it as File }
        assertEquals(listOf(null, "failed"), got.drop(2))
        assertTrue(png.name.endsWith(".png") && jpeg.name.endsWith(".jpeg") && png.length() > 0)
        // The file must sit in the external cache directory, or in the internal one when there is
        // none.
        assertEquals(app.externalCacheDir ?: app.cacheDir, png.parentFile)
        // A single call is expected to remove both files written by the two downloads.
        dl.deleteTargetFile()
        assertTrue(!png.exists() && !jpeg.exists())
    }

    @Test
    fun timerTicksOnTheMainThreadUntilCancelled() {
        val ticks = mutableListOf<Long>()
        val timer = RxTimer.getInstance()
        val start = System.currentTimeMillis()
        timer.interval(20) { check(Looper.myLooper() == Looper.getMainLooper()); ticks += it }
        timer.interval(20) { ticks += -1 }
        awaitMain { ticks.size >= 3 }
        timer.cancel()
        // Sleeping then waiting twice lets any tick already due get delivered. The count taken
        // after the first round must not grow in the second.
        Thread.sleep(50)
        awaitMain { true }
        val stopped = ticks.size
        Thread.sleep(100)
        awaitMain { true }
        assertEquals(stopped, ticks.size)
        assertTrue(ticks.all { it >= start } && ticks == ticks.sorted())
        // After cancel the singleton must accept a new interval, shown by a -2 tick.
        timer.interval(20) { ticks += -2 }
        awaitMain { -2L in ticks }
        timer.cancel()
    }
}
