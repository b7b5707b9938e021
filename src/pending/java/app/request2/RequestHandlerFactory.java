/*
 * Factory that turns each Request into a PayloadSource by delegating to RequestHandler.create.
 */
package app.request2;

import app.request.PayloadSource;
import app.request.Request;

public class RequestHandlerFactory implements PayloadSource.Factory {
    @Override
    public PayloadSource create(Request request) {
        return RequestHandler.create(request);
    }
}
