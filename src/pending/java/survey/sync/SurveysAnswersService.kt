package survey.sync

import es.h_2
import ov.a_2
import ov.f_2
import ov.k_2
import ov.o_2
import ov.t_2

interface SurveysAnswersService {

    @o_2("/v1/surveys/answers")
    @k_2("Content-Type: application/json; charset=utf-8")
    fun submitAnswers(@a_2 submitRequest: AnswersSyncRequest) : h_2<AnswersSyncResponse>

    @f_2("/v1/surveys/answers")
    @k_2("Content-Type: application/json; charset=utf-8")
    fun fetchAnswers(@t_2("data_version") dataVersion: String?) : h_2<AnswersSyncResponse>
}
