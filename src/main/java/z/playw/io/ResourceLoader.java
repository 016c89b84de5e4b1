package z.playw.io;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Loads images and raw bytes from the "/x/" resource folder.
 */
public final class ResourceLoader
{
    private static ResourceLoader instance;

    public static ResourceLoader getInstance()
    {
        if (instance == null)
        {
            instance = new ResourceLoader();
        }
        return instance;
    }

    /**
     * @param path file name inside "/x/"
     * @return the image, or null if it could not be loaded
     */
    public static Image loadImage(String path)
    {
        Image image = null;
        try
        {
            // Paths are relative to the "/x/" folder on the classpath.
            image = Image.createImage("/x/" + path);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * @param path file name inside "/x/"
     * @return the file contents, or null if it could not be loaded
     */
    public final byte[] loadBytes(String path)
    {
        try
        {
            // A missing resource gives a null stream, which ends up in the catch below and makes
            // this return null.
            DataInputStream is = new DataInputStream(getClass().
                    getResourceAsStream("/x/" + path));
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buff = new byte[100];
            int c;
            // Reads in 100-byte chunks until end of stream, so files of any length are collected.
            for (c = is.read(buff); c != -1; c = is.read(buff))
            {
                bos.write(buff, 0, c);
            }
            is.close();
            return bos.toByteArray();

        }
        catch (Exception e)
        {
            System.out.println("Err loading " + path + ": " + e.getMessage());
        }
        return null;
    }
}
