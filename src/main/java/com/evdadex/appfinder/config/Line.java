/*
 * Base config line holding raw text; its toString appends the shared separator that ConfigFile
 * splits and joins on.
 */
package com.evdadex.appfinder.config;

public class Line
{
  private String text;
  
  public final void setText(String text) {
    this.text = text;
  }
  public Line(String text) {
    this.text = text;
  }
  
  @Override
  public String toString() {
    return text + ConfigFile.lineSeparator;
  }
}
