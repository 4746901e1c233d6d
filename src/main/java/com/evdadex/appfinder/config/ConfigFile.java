/*
 * Loads a whitespace-separated key/values config file into a list of Line objects, edits it, and
 * writes it back. The constructor reads the whole file as UTF-8 and splits it on the shared
 * separator. Each trimmed piece becomes a blank or comment CommentLine, or else a PropertyLine.
 * putValue keeps each value under at most one key and sets the modified flag. save and toString
 * rebuild the text by joining each line's toString, which adds its own separator.
 */
package com.evdadex.appfinder.config;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public final class ConfigFile
{
  private List<Line> lines;
  public static String lineSeparator = "\n";
  private static String commentPrefix = "#";
  private static String encoding = "utf-8";
  public Path path;
  public boolean modified;
  
  public ConfigFile(String fileName)
    throws IOException
  {
    path = FileSystems.getDefault().getPath(fileName);
    FileInputStream input = null;
    
    lines = new ArrayList<>();
    try {
      input = new FileInputStream(fileName);
      // The buffer is sized by available() and filled with one read, so the file is taken in a
      // single pass rather than in a loop.
      byte[] bytes = new byte[input.available()];
      input.read(bytes);
      String content = new String(bytes, encoding);
      // split drops trailing empty pieces, so "a\n\n" yields just ["a"]; an empty file yields
      // [""], which becomes one blank line and saves as "\n".
      String[] rawLines = content.split(lineSeparator);
      for (String rawLine : rawLines) {
        // Trimming removes a trailing '\r' and indentation, so comments and properties are stored
        // and rewritten without leading or trailing whitespace.
        String trimmed = rawLine.trim();
        if (trimmed.length() == 0) {
          lines.add(new CommentLine());
        } else if (trimmed.startsWith(commentPrefix)) {
          lines.add(new CommentLine(trimmed));
        } else {
          lines.add(new PropertyLine(trimmed));
        }
      }
    }
    finally {
      if (input != null) {
        input.close();
      }
    }
  }
  
  public final void save(String fileName) throws IOException {
    FileOutputStream output = null;
    try {
      output = new FileOutputStream(fileName);
      String content = toString();
      byte[] bytes = content.getBytes(encoding);
      output.write(bytes);
    } finally {
      if (output != null) {
        output.close();
      }
    }
  }
  
  /**
   * Example: with lines "x 1 2" and "y 3", putValue("y","1") gives "x 2" and "y 3 1", while
   * putValue("z","3") empties "y", drops that line, and appends "z 3". The first pass also takes
   * the value off the target key's own line.
   */
  public final void putValue(String key, String value)
  {
    // Detach the value from any line that currently holds it
    List<Integer> emptyIndices = new ArrayList<>();
    for (int i = 0; i < lines.size(); i++) {
      Line line = lines.get(i);
      if (line instanceof PropertyLine) {
        PropertyLine property = (PropertyLine)line;
        if (property.getValues().contains(value)) {
          property.removeValue(value);
          if (property.getValues().size() == 0) {
            emptyIndices.add(i);
          }
        }
      }
    }
    
    // Remove from the end so earlier indices stay valid
    for (int k = emptyIndices.size() - 1; k >= 0; k--) {
      lines.remove(emptyIndices.get(k).intValue());
    }
    

    // Only the first line whose key matches is used, so duplicate keys further down never receive
    // the value.
    int index = -1;
    for (int j = 0; j < lines.size(); j++) {
      Line line = lines.get(j);
      if (line instanceof PropertyLine) {
        PropertyLine candidate = (PropertyLine)line;
        if (candidate.getKey().equals(key)) {
          index = j;
          break;
        }
        
      }
    }
    
    if (index != -1) {
      PropertyLine existing = (PropertyLine)lines.get(index);
      existing.addValue(value);
    } else {
      lines.add(new PropertyLine(key, value));
    }
    // The flag is set on every call, even when the value was already under that key; nothing here
    // clears it, and save leaves it set.
    modified = true;
  }
  
  @Override
  public final String toString()
  {
    // Each line adds its own trailing separator, so the output always ends with one and has no
    // extra separator between lines.
    StringBuffer buffer = new StringBuffer();
    for (Line line : lines) {
      buffer.append(line.toString());
    }
    return buffer.toString();
  }
}
