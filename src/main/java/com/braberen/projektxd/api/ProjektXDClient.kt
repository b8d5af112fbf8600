/*
 * Wraps a JSON-over-HTTP server API in suspend calls that each POST to a fixed path under a base
 * URL and return the decoded response data. All calls share one Ktor client and three pieces of
 * state: whether init succeeded, whether login succeeded, and the environment fetched at login.
 * Calls must run in order: init first, then login, because most other calls check these flags and
 * throw before sending anything. Each call throws when the response reports failure, joining the
 * returned errors into the message. Any exception inside a request is logged and rethrown, so
 * callers see the original error.
 */
package com.braberen.projektxd.api

import android.net.Uri
import android.util.Log
import io.ktor.client.HttpClient
import io.ktor.client.features.json.JsonFeature
import io.ktor.client.features.json.serializer.KotlinxSerializer
import io.ktor.client.request.post
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType

/**
 * The constructor URL may be null. In that case setUrl must run before the first request, or
 * reading the uninitialised _url throws.
 */
class ProjektXDClient(url: String?) {
    /**
     * mainInit compares this value with the version the server reports, and APIVersion exposes it
     * to callers.
     */
    private val API_VERSION = "3";

    /**
     * The paths below are relative. joinUrl appends them to the base URL for each request.
     */
    private val URL_INIT = "Init"
    private val URL_LOGIN = "mobile/main/Login"
    private val URL_LOGOUT = "mobile/loggedInUser/Logout"
    private val URL_GETENV = "mobile/loggedInUser/GetEnv"
    private val URL_MAIN_INIT = "mobile/main/Init"
    private val URL_USER_INDEX = "mobile/user/Index"
    private val URL_PROJECT_INDEX = "mobile/project/Index"
    private val URL_TODO_ACTION = "mobile/todo/Actions"
    private val URL_TODO_TICKET = "mobile/todo/Tickets"
    private val URL_TICKET_CREATE = "mobile/ticket/Create"
    private val URL_TICKET_UPDATE = "mobile/ticket/Update"
    private val URL_ACTION_UPDATE = "mobile/action/Update"

    val APIVersion: String
        get() = API_VERSION

    private lateinit var _url: String
    /**
     * With the Kotlinx serializer installed, request bodies are encoded as JSON and each response
     * is decoded into the type declared at the call site.
     */
    private var _httpClient = HttpClient {
        install(JsonFeature) {
            serializer = KotlinxSerializer()
        }
    }
    /**
     * Only a successful init() sets this, and nothing in this class resets it.
     */
    private var _isInit: Boolean = false
    /**
     * Set by a successful login. It is cleared by a successful logout, or by any exception during
     * login, including a failed environment fetch.
     */
    private var _isLogin: Boolean = false
    private var _env: EvaluationGetEnvResult? = null

    /**
     * This replaces the base URL for all later requests. Flags and the cached environment are
     * kept.
     */
    fun setUrl(url: String) {
        _url = url
    }

    init {
        if(url != null) {
            this._url = url;
        }
    }

    /**
     * This must succeed before login, mainInit or any data call is allowed. It is the only place
     * _isInit becomes true.
     */
    suspend fun init() {
        try {
            val result: EvaluationInit = _httpClient.post {
                url(joinUrl(_url, URL_INIT))
                contentType(ContentType.Application.Json)
                body = ""
            }

            if (result.success) {
                _isInit = true
            } else {
                // The errors are formatted with InitLine. The resulting exception is caught by the
                // handler below, logged and rethrown.
                throw Exception("API init success return false: " + result.errors.joinToString(transform = InitLine))
            }
        } catch (exception: Exception) {
            Log.e("Error", "projektXD API init call failed: ${exception.message}")
            throw exception
        }
    }

    /**
     * Returns false when the server rejects the credentials, leaving the flags unchanged. Returns
     * true only after the environment has also been fetched and cached.
     */
    suspend fun login(username: String, password: String): Boolean {
        if (!_isInit) {
            throw Exception("Please first init API connection!")
        }
        try {
            val data: EvaluationLoginPost = EvaluationLoginPost(
                EvaluationLoginPostUser(username, password)
            )

            val result: EvaluationLogin = _httpClient.post {
                url(joinUrl(_url, URL_LOGIN))
                contentType(ContentType.Application.Json)
                body = data
            }

            if (result.success) {
                // The flag is set before _getEnv runs because _getEnv itself requires a logged-in
                // state and would otherwise throw.
                _isLogin = result.success
                _env = _getEnv()
            }
            return result.success
        } catch (exception: Exception) {
            // Any failure, including a GetEnv failure after the server accepted the login, leaves
            // the client logged out.
            _isLogin = false
            Log.e("Error", "projektXD API login call failed: ${exception.message}")
            throw exception
        }
    }

    /**
     * Returns false, and stays logged in, when the server reports failure without an exception.
     */
    suspend fun logout(): Boolean {
        if (!_isInit) {
            throw Exception("Please first init API connection!")
        }
        if (!_isLogin) {
            throw Exception("Please first login!")
        }
        try {
            val result: EvaluationLogout = _httpClient.post {
                url(joinUrl(_url, URL_LOGOUT))
                contentType(ContentType.Application.Json)
                body = ""
            }

            if (result.success) {
                _isLogin = false
                return true
            }
        } catch (exception: Exception) {
            Log.e("Error", "projektXD API logout call failed: ${exception.message}")
            throw exception
        }
        return false
    }

    /**
     * Fetches the environment from the server on every call. login uses it to fill _env. Callers
     * that only need the cached value should use getEnv().
     */
    suspend fun _getEnv(): EvaluationGetEnvResult {
        if (!_isInit) {
            throw Exception("Please first init API connection!")
        }
        if (!_isLogin) {
            throw Exception("Please first login!")
        }
        try {
            val result: EvaluationGetEnv = _httpClient.post {
                url(joinUrl(_url, URL_GETENV))
                contentType(ContentType.Application.Json)
                body = ""
            }

            if (result.success) {
                // A success response is expected to carry data. A missing data field fails here
                // with a NullPointerException, which is logged and rethrown.
                return result.data!!
            } else {
                throw Exception("API GetEnv success return false: " + result.errors.joinToString(transform = GetEnvLine))
            }
        } catch (exception: Exception) {
            Log.e("Error", "projektXD API getEnv call failed: ${exception.message}")
            throw exception
        }
    }

    /**
     * Returns the environment cached at login, without a request. The result is null until the
     * first successful login.
     */
    fun getEnv(): EvaluationGetEnvResult? {
        return _env
    }

    /**
     * This needs only init, not login. A response with success false is returned as it is, so the
     * caller must check success itself.
     */
    suspend fun mainInit(): EvaluationMainInit {
        if (!_isInit) {
            throw Exception("Please first init API connection!")
        }
        try {
            val result: EvaluationMainInit = _httpClient.post {
                url(joinUrl(_url, URL_MAIN_INIT))
                contentType(ContentType.Application.Json)
                body = ""
            }

            if (result.success) {
                // For example, if the server reports "2" while API_VERSION is "3",
                // ProjektXDClientVersionException is thrown instead of returning the result.
                if (result.data.mobileVersion != API_VERSION) {
                    throw ProjektXDClientVersionException("Your API version: ${result.data.mobileVersion} is wrong!")
                }
            }
            return result
        } catch (exception: Exception) {
            Log.e("Error", "projektXD API main/Init call failed: ${exception.message}")
            throw exception
        }
    }

    /**
     * A null projectRole asks for the unfiltered index. A role such as "x" is sent nested as
     * EvaluationUserRequest(EvaluationUserProjectRoleRequest("x")).
     */
    suspend fun getUserIndex(projectRole: String? = null): List<EvaluationUserIndexResultEntry> {
        if (!_isInit) {
            throw Exception("Please first init API connection!")
        }
        if (!_isLogin) {
            throw Exception("Please first login!")
        }
        try {
            // Without a project role an empty request object is sent
            var data: Any = EvaluationEmpty()
            if (projectRole != null) {
                data = EvaluationUserRequest(
                    EvaluationUserProjectRoleRequest(projectRole)
                )
            }
            val result: EvaluationUserIndex = _httpClient.post {
                url(joinUrl(_url, URL_USER_INDEX))
                contentType(ContentType.Application.Json)
                body = data
            }

            if (result.success) {
                return result.data
            } else {
                throw Exception("API user/index success return false: " + result.errors.joinToString(transform = GetUserIndexLine))
            }
        } catch (exception: Exception) {
            Log.e("Error", "projektXD API user/index call failed: ${exception.message}")
            throw exception
        }
    }

    suspend fun getProjectIndex(): List<EvaluationProject> {
        if (!_isInit) {
            throw Exception("Please first init API connection!")
        }
        if (!_isLogin) {
            throw Exception("Please first login!")
        }
        try {
            val data = EvaluationEmpty()
            val result: EvaluationProjectIndex =
                _httpClient.post {
                    url(joinUrl(_url, URL_PROJECT_INDEX))
                    contentType(ContentType.Application.Json)
                    body = data
                }

            if (result.success) {
                return result.data
            } else {
                throw Exception("API project/index success return false: " + result.errors.joinToString(transform = GetProjectIndexLine))
            }
        } catch (exception: Exception) {
            Log.e("Error", "projektXD API project/index call failed: ${exception.message}")
            throw exception
        }
    }

    /**
     * Besides init and login, this needs the environment cached by login, although the environment
     * is not sent with the request.
     */
    suspend fun getTodoAction(): EvaluationTodoActionResult {
        if (!_isInit) {
            throw Exception("Please first init API connection!")
        }
        if (!_isLogin) {
            throw Exception("Please first login!")
        }
        if (_env == null) {
            throw Exception("Env is empty!")
        }
        try {
            val data = EvaluationEmpty()
            val result: EvaluationTodoAction = _httpClient.post {
                url(joinUrl(_url, URL_TODO_ACTION))
                contentType(ContentType.Application.Json)
                body = data
            }

            if (result.success) {
                return result.data!!
            } else {
                throw Exception("API todo/Actions success return false: " + result.errors.joinToString(transform = GetTodoActionLine))
            }
        } catch (exception: Exception) {
            Log.e("Error", "projektXD API todo/Actions call failed: ${exception.message}")
            throw exception
        }
    }

    /**
     * This follows the same precondition checks and error handling as getTodoAction, but uses the
     * tickets path and its own error formatter.
     */
    suspend fun getTodoTicket(): EvaluationTicketResult {
        if (!_isInit) {
            throw Exception("Please first init API connection!")
        }
        if (!_isLogin) {
            throw Exception("Please first login!")
        }
        if (_env == null) {
            throw Exception("Env is empty!")
        }
        try {
            val data = EvaluationEmpty()
            val result: EvaluationTodoTicket = _httpClient.post {
                url(joinUrl(_url, URL_TODO_TICKET))
                contentType(ContentType.Application.Json)
                body = data
            }

            if (result.success) {
                return result.data!!
            } else {
                throw Exception("API todo/Ticket success return false: " + result.errors.joinToString(transform = GetTodoTicketLine))
            }
        } catch (exception: Exception) {
            Log.e("Error", "projektXD API todo/Ticket call failed: ${exception.message}")
            throw exception
        }
    }

    /**
     * The ticket and any logs go in one EvaluationTicketUpdate body. By default an empty log list
     * is sent. Returns the ticket entry the server sends back.
     */
    suspend fun updateTicket(
        ticket: EvaluationTicketUpdateEntry,
        logs: List<EvaluationSendLog> = emptyList()
    ): EvaluationTodoTicketEntry {
        if (!_isInit) {
            throw Exception("Please first init API connection!")
        }
        if (!_isLogin) {
            throw Exception("Please first login!")
        }
        if (_env == null) {
            throw Exception("Env is empty!")
        }
        try {
            val data = EvaluationTicketUpdate(ticket, logs)

            val result: EvaluationTicketUpdateResult =
                _httpClient.post {
                    url(joinUrl(_url, URL_TICKET_UPDATE))
                    contentType(ContentType.Application.Json)
                    body = data
                }

            if (result.success) {
                return result.data!!
            } else {
                // Unlike the read calls, the message has no fixed prefix: it consists only of the
                // errors formatted by UpdateTicketSuffix.
                throw Exception(result.errors.joinToString(transform = UpdateTicketSuffix))
            }
        } catch (exception: Exception) {
            Log.e("Error", "projektXD API ticket/Update call failed: ${exception.message}")
            throw exception
        }
    }

    /**
     * This mirrors updateTicket but posts to the create path. It decodes the same
     * EvaluationTicketUpdateResult response type.
     */
    suspend fun createTicket (
        ticket: EvaluationTicketCreateEntry,
        logs: List<EvaluationSendLog> = emptyList()
    ): EvaluationTodoTicketEntry {
        if (!_isInit) {
            throw Exception("Please first init API connection!")
        }
        if (!_isLogin) {
            throw Exception("Please first login!")
        }
        if (_env == null) {
            throw Exception("Env is empty!")
        }
        try {
            val data = EvaluationTicketCreate(ticket, logs)

            val result: EvaluationTicketUpdateResult =
                _httpClient.post {
                    url(joinUrl(_url, URL_TICKET_CREATE))
                    contentType(ContentType.Application.Json)
                    body = data
                }

            if (result.success) {
                return result.data!!
            } else {
                throw Exception(result.errors.joinToString(transform = CreateTicketSuffix))
            }
        } catch (exception: Exception) {
            Log.e("Error", "projektXD API ticket/Create call failed: ${exception.message}")
            throw exception
        }
    }

    /**
     * The action and its logs go in one EvaluationActionUpdate body. Returns the updated action
     * entry from the server.
     */
    suspend fun updateAction (
        action: EvaluationActionUpdateEntry,
        logs: List<EvaluationSendLog> = emptyList()
    ): EvaluationTodoActionEntry {
        if (!_isInit) {
            throw Exception("Please first init API connection!")
        }
        if (!_isLogin) {
            throw Exception("Please first login!")
        }
        if (_env == null) {
            throw Exception("Env is empty!")
        }
        try {
            val data = EvaluationActionUpdate(action, logs)

            val result: EvaluationActionUpdateResult =
                _httpClient.post {
                    url(joinUrl(_url, URL_ACTION_UPDATE))
                    contentType(ContentType.Application.Json)
                    body = data
                }

            if (result.success) {
                return result.data!!
            } else {
                throw Exception(result.errors.joinToString(transform = UpdateActionSuffix))
            }
        } catch (exception: Exception) {
            Log.e("Error", "projektXD API action/Update call failed: ${exception.message}")
            throw exception
        }
    }

    /**
     * Reports only whether init() has succeeded on this instance. The server is not asked again.
     */
    fun isInit(): Boolean {
        return _isInit
    }

    /**
     * This reflects the local flag. It can stay true after the server ends a session on its own.
     */
    fun isLogin(): Boolean {
        return _isLogin
    }

    companion object {
        fun joinUrl(base: String, path: String): String {
            return Uri.parse(base)
                .buildUpon()
                .appendEncodedPath(path)
                .build()
                .toString()
        }
    }

}
