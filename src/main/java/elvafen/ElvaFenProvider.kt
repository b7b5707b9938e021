package elvafen

import surveys.SurveyRepository
import weltera.WelteRaComponent

/**
 * Web surveys component backed by the surveys of the proxy API.
 */
open class ElvaFenProvider : WelteRaComponent
{
    /**
     * The repository providing the proxy web surveys.
     */
    protected open val repository : ProxyWebSurveyRepository by lazy { ProxyWebSurveyRepository() }

    // The lazy repository is returned, so it is created on first request and reused afterwards.
    override fun surveyRepository(): SurveyRepository {
        return repository
    }

    // No setup is needed because the repository initializes itself lazily.
    override fun initialize() {}

    override fun getPath(): String
        = "/proxy_surveys"

}
