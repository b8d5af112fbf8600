/*
 * Lists the INTERN and EXTERN project roles, each paired with a short context code.
 */
package com.braberen.projektxd.api

enum class ProjectRole(val context: String){
    INTERN("int"),
    EXTERN("ext");

}
