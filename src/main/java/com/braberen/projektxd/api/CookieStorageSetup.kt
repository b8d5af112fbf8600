/*
 * Sets up the HTTP cookie feature to store every cookie that servers send.
 */
package com.braberen.projektxd.api

import io.ktor.client.features.cookies.AcceptAllCookiesStorage
import io.ktor.client.features.cookies.HttpCookies

internal val CookieStorageSetup: HttpCookies.Config.() -> Unit = { this.storage = AcceptAllCookiesStorage() }
