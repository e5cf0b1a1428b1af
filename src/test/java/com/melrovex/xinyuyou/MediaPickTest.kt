/*
 * Robolectric tests for picking media and handing it on: PickUpActivity, the Album builder, the
 * image and video upload views, and the issue and charge picture panels. A fragment hosted in
 * XinYuYouActivity supplies the container that views and panels are added to. Each picked item is
 * a cache file of MEDIA_PNG bytes followed by its own name, served through MediaPicked. answer()
 * opens the pending picker activity and feeds it a result, and picks are copied into files/media_.
 * Uploaded files are read back from the server, and the text after the last U+FFFD is compared
 * with the file name.
 */
package com.melrovex.xinyuyou

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.media.MediaMetadataRetriever.METADATA_KEY_DURATION
import android.net.Uri
import android.os.Looper.getMainLooper
import android.provider.OpenableColumns.DISPLAY_NAME
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.example.game.server.BackendStandIn
import com.melrovex.example.ExampleApp
import com.melrovex.xinyuyou.album.Album
import com.melrovex.xinyuyou.album.bean.AlbumFile
import com.melrovex.xinyuyou.extra_utils.view.FileImageView
import com.melrovex.xinyuyou.extra_utils.view.FileImageViewCallback
import com.melrovex.xinyuyou.extra_utils.view.FileVideoView
import com.melrovex.xinyuyou.extra_utils.view.FileVideoViewCallBack
import com.melrovex.xinyuyou.extra_utils.view_poss.ChargeFragmentFooterViewPanel
import com.melrovex.xinyuyou.extra_utils.view_poss.MyIssueSendViewPanel
import com.melrovex.xinyuyou.pg.ui_ground.activity.XinYuYouActivity
import com.melrovex.xinyuyou.pg.ui_ground.fragment.XinYuYouFragment
import com.melrovex.xinyuyou.pg.utils.media_pick_up.*
import com.melrovex.xinyuyou.pg.views.abs_view_panel.AbsViewPanel
import com.melrovex.xinyuyou.pg.views.abs_view_panel.ViewPanelRootView
import com.melrovex.xinyuyou.pg.views.abs_view_panel.ViewPanelView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import java.io.File
import java.io.RandomAccessFile
import java.net.URL
import java.time.Duration
import java.util.Base64

/** The device's media store that the picker answers from: content://picked/<file in the cache>. */
class MediaPicked : ContentProvider() {
    /**
     * Content provider under the "picked" authority: the MIME type comes from the path's
     * extension, a query returns one DISPLAY_NAME row holding the last path segment, and writes
     * change nothing.
     */
    override fun onCreate() = true
    override fun getType(u: Uri) = MimeTypeMap.getSingleton().getMimeTypeFromExtension(u.path!!.substringAfterLast('.'))
    override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
        MatrixCursor(arrayOf(DISPLAY_NAME)).apply { addRow(arrayOf(u.lastPathSegment)) }
    override fun insert(u: Uri, v: ContentValues?) = null
    override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
    override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}

/**
 * Host fragment whose layout holds the mPayingContainer panel root.
 */
class MediaHost : XinYuYouFragment() {
    override fun getLayoutId() = R.layout.yt_auth_july_pay_activity_frame
}

@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApp::class)
class MediaPickTest {
    private val app = getApplication()
    private val host = MediaHost()
    private val root get() = host.requireView().findViewById<ViewPanelRootView>(R.id.mPayingContainer)
    /**
     * Names of the copies currently in files/media_.
     */
    private val media get() = File(app.filesDir, "media_").list()!!
    private val events = mutableListOf<Any>()
    private val viewCallback = object : FileImageViewCallback, FileVideoViewCallBack {
        override fun onShowLoading() { events += "loading" }
        // Records "loading", then for each uploaded URL the server text after the last U+FFFD,
        // which ends with the picked file's name.
        override fun onResult(ls: List<String>) { events.add(ls.map { URL(it).readText().substringAfterLast('\uFFFD') }) }
    }

    @Before
    fun setUp() {
        BackendStandIn.start()
        Robolectric.setupContentProvider(MediaPicked::class.java, "picked")
        Robolectric.buildActivity(XinYuYouActivity::class.java).setup().get()
            .supportFragmentManager.beginTransaction().add(android.R.id.content, host).commitNow()
        // Deletes copies left behind, so media counts start from zero.
        FileCopyHelper.getInstance().clear()
    }

    @After
    fun tearDown() = BackendStandIn.stop()

    private fun uri(name: String): Uri {
        // Appending the name makes each file's content distinct and lets an upload or copy be
        // traced back to its name.
        val f = File(app.cacheDir, name).apply { writeBytes(Base64.getDecoder().decode(MEDIA_PNG) + name.toByteArray()) }
        return Uri.parse("content://picked/$name").also { shadowOf(app.contentResolver).registerInputStreamSupplier(it) { f.inputStream() } }
    }

    /** Answers the picker that PickUpActivity opened, and waits for the pick to be delivered. */
    private fun answer(uri: Uri?, wait: Boolean = uri != null): Intent {
        val pick = Robolectric.buildActivity(PickUpActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val request = shadowOf(pick).nextStartedActivityForResult.intent
        shadowOf(pick).receiveResult(request, if (uri == null) RESULT_CANCELED else RESULT_OK, Intent().setData(uri))
        assertTrue(pick.isFinishing)
        if (wait) awaitMain { PickUpMediaHolder.getInstance().getAboutPickUpHelper() == null }
        return request
    }

    private fun tap(v: View) {
        // Moves the main looper clock on by two seconds before each tap, so successive taps are
        // two seconds apart.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2))
        v.performClick()
    }

    /**
     * 3725000 ms of metadata is 3725 s, which is 1 h 2 min 5 s and is shown as "01:02:05"; an
     * image shows "00:00". The image pick is answered only after the activity is recreated,
     * through its result registry, and the recreated instance must not open a second picker. A
     * cancelled video pick adds no entity. clear deletes both copies but leaves the delivered
     * entities as they were.
     */
    @Test
    fun pickUpCopiesThePickWithItsDurationAndACancelOnlyCloses() {
        PickUpMediaHolder.getInstance().hold(PickUpHelper(), object : CopyManager.CopyCallback {
            override fun onFinished(success: Boolean, mEntity: PickUpMediaEntity) { events += mEntity }
        })
        val clip = uri("clip.mp4")
        ShadowMediaMetadataRetriever.addMetadata("$clip", METADATA_KEY_DURATION, "3725000")
        PickUpActivity.videoEntry(host.requireActivity())
        assertEquals("video/*", answer(clip, false).type)
        PickUpActivity.imageEntry(host.requireActivity())
        val pick = Robolectric.buildActivity(PickUpActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        val sent = shadowOf(pick.get()).nextStartedActivityForResult
        assertEquals("image/*", sent.intent.type)
        // Drains the started-for-result queue so the check after recreate sees only new launches.
        while (shadowOf(pick.get()).nextStartedActivityForResult != null) Unit
        pick.recreate()
        assertNull(shadowOf(pick.get()).nextStartedActivityForResult)
        pick.get().activityResultRegistry.dispatchResult(sent.requestCode, RESULT_OK, Intent().setData(uri("a.png")))
        assertTrue(pick.get().isFinishing)
        PickUpActivity.videoEntry(host.requireActivity())
        answer(null)
        awaitMain { events.size == 2 }
        val (v, i) = events.map { it as PickUpMediaEntity }
        assertEquals(listOf(PickUpMediaEntity.VIDEO, "$clip", "01:02:05"), listOf(v.type, v.localUri, v.formatDuration))
        assertEquals(listOf(PickUpMediaEntity.IMAGE, "00:00"), listOf(i.type, i.formatDuration))
        assertEquals(media.map { File(app.filesDir, "media_/$it").path }.toSet(), setOf(v.path, i.path))
        assertTrue(v.path.endsWith(".mp4") && i.path.endsWith(".png") && File(v.path).readText().endsWith("clip.mp4"))
        FileCopyHelper.getInstance().clear()
        assertEquals(0, media.size)
        assertEquals(2, events.size)
    }

    /**
     * A video is dropped when its size filter returns false and its type filter returns true. The
     * filters see the file length first, then "video/mp4". With filterVisibility(true) a
     * dot-prefixed name is dropped, with false it is kept. Only the two delivered picks leave
     * copies.
     */
    @Test
    fun albumDeliversThePickAndItsFiltersRemoveFiles() {
        var got: List<AlbumFile>? = null
        fun pick(album: Album, name: String): List<AlbumFile> {
            got = null
            album.onSuccess { got = it }.execute(host)
            answer(uri(name))
            return got!!
        }
        val image = pick(Album.getInstance().singleImage(false), "a.png").single()
        assertTrue(File(image.path!!).readText().endsWith("a.png"))
        val seen = mutableListOf<Any>()
        val video = Album.getInstance().singleVideo().videoMaxSizeFilter { seen += it; false }.videoTypeFilter { seen += it; true }
        assertTrue(pick(video, "b.mp4").isEmpty())
        assertEquals(listOf(File(app.cacheDir, "b.mp4").length(), "video/mp4"), seen)
        assertTrue(pick(Album.getInstance().multipleImageAlbum(false).setMaxSelectCount(3).filterVisibility(true), ".d.png").isEmpty())
        assertEquals(1, pick(Album.getInstance().multipleImageAlbum(false).filterVisibility(false), ".e.png").size)
        assertEquals(2, media.size)
    }

    /**
     * One tap and one pick give "loading" and then the uploaded name.
     */
    @Test
    fun fileImageViewUploadsThePickedImage() {
        val view = FileImageView(host.requireActivity()).apply { attachFragment = host; setCallBack(viewCallback) }
        root.addView(view)
        tap(view.findViewById(R.id.july_up_load_img_v1))
        answer(uri("a.png"))
        awaitMain { events.size == 2 }
        assertEquals(listOf("loading", listOf("a.png")), events)
    }

    @Test
    fun fileVideoViewTakesOnlyMp4UnderAHundredMegabytes() {
        val view = FileVideoView(host.requireActivity()).apply { attachFragment = host; setCallBack(viewCallback) }
        root.addView(view)
        fun pick(uri: Uri) = tap(view.findViewById(R.id.july_up_load_video_v1)).also { assertEquals("video/*", answer(uri).type) }
        pick(uri("a.3gp"))
        val big = uri("big.mp4")
        RandomAccessFile(File(app.cacheDir, "big.mp4"), "rw").use { it.setLength(100L shl 20) }
        pick(big)
        assertEquals(0, events.size + media.size)
        pick(uri("c.mp4"))
        awaitMain { events.size == 2 }
        assertEquals(listOf("loading", listOf("c.mp4")), events)
    }

    /**
     * Adds a panel of type P to the root, lets the main looper run so it attaches, and returns the
     * panel behind the first child view.
     */
    private inline fun <reified P : AbsViewPanel> panel(): P {
        root.addViewHolder(null, P::class.java)
        shadowOf(getMainLooper()).idle()
        return (root.getChildAt(0) as ViewPanelView).mProxy as P
    }
    private val slots get() = root.findViewById<RecyclerView>(R.id.mImageLs)

    /**
     * Taps the picture view in the given slot child, answers the picker with name, and lets queued
     * main-thread work run.
     */
    private fun RecyclerView.pickInto(slot: Int, name: String) {
        tap(getChildAt(slot).findViewById(R.id.my_send_issue_pic))
        answer(uri(name))
        shadowOf(getMainLooper()).idle()
    }

    /**
     * After a.png into slot 2 and b.png into slots 0 and 1, one picture is held; a second a.png
     * brings it to two, in slots 0 and 1, with slot 2 still empty. Uploads come back in slot order
     * b, a. clear keeps three slots, and a new pick counts as one picture again.
     */
    @Test
    fun issuePanelFillsSlotsOncePerPictureAndUploadsThem() {
        val p = panel<MyIssueSendViewPanel>().apply { attachFragment = host }
        slots.pickInto(2, "a.png")
        slots.pickInto(0, "b.png")
        slots.pickInto(1, "b.png")
        assertEquals(1, p.getImgSize())
        slots.pickInto(2, "a.png")
        assertEquals(2, p.getImgSize())
        val pic = slots.getChildAt(1).findViewById<ImageView>(R.id.mPic)
        awaitMain { pic.drawable != null }
        assertEquals(View.VISIBLE, pic.visibility)
        assertEquals(View.GONE, slots.getChildAt(2).findViewById<View>(R.id.mPic).visibility)
        var urls: List<String>? = null
        p.uploadImg { urls = it }
        awaitMain { urls != null }
        assertEquals(listOf("b.png", "a.png"), urls!!.map { URL(it).readText().substringAfterLast('\uFFFD') })
        p.clear()
        shadowOf(getMainLooper()).idle()
        assertEquals(3, slots.adapter!!.itemCount)
        slots.pickInto(0, "a.png")
        assertEquals(1, p.getImgSize())
    }

    /**
     * With two pictures held, the copy with the greatest file name is deleted so one upload cannot
     * read its file; the panel then answers with an empty list. clear lets a later pick count from
     * one.
     */
    @Test
    fun chargePanelAnswersNothingWhenAnUploadFails() {
        val p = panel<ChargeFragmentFooterViewPanel>().apply { attachFragment = host }
        slots.pickInto(3, "a.png")
        slots.pickInto(3, "b.png")
        assertEquals(2, p.getImgSize())
        File(app.filesDir, "media_/" + media.max()).delete()
        var urls: List<String>? = null
        p.uploadImg { urls = it }
        awaitMain { urls != null }
        assertEquals(emptyList<String>(), urls)
        p.clear()
        shadowOf(getMainLooper()).idle()
        slots.pickInto(0, "a.png")
        assertEquals(1, p.getImgSize())
    }
}

/**
 * Base64 content that uri() decodes and writes at the start of every picked file.
 */
const val MEDIA_PNG = "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mOwbvpGEmIY1TCqYfhqAACHB7MQtp/9lwAAAABJRU5ErkJggg=="
