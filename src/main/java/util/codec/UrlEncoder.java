/*
 * Percent-encodes strings as UTF-8 with the JDK form encoder, then rewrites three tokens so the
 * output uses %20 for spaces, %2A for '*' and a plain '~'.
 */
package util.codec;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import com.github.scribejava.core.exceptions.OAuthException;

public abstract class UrlEncoder {

  /**
   * No replacement creates another's token, so the map's iteration order does not change the
   * result.
   */
  private static final Map<String, String> replacements;
  static {
    final Map<String, String> replacementsX = new HashMap<>();
    replacementsX.put("*", "%2A");
    replacementsX.put("+", "%20");
    replacementsX.put("%7E", "~");
    replacements = Collections.unmodifiableMap(replacementsX);
  }

  private static String replaceLiteral(final String source, final String token, final String replacement) {
    // Pattern.quote is needed because replaceAll takes a regex and '*' and '+' are regex
    // metacharacters.
    return source.replaceAll(Pattern.quote(token), replacement);
  }

  /**
   * Percent-encodes the input as UTF-8, writing '*' as %2A, spaces as %20 and leaving '~' unescaped.
   *
   * @param stringToEncode String to be encoded
   * @return The encoded value of the input
   */
  public static String encode(final String stringToEncode) {
    Assertions.checkNotNull(stringToEncode, "Cannot encode null object");

    String encoded;
    try {
      encoded = URLEncoder.encode(stringToEncode, "UTF-8");
    } catch (UnsupportedEncodingException uee) {
      // UTF-8 must be supported by every Java platform.
      throw new OAuthException("Charset not found while encoding string: UTF-8", uee);
    }

    // For example "a b*~" encodes to "a+b*%7E" and is rewritten to "a%20b%2A~"; a literal '+' was
    // already encoded as %2B, so only spaces become %20.
    for (final Map.Entry<String, String> rep : replacements.entrySet()) {
      encoded = replaceLiteral(encoded, rep.getKey(), rep.getValue());
    }
    return encoded;
  }
}
