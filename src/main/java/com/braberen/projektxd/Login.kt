/*
 * Reads the three login fields when the button is tapped and sends them to XDApiClient.checkLogin
 * inside a coroutine. Only a successful result that carries data stores the credentials and the
 * returned user unid in the activity's private preferences, then navigates to the list. A failed
 * check shows a login-failed dialog, and any exception shows a no-network dialog. Nothing is
 * stored unless the check succeeds.
 */
package com.braberen.projektxd

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.findNavController
import com.braberen.projektxd.api.EvaluationCheckLogin
import com.braberen.projektxd.api.XDApiClient
import com.braberen.projektxd.utils.DialogUtil
import kotlinx.coroutines.launch

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * Asks for the id, the user name and the password and checks them with the sign-in service.
 * Stored in the activity's preferences, they let the list sync with the customer's server.
 */
class Login : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_login, container, false)

        view.findViewById<Button>(R.id.btnLogin).setOnClickListener {
            // The fields are read when the button is tapped and sent exactly as typed, with no
            // trimming or emptiness check.
            val id = view.findViewById<EditText>(R.id.inputLoginId).text.toString()
            val username = view.findViewById<EditText>(R.id.inputLoginUsername).text.toString()
            val password = view.findViewById<EditText>(R.id.inputLoginPassword).text.toString()

            // lifecycleScope cancels this request if the fragment is destroyed before the reply
            // arrives.
            lifecycleScope.launch {
                try {
                    val result = XDApiClient.instance.checkLogin(EvaluationCheckLogin(id, username, password))
                    val data = result.data
                    // Both checks are needed, because data.unid is stored below; the local val
                    // lets data be smart-cast to non-null.
                    if (result.success && data != null) {
                        // apply writes the preferences asynchronously, so the navigation below
                        // does not wait for the disk write.
                        requireActivity().getPreferences(Context.MODE_PRIVATE).edit()
                            .putString("id", id)
                            .putString("username", username)
                            .putString("password", password)
                            .putString("userunid", data.unid)
                            .apply()

                        // This navigation runs only after the credentials have been written.
                        view.findNavController().navigate(R.id.action_login_to_list)
                    } else {
                        DialogUtil.showAlertDialog(
                            requireActivity() as AppCompatActivity,
                            getString(R.string.login_failed),
                            getString(R.string.login_failed_msg)
                        )
                    }
                } catch (e: Exception) {
                    // Any exception thrown in the try block, from the network or from the steps
                    // after it, leads to this same no-network dialog.
                    DialogUtil.showAlertDialog(
                        requireActivity() as AppCompatActivity,
                        getString(R.string.none_network),
                        getString(R.string.none_network_msg)
                    )
                }
            }
        }

        return view
    }
}
