// Stand-in for the maker's com.zallavia.paracloud library (in-memory, for building and testing com.zallavia.rf).
package com.zallavia.paracloud.util;

import com.zallavia.paracloud.constant.PCHelperConstant;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import javax.imageio.ImageIO;

public class ThumbnailHelper {

	private static final int MAX_SIDE = 128;

	/**
	 * Writes a copy of the image at absPath, scaled to at most 128 px a side, to
	 * thumbnails base path(cloudName) + relPath, in the format of the extension (PNG when there is
	 * no writer for it). Files whose extension ImageIO cannot read, missing files and files that do
	 * not decode are skipped.
	 */
	public static void createThumbnails(String cloudName, String absPath, String relPath, String extension)
			throws IOException {
		if (extension == null || absPath == null || relPath == null) {
			return;
		}
		String ext = extension.toLowerCase();
		if (!Arrays.asList(ImageIO.getReaderFileSuffixes()).contains(ext)) {
			return;
		}
		File source = new File(absPath);
		if (!source.isFile()) {
			return;
		}
		BufferedImage image;
		try {
			image = ImageIO.read(source);
		} catch (IOException e) {
			return;
		}
		if (image == null) {
			return;
		}
		double scale = Math.min(1.0, (double) MAX_SIDE / Math.max(image.getWidth(), image.getHeight()));
		int width = Math.max(1, (int) Math.round(image.getWidth() * scale));
		int height = Math.max(1, (int) Math.round(image.getHeight() * scale));
		boolean jpeg = ext.equals("jpg") || ext.equals("jpeg");
		BufferedImage thumb = new BufferedImage(width, height, jpeg ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = thumb.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(image, 0, 0, width, height, null);
		g.dispose();

		File target = new File(PCHelperConstant.getPropertyFileValueZallaviaThumbnailsBasePath(cloudName) + relPath);
		File parent = target.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		if (!ImageIO.write(thumb, ext, target)) {
			ImageIO.write(thumb, "png", target);
		}
	}
}
