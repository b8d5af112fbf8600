package com.braberen.projektxd.api

import io.ktor.client.call.TypeBase

/**
 * This class only provides the reified info for the kotlinx.serialization deserializer
 **/

@Suppress("unused")
class UpdateTicketResponseType : TypeBase<EvaluationTicketUpdateResult>()
