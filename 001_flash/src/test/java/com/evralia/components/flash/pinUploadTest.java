/*
 * Checks two outputs of pinUpload: the HTML that create builds from its setters, and the XML node
 * tree that createFileList builds from a folder on disk. The first test sets every option and
 * reads back the script include and the movie parameter string. It then calls create again after
 * one more setter, to show the output is rebuilt from the current state. The second test builds a
 * small tree in a JUnit temporary folder and compares the exact list text. It then runs a list
 * with markup characters in its names through a DOM parser.
 */
package com.evralia.components.flash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class pinUploadTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void createPassesOptionsToMovie() {
		pinUpload upload = new pinUpload();
		upload.setBaseUrl("http://host/pinUpload");
		// The asserted string shows baseFileDir=C:/files/upload/, so backslashes come back as
		// forward slashes and a trailing slash is added; baseUrl gains a trailing slash the same
		// way.
		upload.setUploadPath("C:\\files\\upload");
		upload.setUploadUrl("http://host/files/");
		upload.setEnableDelete(false);
		upload.setMaxFileSize(2048);
		String html = upload.create();

		assertTrue(html.startsWith("<script src='http://host/pinUpload/activate.js' type='text/javascript'></script>"));
		assertTrue(html.contains("'movie','http://host/pinUpload/pinUpload?baseFileDir=C:/files/upload/&baseUrl=http://host/pinUpload/&baseFileUrl=http://host/files/&lng=EN&maxFileSize=2048&"));
		assertTrue(html.contains("&enableDelete=0&enableRename=1&"));
		assertTrue(html.contains("&technology=jsp');</script>"));
		// With no background colour set, the bgcolor pair is left out entirely rather than written
		// empty.
		assertFalse(html.contains("bgcolor"));

		upload.setBackgroundColor("#ffffff");
		assertTrue(upload.create().contains("&technology=jsp','bgcolor','#ffffff');</script>"));
	}

	@Test
	public void createFileListNestsFoldersAndSkipsHidden() throws Exception {
		File root = folder.getRoot();
		folder.newFolder("sub");
		folder.newFile("sub/inner.txt");
		folder.newFile("a.txt");
		folder.newFile(".hidden");
		folder.newFolder(".hiddendir");
		String path = root.getAbsolutePath();
		// A folder node has a path ending in a slash and stays open for its children. The root
		// node uses name instead of label, and its path has no trailing slash.
		String sub = "<node label=\"sub\" path=\"" + path + "/sub/\" type=\"0\" >";
		pinUpload upload = new pinUpload();

		assertEquals("<node name=\"/\" path=\"" + path + "\" type=\"0\">" + sub
				+ "<node label=\"inner.txt\" path=\"" + path + "/sub/\" type=\"1\" /></node>"
				+ "<node label=\"a.txt\" path=\"" + path + "/\" type=\"1\" /></node>",
				upload.createFileList(path, true));
		// With false, inner.txt inside sub is also missing, so the flag drops files at every depth
		// but keeps folders. The hidden file and hidden folder are absent from both lists.
		assertEquals("<node name=\"/\" path=\"" + path + "\" type=\"0\">" + sub + "</node></node>",
				upload.createFileList(path, false));

		// the client parses the list as XML, so names with markup characters must come back as they are
		File names = folder.newFolder("Tom & Jerry");
		new File(names, "a<b \"c\".txt").createNewFile();
		Element list = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(upload.createFileList(names.getPath(), true)))).getDocumentElement();
		assertEquals(names.getPath(), list.getAttribute("path"));
		// Parsing only succeeds if &, < and quotes were escaped in the attributes; getAttribute
		// then hands back the unescaped name.
		assertEquals("a<b \"c\".txt", ((Element) list.getFirstChild()).getAttribute("label"));
	}

}
