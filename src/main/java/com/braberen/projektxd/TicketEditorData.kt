/*
 * Holds the ticket editor's state in a ViewModel, so it outlives configuration changes. Plain vars
 * keep bookkeeping values, and each editable ticket field has its own MutableLiveData, empty until
 * first set, for views to observe and update.
 */
package com.braberen.projektxd

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class TicketEditorData: ViewModel() {

    var isSave: Boolean = false

    var viewItemId: Int? = null
    var userUnid: String = ""
    var owner: String = ""

    val unid    = MutableLiveData<String>()
    var name    = MutableLiveData<String>()
    val description = MutableLiveData<String>()
    val isPrivate =  MutableLiveData<Boolean>()

    val delegate_unid = MutableLiveData<String>()
    val resubmissionon = MutableLiveData<String>()
    val project_unid = MutableLiveData<String>()
    val priority  = MutableLiveData<String>()
    val progressGroup  = MutableLiveData<String>()
    val finishedon = MutableLiveData<String>()
    val log = MutableLiveData<String>()

    val type  = MutableLiveData<ContentListItem.Type>()


}
