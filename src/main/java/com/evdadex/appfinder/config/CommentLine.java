/*
 * Holds a comment or blank line of the config file; the no-argument form has empty text and prints
 * as an empty line.
 */
package com.evdadex.appfinder.config;

public class CommentLine extends Line
{
  public CommentLine(String text)
  {
    super(text);
  }
  
  public CommentLine()
  {
    super("");
  }
}
