/*
 * Checks that a first launcher start shows the welcome screen with its next button visible.
 */
package com.braberen.projektxd

import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AppStartTest : AppTestBase() {
    @Test
    fun launcherStartsOnTheWelcomeScreen() {
        launch()
        assertEquals("welcome", screen())
        assertTrue(view<Button>(R.id.btnWelcomeNext).isShown)
    }
}
