/*
 * Inflates the about layout and fills its version text view with the installed package's
 * versionName, put into the version string resource.
 */
package com.braberen.projektxd

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * Shows the app's name and its version.
 */
class About : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_about, container, false)

        // Flags 0 ask only for the basic package record, which is enough to read versionName.
        val packageInfo = requireContext().packageManager.getPackageInfo(requireContext().packageName, 0)
        view.findViewById<TextView>(R.id.txtAboutVersion).text = getString(R.string.version, packageInfo.versionName)

        return view
    }
}
