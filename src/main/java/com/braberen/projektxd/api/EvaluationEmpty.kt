/*
 * Open serializable class with no properties, so it encodes as an empty object and can be
 * subclassed.
 */
package com.braberen.projektxd.api

import kotlinx.serialization.Serializable

@Serializable
open class EvaluationEmpty
