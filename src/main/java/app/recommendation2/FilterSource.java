package app.recommendation2;

import java.util.List;

import recommendation.data.RecommendationObjectType;

import io.reactivex.Completable;

/**
 * A source of recommendation filters, parsed from inputs of type T; loading runs asynchronously
 * and reports through Callback.
 */
public interface FilterSource<T> {

    /**
     * Callback for filter source load requests
     */
    interface Callback {

        /**
         * Get called when the filter source has successfully loaded all available filters
         *
         * @param filters the filters
         */
        void onSuccess(List<ApiRecommendation> filters);

        /**
         * Get called when the filter source fails to load
         *
         * @param errorMessage the error message
         */
        void onError(String errorMessage);

    }

    /**
     * Is this filter source actually available
     *
     * @param requestedTypes the requested types
     * @return boolean
     */
    boolean isAvailable(List<RecommendationObjectType> requestedTypes);

    /**
     * Fetch the filters from the source
     *
     * @param requestedTypes the requested types
     * @param callback the callback
     */
    void fetchFilters(List<RecommendationObjectType> requestedTypes, Callback callback);

    /**
     * Create a task for the given result
     *
     * @param result the result
     * @param included whether the result is included
     * @return TaskResult
     */
    Completable createTask(ApiRecommendation result, boolean included);

    /**
     * Parse a filter instance from the given input type
     *
     * @param input the input
     * @return ApiRecommendation
     */
    ApiRecommendation parseFilter(T input);

}
