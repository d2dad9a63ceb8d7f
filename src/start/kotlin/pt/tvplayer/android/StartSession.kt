/*
 * Runs the app interactively rather than as a test suite. JUnit starts a StandInServer once for
 * the class, and the compose rule launches MainActivity under Robolectric. The single test then
 * hands both to Remote, which works through commands from standard input until it returns, and the
 * server is stopped after the class. main runs the class through JUnitCore, prints each failure's
 * trace to standard error and exits with 0 only when every test passed.
 */
package pt.tvplayer.android

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import kotlin.system.exitProcess
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import pt.tvplayer.android.stubs.StandInServer

/**
 * What ./start runs: the stand-in server, then MainActivity in Robolectric, driven by the commands
 * read from standard input (see Remote.run).
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartSession {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun run() {
        System.err.println("OnBest TV started; stand-in server on ${server.baseUrl}. Commands: screen, click TEXT, type LABEL=VALUE, key NAME, wait MS, shot FILE, log")
        Remote(rule, server).run(System.`in`.bufferedReader(), System.out)
    }

    companion object {
        /**
         * Assigned in startServer before the test runs; run reads it for the printed base URL and
         * passes it to Remote.
         */
        lateinit var server: StandInServer

        @JvmStatic
        @BeforeClass
        fun startServer() {
            server = StandInServer().start()
        }

        @JvmStatic
        @AfterClass
        fun stopServer() {
            server.stop()
        }
    }
}

fun main() {
    val result = JUnitCore().run(StartSession::class.java)
    result.failures.forEach { System.err.println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}
