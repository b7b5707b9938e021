package com.pritelor.multievent.view

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.multievent.MultiEventComponent
import com.pritelor.core.model.CoreModel
import com.selbero.azimov.R

/**
 * The event picker of a multi-event app: shows the list of the app's events, from which the
 * attendee opens or switches an event.
 */
open class MEGActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_meg)
        if (savedInstanceState == null) {
            val component = CoreModel.getInstance().getComponent(MultiEventComponent::class.java)
            supportFragmentManager.beginTransaction()
                .replace(R.id.meg_container, component.createListFragment())
                .commit()
        }
    }
}
