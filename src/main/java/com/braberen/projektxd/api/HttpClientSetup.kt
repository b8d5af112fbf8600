/*
 * Sets up an HTTP client to convert JSON bodies and keep cookies by installing two features, each
 * with its own setup block from this package.
 */
package com.braberen.projektxd.api

import io.ktor.client.HttpClientConfig
import io.ktor.client.features.cookies.HttpCookies
import io.ktor.client.features.json.JsonFeature

internal val HttpClientSetup: HttpClientConfig<*>.() -> Unit = {
    install(feature = JsonFeature, configure = JsonFeatureSetup)
    install(feature = HttpCookies, configure = CookieStorageSetup)
}
