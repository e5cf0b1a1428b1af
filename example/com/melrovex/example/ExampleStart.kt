package com.melrovex.example

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.melrovex.xinyuyou.melrovex.XinYuYou
import com.example.game.server.BackendStandIn
import com.melrovex.xinyuyou.R
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the example game on Robolectric with the backend stand-in, presses its buttons as a
 * player would and saves a screenshot of each screen the SDK opens under target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = ExampleApp::class, qualifiers = "w800dp-h450dp-land")
class ExampleStart {

    @Test
    fun start() {
        BackendStandIn.start()
        val game = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        shot(game, "game")
        open(game, "login", "login")
        for ((id, name) in listOf(R.id.tv_register to "register", R.id.tv_forget to "forget-password", R.id.tv_other_login to "quick-login")) {
            val auth = open(game, "login", name)!!
            auth.findViewById<View>(R.id.btn_account_login_btn).performClick()
            auth.findViewById<View>(id).performClick()
            idle(1000)
            shot(auth, name)
        }
        open(game, "login", "login")?.let { signUp(it) }
        open(game, "user centre", "user_centre")
        open(game, "service centre", "service_centre")
        BackendStandIn.stop()
    }

    private fun open(game: GameActivity, button: String, name: String): Activity? {
        game.window.decorView.findViewWithTag<View>(button).performClick()
        val intent: Intent = shadowOf(game).nextStartedActivity ?: return null
        val controller = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)
        val activity = controller.setup().get()
        idle(2000)
        shot(activity, name)
        return activity
    }

    // Registers an account on the sign-in screen's sign-up panel, which signs it in.
    private fun signUp(auth: Activity) {
        auth.findViewById<View>(R.id.tv_register).performClick()
        val root = auth.findViewById<ViewGroup>(R.id.mRootContainer)
        val panel = root.getChildAt(root.childCount - 1)
        panel.findViewById<EditText>(R.id.mAccountTv).setText("player1")
        panel.findViewById<EditText>(R.id.ext_pass).setText("secret1")
        panel.findViewById<EditText>(R.id.cs_confirm_pass).setText("secret1")
        panel.findViewById<View>(R.id.cs_login).performClick()
        val end = System.currentTimeMillis() + 10_000
        while (XinYuYou.userEvent().isLogOut() && System.currentTimeMillis() < end) idle(50)
    }

    private fun idle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun shot(activity: Activity, name: String) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.jumpDrawablesToCurrentState()
        view.draw(android.graphics.Canvas(bitmap))
        val file = File("target/screens/$name.png").apply { parentFile.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${file.absolutePath}")
    }
}
