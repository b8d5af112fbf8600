/*
 * Contract for a back-press hook that answers with a Boolean.
 */
package com.braberen.projektxd.fragments

interface IOnBackPressed {
    fun onBackPressed() : Boolean
}
