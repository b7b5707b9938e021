/*
 * Loads recommendation matches for the tags that a ScheduleRecommendConfig supplies. buildRequest
 * makes an authenticated GET to the matches endpoint, with those tags and any requested type names
 * as parameters. The inherited fetchFilters enqueues that request and passes each JSON object of
 * the array response to parseFilter. Entries that fail to parse come back as null, and the base
 * class drops them along with any entry whose type is "invalid".
 */
package app.recommendation2;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiEndpoint;

import app.recommend.ScheduleRecommendConfig;

import recommendation.data.RecommendationObjectType;

import app.sync.ApiRequest;
import app.sync.AuthApiRequest;

public class CriteriaFilterSource extends AbstractFilterSource {
    private static final String TAG = CriteriaFilterSource.class.toString();

    private final ScheduleRecommendConfig criteriaProvider;

    /**
     * Implicitly create a criteria filter source
     *
     * @param criteriaProvider the criteria/tags provider
     */
    public CriteriaFilterSource(ScheduleRecommendConfig criteriaProvider) {

        this.criteriaProvider = criteriaProvider;

    }

    @Override
    public ApiRequest buildRequest(List<RecommendationObjectType> requestedTypes) {

        ApiRequest request = AuthApiRequest.create(ApiEndpoint.matches).get();
        Map<String, Object> data = new HashMap<>();
        // The tags are read from the provider each time a request is built, so a changed tag set
        // is used on the next fetch.
        data.put("criteria", new JSONArray(criteriaProvider.getTags()));
        data.put("short_codes", 1);

        // When requestedTypes is null or empty, the filters parameter is left out entirely rather
        // than sent as an empty array.
        if (requestedTypes != null && requestedTypes.size() > 0) {
            JSONArray requestedTypesArray = new JSONArray();

            for (RecommendationObjectType type : requestedTypes) {

                requestedTypesArray.put(type.getType());

            }

            data.put("filters", requestedTypesArray);
        }

        request.withParams(data);
        return request;

    }

    @Override
    public ApiRecommendation parseFilter(JSONObject jsonObject) {

        try {
            String serial = jsonObject.getString("serial");

            // Only the type string comes from the response; the second constructor argument is
            // always null here.
            RecommendationObjectType type = new RecommendationObjectType(jsonObject.getString("type"), null);
            JSONObject matchJson = jsonObject.getJSONObject("match");

            String matchType = matchJson.getString("type");
            String matchPhrase = matchJson.optString("phrase");

            // The serials array is optional: when it is missing, the null check in the loop
            // condition stops the loop at once and the code list stays empty.
            JSONArray serials = matchJson.optJSONArray("serials");
            List<String> codes = new ArrayList<>();
            for(int i = 0; serials != null && i < serials.length(); i++) {

                codes.add(serials.optString(i));

            }

            return new DefaultApiRecommendation(serial, type, matchType, matchPhrase, codes);

        } catch (JSONException e) {
            // A missing serial, type, match object or match type ends up here, and the method
            // returns null so the base class skips this entry.
            Log.e(TAG, "JSON FAIL", e);
        }

        return null;

    }

}
