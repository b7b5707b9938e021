/*
 * On creation, this activity gets the LinkedIn app component, starts login through
 * LinkedInLoginController and reports to the account manager whether the result was
 * LoginResult.Success. It then finishes, so it only stays open while login runs.
 */
package com.pritelor.integration.linkedin.view

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.pritelor.core.model.ProductCore
import app.extensions.getAppComponent2
import integration.linkedin.LinkedInModule
import linkedin.login.LinkedInLoginController
import linkedin.login.LoginResult

/**
 * Utility activity to launch LinkedIn login, record whether it succeeded and finish.
 */
class LinkedInDialogActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val appComponent = ProductCore.getInstance().getAppComponent2(LinkedInModule::class)
        val loginController = LinkedInLoginController(appComponent)

        // Any result that is not LoginResult.Success is reported as a failure.
        loginController.login(this) { result ->
            appComponent.getAccountManager().onLoginResult(result is LoginResult.Success)
            finish()
        }
    }
}
