/*
 * Parses and edits one "key value value..." config line, keeping the key and an ordered list of
 * distinct values. ConfigFile reads and changes the values through getValues, addValue and
 * removeValue. The line is always printed by rebuilding it from the key and values, so spacing is
 * normalized and the stored raw text does not affect the output.
 */
package com.evdadex.appfinder.config;

import java.util.ArrayList;
import java.util.List;

public final class PropertyLine extends Line
{
  private String key;
  private List<String> values;
  /**
   * The first separator, a space, is the one used to join the key and values when the line is
   * rebuilt.
   */
  private static char[] separators = { ' ', '\t' };
  
  public final String getKey() {
    return key;
  }
  
  public final List<String> getValues() {
    return values;
  }
  
  /**
   * Builds a fresh line with a single value, as used when putValue appends a key that is not yet
   * present.
   */
  public PropertyLine(String key, String value) {
    super(key + separators[0] + value);
    this.key = key;
    values = new ArrayList<>();
    values.add(value);
  }
  
  /**
   * The value is appended only if no equal value is present, so repeated calls leave one copy.
   */
  public final void addValue(String value)
  {
    boolean found = false;
    for (String existing : values) {
      if (existing.equals(value)) {
        found = true;
      }
    }
    if (!found) {
      values.add(value);
    }
    setText(buildText());
  }
  
  /**
   * Removes every equal copy and leaves the stored text as it is; toString rebuilds from the list,
   * so the printed line still reflects the removal.
   */
  public final void removeValue(String value)
  {
    List<Integer> matchIndices = new ArrayList<>();
    int i = 0;
    for (String existing : values) {
      if (existing.equals(value)) {
        matchIndices.add(i);
      }
      i++;
    }
    // Remove from the end so earlier indices stay valid
    for (int k = matchIndices.size() - 1; k >= 0; k--) {
      int j = matchIndices.get(k);
      values.remove(j);
    }
  }
  
  /**
   * Example: "apps  a\tb" gives key "apps" and values [a, b], since runs of spaces or tabs
   * separate tokens; a line with one token has a key and an empty value list.
   */
  public PropertyLine(String text) {
    super(text);
    

    // Tokens are split on spaces and tabs: the first is the key, the rest are values
    int start = -1;
    values = new ArrayList<>();
    for (int j = 0; j < text.length(); j++) {
      char c = text.charAt(j);
      
      boolean isSeparator = false;
      for (char separator : separators) {
        if (c == separator) {
          isSeparator = true;
          break;
        }
      }
      if ((!isSeparator) && (start < 0)) {
        start = j;
      }
      else if ((isSeparator) && (start >= 0)) {
        String token = text.substring(start, j);
        if (key == null) {
          key = token;
        } else
          values.add(token.trim());
        start = -1;
      }
    }
    // A token that runs to the end of the text has no closing separator, so it is collected after
    // the loop.
    if (start >= 0) {
      String lastToken = text.substring(start, text.length());
      if (key == null) {
        key = lastToken;
      }
      else {
        values.add(lastToken.trim());
      }
    }
  }
  
  private String buildText() {
    StringBuffer buffer = new StringBuffer();
    buffer.append(key);
    for (String value : values) {
      buffer.append(separators[0] + value);
    }
    return buffer.toString();
  }
  
  @Override
  public final String toString() {
    return buildText() + ConfigFile.lineSeparator;
  }
}
