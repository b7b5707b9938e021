/*
 * Creates each payload source from a request by passing it to Venue2.fromRequest.
 */
package app.payload;

import app.core.PayloadSource;
import app.core.Request;

public class PayloadSourceFactoryImpl implements PayloadSource.Factory
{
    @Override
    public PayloadSource create(Request route)
    {
        return Venue2.fromRequest(route);
    }
}
