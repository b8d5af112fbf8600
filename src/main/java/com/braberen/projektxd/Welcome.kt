package com.braberen.projektxd

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Written by newInstance and read back in onCreate.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [Welcome.newInstance] factory method to
 * create an instance of this fragment.
 */
class Welcome : Fragment() {

    private var param1: String? = null
    private var param2: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are null when the fragment is created without newInstance, and both params
        // then stay null.
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }



    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {


        // Inflate the layout for this fragment
        val view =  inflater.inflate(R.layout.fragment_welcome, container, false)

        val btn = view.findViewById<Button>(R.id.btnWelcomeNext)
        btn.setOnClickListener{

            view.findNavController().navigate(R.id.action_welcome_to_login)

        }



        // Skip the welcome screen when a password is already stored
        GlobalScope.launch(Dispatchers.Main) {

            val password : String

            // Reads the activity's own preference file. A missing "password" yields an empty
            // string.
            val sharedPref = requireActivity().getPreferences(Context.MODE_PRIVATE)
            password = sharedPref.getString("password", "").orEmpty()

            // An empty or whitespace-only password counts as none, and the welcome screen stays.
            if(!password.isBlank()){
                view.findNavController().navigate(R.id.action_welcome_to_list)
            }




        }

        return view
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment Welcome.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            Welcome().apply {
                // Kept in the arguments Bundle so the values are restored when the fragment is
                // recreated.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
