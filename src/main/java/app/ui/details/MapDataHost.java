package app.ui.details;

import app.sync.ApiRequest;
import app.sync.SyncRunner;

/**
 * Supplies an API request with its expected response type and a meeting parser.
 */
public interface MapDataHost {
    JsonParser getParser();

    SyncRunner.ResponseType getResponseType();

    ApiRequest getRequest();
}
