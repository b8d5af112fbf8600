package com.braberen.projektxd.api

import android.util.Log
import io.ktor.client.HttpClient
import io.ktor.client.features.cookies.AcceptAllCookiesStorage
import io.ktor.client.features.cookies.HttpCookies
import io.ktor.client.features.json.JsonFeature
import io.ktor.client.features.json.serializer.KotlinxSerializer
import io.ktor.client.request.post
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.json.Json

class XDApiClient private constructor() {
	companion object {
		private const val URL_CHECKLOGIN = "https://api.service.example/product/projektxd/CheckLogin"

		/**
		 * Instancing.
		 */
		private var _instance: XDApiClient? = null
		val instance: XDApiClient
			get() {
				if (_instance == null) {
					_instance = XDApiClient()
				}
				return _instance!!
			}
	}

	// Shared HTTP client.
	protected var _httpClient: HttpClient = HttpClient() {
		// JSON serialization.
		install(JsonFeature) {
			serializer = KotlinxSerializer(Json {
				isLenient = true
				// Extra response fields are skipped instead of failing decoding.
				ignoreUnknownKeys = true
			})
		}

		// HTTP cookies.
		install(HttpCookies) {
			// Cookies are kept in memory for the client's lifetime, and the singleton shares one
			// client, so cookies set by CheckLogin go out with later requests.
			storage = AcceptAllCookiesStorage()
		}
	}

	/**
	 * A general function to check if some login data is okay to be used.
	 */
	suspend fun checkLogin(login: EvaluationCheckLogin): EvaluationCheckLoginResult {
		try {
			// The system property projektxd.checklogin.url points the check at another server.
			return _httpClient.post(System.getProperty("projektxd.checklogin.url").orEmpty().ifEmpty { URL_CHECKLOGIN }) {
				contentType(ContentType.Application.Json)

				body = login
			}
		} catch (e: Exception) {
			// Logged, then rethrown so callers still see the failure.
			Log.e("Error", "XDApiClient checkLogin call failed: ${e.message}")
			// Rethrow.
			throw e
		}
	}
}
