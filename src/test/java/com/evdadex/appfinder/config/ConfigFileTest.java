/*
 * Checks how ConfigFile reads a hosts-style file and writes it back. roundTrip writes the given
 * text to a fresh temporary file and loads it. It applies at most one putValue, saves over the
 * same path and returns the saved text for comparison.
 */
package com.evdadex.appfinder.config;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigFileTest
{
  @Rule
  public TemporaryFolder temp = new TemporaryFolder();
  
  private String roundTrip(String content, String key, String value) throws Exception
  {
    File file = temp.newFile();
    Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    ConfigFile config = new ConfigFile(file.getPath());
    // A null key makes the round trip a plain load and save.
    if (key != null) {
      config.putValue(key, value);
    }
    config.save(file.getPath());
    return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
  }
  
  @Test
  public void saveKeepsCommentsAndBlanksAndJoinsPropertiesWithOneSpace() throws Exception
  {
    assertEquals("# hosts\n\n127.0.0.1 localhost box\n# end\n",
        roundTrip("# hosts\n\n127.0.0.1\tlocalhost   box\n# end\n", null, null));
  }
  
  @Test
  public void putValueMovesTheValueToTheFirstLineOfTheKey() throws Exception
  {
    assertEquals("10.0.0.5 other\n10.0.0.9 x dev\n10.0.0.9 y\n",
        roundTrip("10.0.0.5 dev other\n10.0.0.6 dev\n10.0.0.9 x\n10.0.0.9 y\n", "10.0.0.9", "dev"));
  }
  
  @Test
  public void putValueAppendsALineForANewKey() throws Exception
  {
    assertEquals("# hosts\n10.0.0.5 other\n10.0.0.7 dev\n",
        roundTrip("# hosts\n10.0.0.5 other dev\n", "10.0.0.7", "dev"));
  }
}
