/*
 * Contract for turning an InputSource into a ParsedResult subtype, letting I/O and OAuth failures
 * propagate.
 */
package parsing;

import java.io.IOException;

import com.github.scribejava.core.exceptions.OAuthException;

import model.InputSource;
import model.ParsedResult;

public interface Parser<T extends ParsedResult> {
  T parse(InputSource source) throws IOException, OAuthException;
}
