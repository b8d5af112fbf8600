package com.braberen.projektxd

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.findNavController
import com.braberen.projektxd.db.DBHelper
import com.braberen.projektxd.fragments.IOnBackPressed

/**
 * Hosts the navigation (welcome, login, list, ticket editor, about) under the action bar.
 */
class MainActivity : AppCompatActivity() {

    companion object {
        var instance: MainActivity? = null
    }

    private var _intentText: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = this
        DBHelper.initInstance(this)

        // Text shared to the app becomes the description of a new ticket
        if (intent?.action == Intent.ACTION_SEND && intent.type == "text/plain") {
            _intentText = intent.getStringExtra(Intent.EXTRA_TEXT)
        }

        setContentView(R.layout.activity_main)
    }

    /**
     * The shared text, handed out once; null afterwards and when nothing was shared.
     */
    fun getIntentText(): String? {
        val text = _intentText
        _intentText = null
        return text
    }

    override fun onBackPressed() {
        val navHost = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
        val fragment = navHost?.childFragmentManager?.primaryNavigationFragment
        // A fragment that answers false has handled the back key itself
        if (fragment is IOnBackPressed && !fragment.onBackPressed()) {
            return
        }
        super.onBackPressed()
    }

    override fun onSupportNavigateUp(): Boolean {
        return findNavController(R.id.nav_host_fragment).navigateUp() || super.onSupportNavigateUp()
    }
}
