/*
 * Calls the API clients directly, without the UI, against the test server: a refused sign-in, a
 * server error for an unknown unid, and a mismatched API version. The suspending calls run inside
 * runBlocking, and each ProjektXDClient gets init before login or mainInit.
 */
package com.braberen.projektxd

import com.braberen.projektxd.api.EvaluationCheckLogin
import com.braberen.projektxd.api.EvaluationTicketUpdateEntry
import com.braberen.projektxd.api.ProjektXDClient
import com.braberen.projektxd.api.ProjektXDClientVersionException
import com.braberen.projektxd.api.XDApiClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class ClientFailuresTest : AppTestBase() {
    @Test
    fun wrongPasswordsAreRefusedBySignInAndServer() = runBlocking {
        // The sign-in check goes to the URL that AppTestBase placed in a system property.
        val checked = XDApiClient.instance.checkLogin(EvaluationCheckLogin("demo", "anna", "wrong"))
        assertFalse(checked.success)
        assertNull(checked.data)

        val client = ProjektXDClient(server.url)
        // A refused login must leave the client without an environment.
        client.init()
        assertFalse(client.login("anna", "wrong"))
        assertNull(client.getEnv())
    }

    @Test
    fun updatingAnUnknownUnidThrowsTheServersError() {
        val client = ProjektXDClient(server.url)
        val error = assertThrows(Exception::class.java) {
            runBlocking {
                client.init()
                assertTrue(client.login("anna", "annapass"))
                client.updateTicket(EvaluationTicketUpdateEntry(name = "x", private = false, progress = false, unid = "T-0"))
            }
        }
        // The thrown message is the server's error text for the unid it does not know.
        assertEquals("Unknown unid: T-0 -", error.message)
    }

    @Test
    fun anotherApiVersionIsRefused() {
        // The restarted server reports API version 2 instead of 3, which mainInit must refuse with
        // the version exception.
        server.stop()
        server = startStandIn(apiVersion = "2")
        val client = ProjektXDClient(server.url)
        assertThrows(ProjektXDClientVersionException::class.java) {
            runBlocking {
                client.init()
                client.mainInit()
            }
        }
    }
}
