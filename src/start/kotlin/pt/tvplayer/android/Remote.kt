package pt.tvplayer.android

import android.graphics.Bitmap
import android.os.Looper
import android.os.SystemClock
import android.view.InputDevice
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.text.AnnotatedString
import androidx.test.platform.app.InstrumentationRegistry
import java.io.BufferedReader
import java.io.File
import java.io.PrintStream
import java.util.concurrent.TimeUnit
import org.robolectric.Shadows.shadowOf
import pt.tvplayer.android.stubs.StandInServer

/**
 * The TV's remote control and screen for MainActivity hosted by Robolectric: reads what the app
 * shows from its semantics tree and passes clicks, text and keys to it. Used by ./start and by the
 * tests.
 */
class Remote(private val rule: AndroidComposeTestRule<*, MainActivity>, private val server: StandInServer) {

    /** The remote's own input device: Compose's text fields move the focus on only for a key from a device. */
    private val dpad = InputDevice.Builder().setId(1).setName("remote").setSources(InputDevice.SOURCE_DPAD).build()

    init {
        rule.mainClock.autoAdvance = false
        // A TV has no touch screen: its windows, those shown and those to come, are out of touch mode.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        rule.runOnUiThread { windowViews().forEach { it.viewRootImpl?.touchModeChanged(false) } }
    }

    /**
     * Each window's semantics nodes, read straight from its Compose root: the test rule's own
     * queries wait for idle, which a dialog's window under Robolectric may never reach.
     */
    private fun windows(): List<List<SemanticsNode>> {
        val windows = mutableListOf<List<SemanticsNode>>()
        rule.runOnUiThread {
            composeRoots().forEach { root ->
                val nodes = mutableListOf<SemanticsNode>()
                fun walk(node: SemanticsNode) {
                    nodes += node
                    node.children.forEach(::walk)
                }
                walk(root.semanticsOwner.rootSemanticsNode)
                windows += nodes
            }
        }
        return windows
    }

    private fun SemanticsNode.texts(): List<String> = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
        listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text) +
        config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    /** The texts and content descriptions shown, top to bottom; the focused node starts with ">". */
    fun lines(): List<String> {
        val out = mutableListOf<String>()
        windows().forEach { nodes ->
            nodes.sortedWith(compareBy({ it.boundsInRoot.top.toInt() }, { it.boundsInRoot.left })).forEach { node ->
                val texts = node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                    listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text?.takeIf { it.isNotEmpty() }?.let { "[$it]" }) +
                    node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
                if (texts.isNotEmpty()) {
                    val focused = node.config.getOrNull(SemanticsProperties.Focused) == true
                    out += (if (focused) "> " else "  ") + texts.joinToString(" | ")
                }
            }
        }
        return out
    }

    fun screen(): String = lines().joinToString("\n")

    fun shows(text: String): Boolean = lines().any { it.contains(text) }

    /** Clicks the first node, topmost window first, whose text or content description contains [text]. */
    fun click(text: String) {
        waitFor(text, 5_000)
        val node = windows().asReversed().flatten()
            .firstOrNull { n -> n.config.getOrNull(SemanticsActions.OnClick) != null && n.texts().any { it.contains(text) } }
            ?: error("nothing to click shows \"$text\"")
        rule.runOnUiThread { node.config[SemanticsActions.OnClick].action?.invoke() }
        settle()
    }

    /** Replaces the text of the field whose label or placeholder contains [label]. */
    fun type(label: String, value: String) {
        waitFor(label, 5_000)
        val node = windows().asReversed().flatten()
            .firstOrNull { n -> n.config.getOrNull(SemanticsActions.SetText) != null && n.texts().any { it.contains(label) } }
            ?: error("no field shows \"$label\"")
        rule.runOnUiThread { node.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(value)) }
        settle()
    }

    /**
     * Under Robolectric a dialog's window whose content changed can be left without the layout pass
     * it asks for, or keep asking for one, so waitForIdle may wait for ever: while a dialog is open
     * the Compose layout pass is run here instead, frame by frame, until none is pending.
     */
    private fun layOutDialog() {
        var quiet = 0
        var frames = 0
        while (quiet < 3 && frames++ < 120) {
            frame()
            var pending = false
            rule.runOnUiThread {
                composeRoots().filter { it.hasPendingMeasureOrLayout }.forEach { pending = true; it.measureAndLayoutForTest() }
            }
            quiet = if (pending) 0 else quiet + 1
        }
    }

    /** The root view of each window shown, bottom to top. */
    private fun windowViews(): List<View> {
        @Suppress("UNCHECKED_CAST")
        val windows = WindowManagerGlobal::class.java.getDeclaredField("mViews").apply { isAccessible = true }
            .get(WindowManagerGlobal.getInstance()) as List<View>
        return windows.toList().filter { it.isAttachedToWindow }
    }

    private fun composeRoots(): List<ViewRootForTest> {
        val roots = mutableListOf<ViewRootForTest>()
        fun collect(view: View) {
            if (view is ViewRootForTest) roots += view
            if (view is ViewGroup) (0 until view.childCount).forEach { collect(view.getChildAt(it)) }
        }
        windowViews().forEach(::collect)
        return roots
    }

    fun key(name: String) {
        val code = when (name.uppercase()) {
            "DPAD_UP" -> KeyEvent.KEYCODE_DPAD_UP
            "DPAD_DOWN" -> KeyEvent.KEYCODE_DPAD_DOWN
            "DPAD_LEFT" -> KeyEvent.KEYCODE_DPAD_LEFT
            "DPAD_RIGHT" -> KeyEvent.KEYCODE_DPAD_RIGHT
            "DPAD_CENTER" -> KeyEvent.KEYCODE_DPAD_CENTER
            "ENTER" -> KeyEvent.KEYCODE_ENTER
            "BACK" -> KeyEvent.KEYCODE_BACK
            else -> error("unknown key $name")
        }
        // As on a TV, the top window (the dialog while one is open) has focus, and the key goes through
        // its view root, which moves the focus on for a direction key that nothing handles.
        rule.runOnUiThread {
            val windows = windowViews()
            windows.forEach { if (it.hasWindowFocus() != (it === windows.last())) it.viewRootImpl.windowFocusChanged(it === windows.last()) }
            shadowOf(Looper.getMainLooper()).idle()
            val root = windows.last().viewRootImpl
            for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
                val time = SystemClock.uptimeMillis()
                val event = KeyEvent(time, time, action, code, 0, 0, dpad.id, 0, 0, InputDevice.SOURCE_DPAD)
                shadowOf(event).setDevice(dpad)
                root.dispatchInputEvent(event)
            }
        }
        settle()
    }

    /** Lets [ms] pass for the UI clock, the main looper and the background loading. */
    fun waitMs(ms: Long) {
        var left = ms
        while (left > 0) {
            val step = minOf(left, 50L)
            Thread.sleep(step)
            rule.runOnUiThread { shadowOf(Looper.getMainLooper()).idleFor(step, TimeUnit.MILLISECONDS); Snapshot.sendApplyNotifications() }
            rule.mainClock.advanceTimeBy(step)
            left -= step
        }
        settle()
    }

    /** Waits up to [ms] until the screen shows [text]. */
    fun waitFor(text: String, ms: Long = 10_000): Boolean {
        var waited = 0L
        while (waited < ms) {
            if (shows(text)) return true
            waitMs(100)
            waited += 100
        }
        return shows(text)
    }

    /** Runs what the action posted and draws the next frames. */
    private fun settle() {
        repeat(3) { frame() }
        if (composeRoots().size > 1) layOutDialog() else rule.waitForIdle()
    }

    /**
     * Runs what the main looper has due, applies state set outside composition and draws a frame.
     * Compose's own sender of that state runs on AndroidUiDispatcher.Main, which under Robolectric
     * can stay waiting for a message that the reset between two tests dropped.
     */
    private fun frame() {
        rule.runOnUiThread { shadowOf(Looper.getMainLooper()).idle(); Snapshot.sendApplyNotifications() }
        rule.mainClock.advanceTimeByFrame()
    }

    fun shot(file: String) {
        val bitmap = rule.onRoot().captureToImage().asAndroidBitmap()
        File(file).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    fun log(): List<String> = server.takeNewRequests()

    /** Reads one command a line until the end of [input] or until the app closes, answering on [out]. */
    fun run(input: BufferedReader, out: PrintStream) {
        while (true) {
            val line = input.readLine()?.trim() ?: return
            if (line.isEmpty()) continue
            val command = line.substringBefore(' ')
            val arg = line.substringAfter(' ', "").trim()
            runCatching {
                when (command) {
                    "screen" -> out.println(screen())
                    "click" -> click(arg)
                    "type" -> type(arg.substringBefore('='), arg.substringAfter('=', ""))
                    "key" -> key(arg)
                    "wait" -> waitMs(arg.toLong())
                    "shot" -> shot(arg)
                    "log" -> log().forEach(out::println)
                    else -> out.println("? commands: screen, click TEXT, type LABEL=VALUE, key NAME, wait MS, shot FILE, log")
                }
            }.onFailure { out.println("! ${it.message ?: it.javaClass.simpleName}") }
            out.println("ok")
            out.flush()
            if (rule.activity.isFinishing) {
                out.println("closed: the app has finished")
                return
            }
        }
    }
}
