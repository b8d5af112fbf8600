/*
 * Stand-in for the two servers the app talks to, which can't be had here: the maker's sign-in
 * service (CheckLogin) and the customer's own server that ProjektXDClient calls. It is not part of
 * the app. One HTTP server on 127.0.0.1 answers both, keeps its data in memory and starts from a
 * data file of users, projects, tickets and actions (standin-data.json beside this file).
 * The sign-in part is a plain stand-in: it only checks the id, user name and password and points
 * the app at this server.
 */
package com.braberen.projektxd.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.io.File
import java.net.InetSocketAddress
import java.time.Instant
import java.util.UUID

@Serializable
data class StandInRole(val unid: String, val name: String, val context: String)

@Serializable
data class StandInUser(val name: String, val unid: String, val password: String, val roles: List<StandInRole> = emptyList())

/** Its keys are the ones the app reads for a project. */
@Serializable
data class StandInProject(
    val unid: String, val name: String, val description: String? = null,
    val collectionType: String, val priority: String? = null, val buffer: Int? = null
)

@Serializable
data class StandInLog(
    val unid: String, val created: String? = null, val edited: String? = null,
    val msg: String? = null, val creator: String? = null, val editor: String? = null
)

/** A ticket or an action; owner and delegated are user unids, project a project unid. */
@Serializable
data class StandInItem(
    val unid: String, var name: String, var description: String? = null,
    var owner: String, var delegated: String? = null, var project: String? = null,
    var priority: String? = null, var private: Boolean = false, var progressGroup: String? = null,
    var reminder: String? = null, var end: String? = null, val level: Int = 1,
    val logs: MutableList<StandInLog> = mutableListOf()
)

@Serializable
data class StandInData(
    val id: String, val users: List<StandInUser>, val projects: List<StandInProject>,
    val tickets: MutableList<StandInItem>, val actions: MutableList<StandInItem>
)

class StandInServer(private val data: StandInData, port: Int = 0, private val apiVersion: String = "3") {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val json = Json { ignoreUnknownKeys = true }

    /** ProjektXDClient keeps no cookies, so the last login is the user every later call answers for. */
    private var current: StandInUser? = null

    val url: String
        get() = "http://127.0.0.1:${server.address.port}/"
    val checkLoginUrl: String
        get() = url + "CheckLogin"

    init {
        server.createContext("/") { handle(it) }
    }

    fun start(): StandInServer = apply { server.start() }

    fun stop() = server.stop(0)

    fun tickets(): List<StandInItem> = synchronized(this) { data.tickets.toList() }

    fun actions(): List<StandInItem> = synchronized(this) { data.actions.toList() }

    private fun handle(exchange: HttpExchange) {
        val body = exchange.requestBody.readBytes().decodeToString()
        val request = runCatching { json.parseToJsonElement(body) as? JsonObject }.getOrNull() ?: JsonObject(emptyMap())
        val answer = synchronized(this) { answer(exchange.requestURI.path.trim('/'), request) }
        val bytes = (answer ?: JsonObject(emptyMap())).toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(if (answer == null) 404 else 200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun answer(path: String, request: JsonObject): JsonObject? {
        when (path) {
            "CheckLogin" -> return checkLogin(request)
            "Init" -> return success(null)
            "mobile/main/Init" -> return success(buildJsonObject {
                put("isLoggedIn", current != null)
                put("mobileVersion", apiVersion)
            })
            "mobile/main/Login" -> {
                val user = request["user"]?.jsonObject
                current = data.users.find {
                    it.name == user?.text("loginName") && it.password == user.text("loginPassword")
                }
                return buildJsonObject { put("success", current != null) }
            }
        }
        val me = current ?: return failure("Not logged in")
        return when (path) {
            "mobile/loggedInUser/GetEnv" -> success(buildJsonObject { put("loggedInUser", userEntry(me.unid)!!) })
            "mobile/user/Index" -> {
                val context = request["projectRole"]?.jsonObject?.text("context")
                success(JsonArray(data.users.filter { user -> context == null || user.roles.any { it.context == context } }.map { user ->
                    buildJsonObject {
                        put("name", user.name)
                        put("unid", user.unid)
                        put("ProjectRoles", JsonArray(user.roles.map { json.encodeToJsonElement(it) }))
                    }
                }))
            }
            "mobile/project/Index" -> success(JsonArray(data.projects.map { json.encodeToJsonElement(it) }))
            "mobile/todo/Tickets" -> success(todo(data.tickets, me, ::ticketEntry))
            "mobile/todo/Actions" -> success(todo(data.actions, me, ::actionEntry))
            "mobile/ticket/Create" -> {
                val ticket = StandInItem(unid = UUID.randomUUID().toString(), name = "", owner = me.unid)
                data.tickets.add(ticket)
                success(ticketEntry(edit(ticket, request["ticket"]!!.jsonObject, request, me)))
            }
            "mobile/ticket/Update" -> update(data.tickets, request["ticket"]!!.jsonObject, request, me, ::ticketEntry)
            "mobile/action/Update" -> update(data.actions, request["action"]!!.jsonObject, request, me, ::actionEntry)
            else -> null
        }
    }

    private fun checkLogin(request: JsonObject): JsonObject {
        val user = data.users.find { it.name == request.text("username") && it.password == request.text("password") }
        if (request.text("id") != data.id || user == null) {
            return buildJsonObject { put("success", false) }
        }
        return success(buildJsonObject {
            put("displayName", user.name)
            put("hardKillReached", false)
            put("id", data.id)
            put("softKillReached", false)
            put("unid", user.unid)
            put("url", url)
        })
    }

    /** The user's own and delegated items, another user's private ones left out, in the four lists. */
    private fun todo(items: List<StandInItem>, me: StandInUser, entry: (StandInItem) -> JsonObject): JsonObject {
        val lists = items
            .filter { (it.owner == me.unid || it.delegated == me.unid) && !(it.private && it.owner != me.unid) }
            .groupBy {
                when {
                    it.end != null -> "finished"
                    it.reminder != null && runCatching { Instant.parse(it.reminder).isAfter(Instant.now()) }.getOrDefault(false) -> "reminder"
                    it.owner == me.unid && it.delegated != null && it.delegated != me.unid -> "pending"
                    else -> "inProgress"
                }
            }
        return buildJsonObject {
            for (list in listOf("finished", "inProgress", "pending", "reminder")) {
                put(list, JsonArray(lists[list].orEmpty().map(entry)))
            }
        }
    }

    private fun update(
        items: List<StandInItem>, sent: JsonObject, request: JsonObject, me: StandInUser, entry: (StandInItem) -> JsonObject
    ): JsonObject {
        val item = items.find { it.unid == sent.text("unid") } ?: return failure("Unknown unid: ${sent.text("unid")}")
        return success(entry(edit(item, sent, request, me)))
    }

    /** Takes the sent fields (a missing one clears it) and adds the sent logs, written by the user. */
    private fun edit(item: StandInItem, sent: JsonObject, request: JsonObject, me: StandInUser): StandInItem {
        item.name = sent.text("name") ?: item.name
        item.description = sent.text("description")
        item.delegated = sent.text("delegated")
        item.reminder = sent.text("reminder")
        item.end = sent.text("end")
        item.progressGroup = if (sent["progress"]?.jsonPrimitive?.booleanOrNull == true) sent.text("progressGroup") else null
        // Only tickets send these
        if (sent.containsKey("private")) {
            item.private = sent["private"]!!.jsonPrimitive.booleanOrNull == true
            item.priority = sent.text("priority")
            item.project = sent.text("project")
        }
        request["Logs"]?.jsonArray?.forEach { log ->
            item.logs.add(StandInLog(UUID.randomUUID().toString(), log.jsonObject.text("date"), msg = log.jsonObject.text("msg"), creator = me.unid))
        }
        return item
    }

    private fun ticketEntry(item: StandInItem): JsonObject = buildJsonObject {
        itemFields(item)
        item.priority?.let { put("priority", it) }
        put("private", item.private)
        userEntry(item.owner)?.let { put("Owner", it) }
    }

    private fun actionEntry(item: StandInItem): JsonObject = buildJsonObject {
        itemFields(item)
        put("level", item.level)
        userEntry(item.owner)?.let { put("ProjectRoleUser", it) }
    }

    private fun JsonObjectBuilder.itemFields(item: StandInItem) {
        put("name", item.name)
        put("unid", item.unid)
        item.description?.let { put("description", it) }
        item.end?.let { put("end", it) }
        item.reminder?.let { put("reminder", it) }
        item.progressGroup?.let { put("progressGroup", it) }
        userEntry(item.delegated)?.let { put("Delegated", it) }
        data.projects.find { it.unid == item.project }?.let { put("Project", json.encodeToJsonElement(it)) }
        put("Logs", JsonArray(item.logs.map { log ->
            buildJsonObject {
                put("unid", log.unid)
                log.created?.let { put("created", it) }
                log.edited?.let { put("edited", it) }
                log.msg?.let { put("msg", it) }
                userEntry(log.creator)?.let { put("Creator", it) }
                userEntry(log.editor)?.let { put("Editor", it) }
            }
        }))
    }

    private fun userEntry(unid: String?): JsonObject? = data.users.find { it.unid == unid }?.let {
        buildJsonObject {
            put("name", it.name)
            put("unid", it.unid)
        }
    }

    private fun success(payload: JsonElement?) = buildJsonObject {
        put("success", true)
        payload?.let { put("data", it) }
    }

    private fun failure(error: String) = buildJsonObject {
        put("success", false)
        put("errors", JsonArray(listOf(JsonPrimitive(error))))
    }

    private fun JsonObject.text(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull

    companion object {
        fun load(file: File): StandInData = Json { ignoreUnknownKeys = true }.decodeFromString(file.readText())
    }
}

/** Arguments: port, data file, API version. */
fun main(args: Array<String>) {
    val server = StandInServer(
        StandInServer.load(File(args.getOrElse(1) { "stubs/standin-data.json" })),
        args.getOrElse(0) { "8090" }.toInt(),
        args.getOrElse(2) { "3" }
    ).start()
    println("Stand-in servers on ${server.url}, CheckLogin at ${server.checkLoginUrl}")
}
