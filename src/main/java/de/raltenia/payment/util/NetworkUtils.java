/*
 * Reads an HTTP entity's content fully into a string.
 */
package de.raltenia.payment.util;

import com.google.common.base.Preconditions;
import com.google.common.io.CharStreams;

import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;

public class NetworkUtils {
  private NetworkUtils() {
    // prevent utility class from public instantiation
  }

  public static String asString(HttpEntity httpEntity) throws IOException {
    Preconditions.checkNotNull(httpEntity);
    // No charset is given, so the platform default decodes the bytes; closing the reader also
    // closes the content stream.
    try (InputStreamReader reader = new InputStreamReader(httpEntity.getContent())) {
      return CharStreams.toString(reader);
    }
  }
}
