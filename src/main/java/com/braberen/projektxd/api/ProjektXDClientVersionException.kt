/*
 * Declares an exception type whose message is the string passed in.
 */
package com.braberen.projektxd.api

class ProjektXDClientVersionException(s: String) : Exception(s)
