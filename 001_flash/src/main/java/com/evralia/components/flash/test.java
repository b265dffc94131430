package com.evralia.components.flash;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class test {

	private String xml = "";

	public static void main(String[] args) {

	
		/* Read list of supported FORMATS */

		String[] formats_reader = ImageIO.getReaderFormatNames();
		// Prints the ImageIO reader format names, then the writer names.
		for(int i=0;i<formats_reader.length;i++){
			System.out.println(formats_reader[i]);	
		}

		System.out.println("\n\r");

		String[] formats_writer = ImageIO.getWriterFormatNames();
		for(int i=0;i<formats_writer.length;i++){
			System.out.println(formats_writer[i]);	
		}

		/* Resize an image using standard Java */

		try {
			int scaledWidth = 100;
			int scaledHeight = 100;
			File file = new File("D:\\Systems\\server\\Tomcat 6.0\\webapps\\pinUpload\\files\\pinLayout.png");
			BufferedImage image = ImageIO.read(file);
			int type = image.getType();
			// This copies the source image type. A TYPE_CUSTOM (0) source, which this constructor
			// does not take, gets TYPE_INT_ARGB instead.
			BufferedImage scaled = new BufferedImage(scaledWidth,scaledHeight,type == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : type);
			Graphics2D g2d = (Graphics2D) scaled.getGraphics();
			// A 400x200 source gives factors 0.25 and 0.5, so drawing at 0,0 fills 100x100.
			g2d.scale((double) scaledWidth/image.getWidth(),(double) scaledHeight/image.getHeight());
			g2d.drawImage(image, 0, 0, null);
			// Overwrites the source file with GIF data under its .png name.
			ImageIO.write(scaled,"gif",file);
			
	


		} catch (Exception e) {
			System.out.println(e.getMessage());
		}


	}

}
