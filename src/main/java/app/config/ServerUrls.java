package app.config;

import app.api.ApiEndpoint;

/**
 * Addresses on the event server beside its API endpoints.
 */
public final class ServerUrls {

    private ServerUrls() {
    }

    /** Where pictures are uploaded: the server's address and "/upload/image". */
    public static String getImageUploadUrl() {
        return ApiEndpoint.getBaseUrl() + "/upload/image";
    }
}
