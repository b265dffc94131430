/*
 * Exercises pinEdit in two ways. One drives it as a JSP tag through Spring's mock page context;
 * the other builds it with an id and editor URL and reads the HTML returned by create. Each test
 * gets fresh fields, so the servlet context and the POST request to /app/index.jsp are shared only
 * between render calls within one test. Tag tests check the hidden textarea named after the id,
 * the iframe pointing at pinEdit.jsp under the context path, and the error box. The object tests
 * check how setters become query parameters or objEditor script lines, and which error messages
 * bad settings produce.
 */
package com.evralia.components.web.pinEdit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.servlet.jsp.tagext.Tag;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockBodyContent;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;

public class pinEditTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MockServletContext application = new MockServletContext();
    /**
     * The request is a field so a test can add parameters before rendering, as
     * postedTextWinsOverBody does.
     */
    private MockHttpServletRequest request = new MockHttpServletRequest(application, "POST", "/app/index.jsp");

    // drives the tag as a JSP container does and returns what it wrote; a null body is a tag without one
    private String render(pinEdit tag, String body) throws Exception
    {
        // The iframe URL is built from the context path, which gives /app/editor/pinEdit.jsp in
        // the tag tests.
        request.setContextPath("/app");
        MockHttpServletResponse response = new MockHttpServletResponse();
        tag.setPageContext(new MockPageContext(application, request, response));
        // As a container would, this hands over the body and calls doAfterBody only when the tag
        // asks for its body. doEndTag always runs and must return EVAL_PAGE.
        if (tag.doStartTag() != Tag.SKIP_BODY && body != null)
        {
            tag.setBodyContent(new MockBodyContent(body, response));
            tag.doAfterBody();
        }
        assertEquals(Tag.EVAL_PAGE, tag.doEndTag());
        // Each call writes to a new response, so output from an earlier render of the same tag
        // instance is not included.
        return response.getContentAsString();
    }

    private pinEdit tag(String id)
    {
        pinEdit tag = new pinEdit();
        tag.setId(id);
        return tag;
    }

    @Test
    public void tagRendersEditorWithBodyText() throws Exception
    {
        String html = render(tag("ed1"), "<p>Hello</p>");

        // The body reaches the textarea exactly as given, markup included.
        assertTrue(html.contains("<TEXTAREA style='visibility:hidden;' id='ed1_html' NAME='ed1_html'><p>Hello</p></TEXTAREA>"));
        // (?s) lets the pattern span line breaks, and it requires dev=ed1 to be the last query
        // parameter before the closing quote.
        assertTrue(html.matches("(?s).* id=\"ed1\" style=\"[^\"]*\" src=\"/app/editor/pinEdit\\.jsp\\?[^\"]*dev=ed1\"></iframe>.*"));
        assertTrue(html.contains("function editStartup_ed1(objEditor)"));
        assertTrue(html.contains("function editBeforeRead_ed1()"));
        assertTrue(html.contains("alert('Thank you for using pinEdit evaluation !');"));
    }

    @Test
    public void tagWithEmptyIdWritesErrorBox() throws Exception
    {
        String html = render(tag(""), "<p>Hello</p>");

        assertTrue(html.contains("ID=\"ERROR\""));
        assertTrue(html.contains("Invalid or empty 'id'"));
        assertFalse(html.contains("<iframe"));
    }

    @Test
    public void postedTextWinsOverBody() throws Exception
    {
        // The parameter name is the id plus _html, which is also the name the textarea posts
        // under.
        request.addParameter("ed1_html", "<p>posted</p>");

        String html = render(tag("ed1"), "<p>body</p>");

        assertTrue(html.contains("NAME='ed1_html'><p>posted</p></TEXTAREA>"));
        assertFalse(html.contains("<p>body</p>"));
    }

    @Test
    public void pooledTagStartsEachUseAfresh() throws Exception
    {
        // the container reuses one instance and calls the setters of each use again
        pinEdit tag = tag("ed1");
        tag.setAbsoluteImagePath("/var/images/");
        // Only the image path is set, without its URL, so the first use fails the pair check.
        assertTrue(render(tag, "<p>one</p>").contains("Both AbsoluteImageUrl and AbsoluteImagePath must be set !"));

        tag.setId("ed2");
        tag.setAbsoluteImagePath("");
        // The id is changed and the path cleared before the second render, which must show nothing
        // left over from the first use. A tag with a null body yields an empty textarea.
        assertTrue(render(tag, null).contains("<TEXTAREA style='visibility:hidden;' id='ed2_html' NAME='ed2_html'></TEXTAREA>"));
    }

    @Test
    public void wrongKeyFromApplicationLeavesEvaluationOn() throws Exception
    {
        // The key is read from the application-scope attribute. A value that is not accepted must
        // keep the evaluation message call in the page.
        application.setAttribute("PINEDITLICENSEKEY", "not-a-key");

        String html = render(tag("ed1"), "");

        assertTrue(html.contains("__editShowEvaluationMessage();"));
        assertFalse(html.contains("objEditor.__editSev();"));
    }

    @Test
    public void createFromJavaRewritesUrlAndPassesAttributes()
    {
        // A URL ending in pinEdit.html is turned into pinEdit.jsp in the same folder. The last
        // assertion shows a folder without a trailing slash gets one.
        pinEdit editor = new pinEdit("ed1", "/app/editor/pinEdit.html");
        editor.setLanguage("de");
        editor.setMenu(true);
        editor.setSpellLicenseKey("k");
        editor.setXHTMLType("1");
        editor.setPDFConvertLinks(true);
        // The title holds a quote and a newline, which must reach the script as \" and \n inside a
        // JavaScript string.
        editor.setPDFTitle("Say \"hi\"\nnow");
        String html = editor.create();

        assertTrue(html.contains(" src=\"/app/editor/pinEdit.jsp?"));
        // The language is upper-cased in the query, so de becomes DE; the boolean menu setting is
        // written as 1.
        assertTrue(html.contains("lng=DE"));
        assertTrue(html.contains("me=1"));
        assertTrue(html.contains("spk=k"));
        assertTrue(html.contains("objEditor.globalXHtmlType = \"1\";"));
        assertTrue(html.contains("objEditor.globalPDFConvertLinks = true;"));
        assertTrue(html.contains("objEditor.globalPDFTitle = \"Say \\\"hi\\\"\\nnow\";"));

        assertTrue(new pinEdit("ed1", "/app/editor").create().contains(" src=\"/app/editor/pinEdit.jsp?"));
    }

    @Test
    public void editorUrlErrors()
    {
        pinEdit editor = new pinEdit("ed1", "");
        // An empty editor URL is an error only when PE_VERSION_4 is set. Without it, as the next
        // assertion shows, the iframe falls back to /pinEdit.jsp at the root.
        editor.setVersion(pinEdit.PE_VERSION_4);
        assertTrue(editor.create().contains("Please specify the editor url to pinEdit.html !"));

        assertTrue(new pinEdit("ed1", "").create().contains(" src=\"/pinEdit.jsp?"));
    }

    @Test
    public void absoluteUrlAndPathGoTogether()
    {
        pinEdit editor = new pinEdit("ed1", "/app/editor/");
        editor.setAbsoluteImageUrl("http://host/images/");
        // Setting only the image URL, or below only the document path, yields the error for that
        // pair. Setting both image values writes the iframe and passes the path on as a script
        // global.
        assertTrue(editor.create().contains("Both AbsoluteImageUrl and AbsoluteImagePath must be set !"));

        editor = new pinEdit("ed1", "/app/editor/");
        editor.setAbsoluteDocumentPath("/var/docs/");
        assertTrue(editor.create().contains("Both AbsoluteDocumentUrl and AbsoluteDocumentPath must be set !"));

        editor = new pinEdit("ed1", "/app/editor/");
        editor.setAbsoluteImageUrl("http://host/images/");
        editor.setAbsoluteImagePath("/var/images/");
        String html = editor.create();
        assertTrue(html.contains("<iframe"));
        assertTrue(html.contains("objEditor.globalImagePathAbsolute = \"/var/images/\";"));
    }

    @Test
    public void backslashIsReportedOnlyInDebugMode()
    {
        pinEdit editor = new pinEdit("ed1", "/app/editor/");
        // Outside debug mode the backslash passes through and the editor is still written. With
        // debug mode on, the same value becomes an error message.
        editor.setPageUrl("data\\test.html");
        assertTrue(editor.create().contains("<iframe"));

        editor = new pinEdit("ed1", "/app/editor/");
        editor.setDebugMode(true);
        editor.setPageUrl("data\\test.html");
        assertTrue(editor.create().contains("The parameter 'data\\test.html' may not contain a backslash !"));
    }

    @Test
    public void toolbarXmlFromFile() throws Exception
    {
        File xml = folder.newFile("toolbar.xml");
        // The file contains a CRLF line break and quotes. In the asserted output the break is gone
        // and the quotes are escaped, so the XML fits in one JavaScript string.
        Files.write(xml.toPath(), "<toolbar name=\"t\">\r\n</toolbar>".getBytes("UTF-8"));
        pinEdit editor = new pinEdit("ed1", "/app/editor/");

        // A missing file is reported as false. The successful call is what adds tbx=1 to the
        // iframe query.
        assertFalse(editor.setToolbarXMLPath(new File(folder.getRoot(), "missing.xml").getPath()));
        assertTrue(editor.setToolbarXMLPath(xml.getPath()));
        String html = editor.create();

        assertTrue(html.contains("function editOnToolbar_ed1() {  return \"<toolbar name=\\\"t\\\"></toolbar>\";}"));
        assertTrue(html.contains("tbx=1"));
    }

    @Test
    public void createStartupBuildsEditorPage()
    {
        // The startup page is built without an editor id. Its script maps named parameters such as
        // SPK onto page globals.
        String page = new pinEdit().createStartup();

        assertTrue(page.startsWith("<script>var globalTechnology = 'jsp';var globalEditorPageName = 'pinEdit.jsp';</script>"));
        assertTrue(page.contains("if(para == 'SPK')  globalSpellLicenseKey = aParam[1];"));
        assertTrue(page.endsWith("onload='__editStartup()'></body></html>"));
    }
}
