package pt.tvplayer.android

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import pt.tvplayer.android.data.LocalRepository
import pt.tvplayer.android.data.Screen
import pt.tvplayer.android.stubs.StandInServer
import pt.tvplayer.android.ui.TVPlayerViewModel

/** MainActivity against the stand-in server, driven as a user drives it. */
@RunWith(AndroidJUnit4::class)
abstract class AppTest {
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Each test's app starts with no preferences and no files. The view-model factory keeps the
     * first test's Application in a static field (one Application per process on a device, a new
     * one per test here), so it is dropped too.
     */
    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
            val context = ApplicationProvider.getApplicationContext<android.content.Context>()
            context.getSharedPreferences("tv_player", android.content.Context.MODE_PRIVATE).edit().clear().commit()
            context.filesDir.listFiles()?.forEach { it.deleteRecursively() }
            server.takeNewRequests()
            System.clearProperty("stubs.clipSeconds")
        }
    }).around(rule)

    val remote by lazy { Remote(rule, server) }
    val vm: TVPlayerViewModel get() = ViewModelProvider(rule.activity)[TVPlayerViewModel::class.java]
    val repo: LocalRepository get() = LocalRepository(ApplicationProvider.getApplicationContext())

    @After
    fun resetServer() {
        server.updateJsonOverride = null
        if (!serverUp) server = StandInServer().start().also { serverUp = true }
    }

    /** Past the splash and the update dialog, on the login screen. */
    fun startApp() {
        server.updateJsonOverride = """{"versionCode":1,"versionName":"1.0","apkUrl":"http://127.0.0.1:{port}/a.apk"}"""
        remote.waitMs(2200)
    }

    fun login(user: String = "tv1", pass: String = "pass1") {
        startApp()
        assertShows("USER")
        remote.type("USER", user)
        remote.type("PASSWORD", pass)
        // With the remote: USER has the focus; down to PASSWORD, down to ENTRAR, OK.
        remote.key("DPAD_DOWN")
        remote.key("DPAD_DOWN")
        remote.key("DPAD_CENTER")
        remote.waitFor(if (user == "tv1") "TV AO VIVO" else "")
        if (vm.screen == Screen.HOME) remote.waitMs(300)
    }

    fun stopServer() {
        server.stop()
        serverUp = false
    }

    fun assertShows(text: String) = assertTrue("screen shows \"$text\":\n${remote.screen()}", remote.waitFor(text))

    fun assertNotShown(text: String) {
        for (i in 0 until 10) if (remote.shows(text)) remote.waitMs(100)
        assertFalse("screen shows no \"$text\":\n${remote.screen()}", remote.shows(text))
    }

    /** Looks only at the requests made since the previous check (or the test's start). */
    fun assertRequested(part: String) {
        remote.waitMs(300)
        val fresh = server.takeNewRequests()
        assertTrue("stand-in got a request with $part: $fresh", fresh.any { it.contains(part) })
    }

    fun assertScreen(screen: Screen) = assertEquals(screen, vm.screen)

    companion object {
        lateinit var server: StandInServer
        private var serverUp = false

        @JvmStatic
        @BeforeClass
        fun startServer() {
            server = StandInServer().start()
            serverUp = true
        }

        @JvmStatic
        @AfterClass
        fun stopServerAfterAll() {
            if (serverUp) server.stop()
            serverUp = false
        }
    }
}
