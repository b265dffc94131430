/*
 * Runs the main method of class test on a generated 400 by 200 PNG and checks two effects.
 * Standard output must list png among its words, and the same file must afterwards hold a 100 by
 * 100 GIF. During the call, System.out is swapped for a buffer; the finally block restores it and
 * deletes the image.
 */
package com.evralia.components.flash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.junit.Test;

public class testTest {

	@Test
	public void printsFormatsAndResizesImageToGif() throws Exception {
		// surefire runs in the module folder, where the Windows path of the program is a plain file name
		File image = new File("D:\\Systems\\server\\Tomcat 6.0\\webapps\\pinUpload\\files\\pinLayout.png");
		ImageIO.write(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB), "png", image);
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		PrintStream console = System.out;
		System.setOut(new PrintStream(output, true));
		try {
			test.main(new String[0]);

			// Splitting on whitespace means png has to appear as a whole word, not inside a longer
			// one.
			assertTrue(Arrays.asList(output.toString().split("\\s+")).contains("png"));
			try (ImageInputStream in = ImageIO.createImageInputStream(image)) {
				Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
				// The reader is picked from the file's content rather than its .png name, which is
				// what reveals the change of format.
				ImageReader reader = readers.next();
				assertEquals("gif", reader.getFormatName().toLowerCase());
				reader.setInput(in);
				assertEquals(100, reader.getWidth(0));
				assertEquals(100, reader.getHeight(0));
			}
		} finally {
			System.setOut(console);
			image.delete();
		}
	}

}
