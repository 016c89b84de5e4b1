/*
 * Checks ResourceLoader with the x/pixel.png test resource: its bytes equal the file's, a missing
 * name gives null rather than an exception, and loadImage decodes it to 3 by 2 pixels.
 */
package z.playw.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import z.playw.planet51racer.MidTest;

public class ResourceLoaderTest
{
    @Test
    public void loadsBytesAndImagesFromX() throws Exception
    {
        MidTest.startGame();
        assertArrayEquals(Files.readAllBytes(Paths.get("src/test/resources/x/pixel.png")),
                          ResourceLoader.getInstance().loadBytes("pixel.png"));
        assertNull(ResourceLoader.getInstance().loadBytes("missing.bin"));
        Image image = ResourceLoader.loadImage("pixel.png");
        assertEquals(3, image.getWidth());
        assertEquals(2, image.getHeight());
    }
}
