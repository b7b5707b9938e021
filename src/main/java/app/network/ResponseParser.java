/*
 * Turns a response's status, headers and body into a typed result, and may throw any exception.
 */
package app.network;

import java.util.List;
import java.util.Map;

public interface ResponseParser<T> {

    T parse(int status,
            Map<String, List<String>> headers,
            String body) throws Exception;

}
