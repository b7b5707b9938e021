package app.recommendation2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import recommendation.data.RecommendationObjectType;

import app.sync.ApiRequest;
import app.sync.AttendeeApi;

import io.reactivex.Completable;

/**
 * Filter source that loads a JSON array from an API request and parses each object; subclasses
 * supply the request and the parser.
 */
public abstract class AbstractFilterSource implements FilterSource<JSONObject> {

    /**
     * Build the API request for loading filters
     *
     * @param requestedTypes the requested types
     * @return ApiRequest
     */
    public abstract ApiRequest buildRequest(List<RecommendationObjectType> requestedTypes);

    /**
     * Needs a sync token; a request for exactly the single type "a" also needs the attendee list
     * to be enabled, while null or any other list skips that check.
     */
    @Override
    public boolean isAvailable(List<RecommendationObjectType> requestedTypes) {

        AttendeeApi api = AttendeeApi.getInstance();
        return (api.hasSyncToken() &&
                (requestedTypes == null ||
                        requestedTypes.size() != 1 ||
                        !requestedTypes.get(0).getType().equals("a") ||
                        api.isAttendeeListEnabled()));

    }

    /**
     * This base never creates tasks and always returns an error result.
     */
    @Override
    public Completable createTask(ApiRecommendation result, boolean included) {

        // Not supported
        return Completable.error(new UnknownSourceException());

    }

    @Override
    public void fetchFilters(List<RecommendationObjectType> requestedTypes, Callback callback) {

        // The callback runs when the enqueued request completes, not before fetchFilters returns.
        buildRequest(requestedTypes).
            withArrayHandler((success, request, json) -> {

                AbstractFilterSource.this.handleResponse(callback, success, request, json);

            }).
            enqueue();

    }

    /**
     * Handle the result of an ApiRequest
     *
     * @param callback the callback of the request
     * @param success was the request successful
     * @param request the request object
     * @param json the json response
     */
    private void handleResponse(Callback callback, boolean success, ApiRequest request, JSONArray json) {

        // A successful response with a null body counts as an empty list, not as an error.
        if(success) {

            if(json == null) {

                json = new JSONArray();
            }

            List<ApiRecommendation> recommendations = new ArrayList<>();
            for (int i = 0; i < json.length(); i++) {

                // Entries that aren't objects, that fail to parse, or whose type is "invalid" are
                // dropped without reporting an error.
                JSONObject entryJson = json.optJSONObject(i);
                if(entryJson != null) {

                    ApiRecommendation recommendation = parseFilter(entryJson);
                    // Note: All matches that are invalid will be ignored
                    if(recommendation != null && !"invalid".equals(recommendation.getObjectType().getType())) {

                        recommendations.add(recommendation);

                    }

                }

            }

            callback.onSuccess(recommendations);

        } else {

            // No error message is passed on, so callbacks must accept null.
            callback.onError(null);

        }

    }

}
