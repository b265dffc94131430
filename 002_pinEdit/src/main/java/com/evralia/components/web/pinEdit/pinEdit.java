/*
 * Builds the HTML and JavaScript that embed a browser-based rich-text editor in a page, either as
 * a JSP body tag or through a direct call to create(). The setters fill two tables. attributes
 * becomes the query string of the editor iframe's src through generateUrl, and jsAttributes
 * becomes assignments on the editor object inside a generated startup function through
 * generateJsAttributes. create() checks the license key, fills defaults and validates, then emits
 * a script block, the iframe and a hidden textarea that carries the document text to and from a
 * form post. createStartup() produces the script for the editor page itself, which parses that
 * query string back into page globals.
 */
package com.evralia.components.web.pinEdit;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Per-use state lives in fields and the two tables. create() clears the tables after each call,
 * and doEndTag also resets text, errorMessage, the textarea id and name, and editorUrl, so a
 * reused tag instance starts fresh. Other fields such as the absolute paths, fonts and
 * callBackOnInit keep their values across uses.
 */
public class pinEdit extends BodyTagSupport
{
    /**
     * Shown in the header row of the box built by createErrorMessage.
     */
    public static final String PE_VERSION = "7.1.1106"; 

    //---
    // Private fields
    //--- 
    private String id = ""; 
    /**
     * Document HTML placed inside the hidden textarea. It is always stored through setText, which
     * neutralises closing textarea tags, whether it comes from the tag body or from a posted
     * <id>_html parameter.
     */
    private String text = ""; 
    private String top = "";
    private String left = "";    
    private String width = "100%";
    private String height = "100%";
    private String position = "";
    private String toolbar = "";
    private String toolbarXML = "";
    /**
     * Page the editor loads. When it is empty, the generated startup function copies the hidden
     * textarea's value into the editor instead.
     */
    private String url = "";
    private String style = "";
    /**
     * Used only when setDisplayStyle has not already put a "style" entry into attributes; create()
     * fills it in as the default.
     */
    private String displayStyle = pinEdit.PE_STYLE5;
    /**
     * Default for the "lng" attribute. create() adds it only when setLanguage was not called.
     */
    private String language = "EN";
    private String intellisense = "";
    private String mode = "";
    private String htmlmode = "";       
    private String imagedir = "";
    private String docdir = "";
    private String menu = "";
    private String relativepath = "";
    private String usercode = "";
    private String single ="";
    private String absoluteImageUrl = "";
    private String absoluteImagePath = ""; 
    private String absoluteDocumentUrl = "";
    private String absoluteDocumentPath = "";
    private String absoluteTemplateUrl = "";
    private String absoluteTemplatePath = "";
    private String contextUrl = "";
    private String contextPath = ""; 
    private String relativePathImage = "";
    private String relativePathLink = "";
    /**
     * Base address of the editor page. create() may rewrite it, and generateUrl appends the query
     * string to it in place, so it must hold no query before each create(); doEndTag empties it
     * after printing.
     */
    private String editorUrl = ""; 
    private String hierarchyBar = "";
    private String attributeArea = "";
    private String documentView = "";
    private String readOnly = "";
    private String font = "";
    private String fontSize = "";  
    /**
     * Name of the function on the editor iframe's window that editBeforeRead_<id> calls to read
     * the document back. The intended values are the PE_READMODE_* constants.
     */
    private String readMode = pinEdit.PE_READMODE_HTML;
    /**
     * When empty, validate sets both this and textAreaName to id + "_html", which is also the
     * request parameter checkPost reads after a form post.
     */
    private String textAreaId = "";
    private String textAreaName = "";
    
    private String styleSheetUrl = "";
    private String styleSheet = "";
    /**
     * JavaScript run at the end of the startup function. A bare name without a parenthesis is
     * turned into a call with the editor object.
     */
    private String callBackOnInit = "";
    
    /**
     * When true, the startup function gets the fixed name editOnEditorLoaded and the iframe URL
     * carries no dev parameter.
     */
    private boolean compatibilityMode = false; 
    /**
     * Gates validateinput: setter checks only record errors while this is true.
     */
    private boolean debugMode = false; 
    /**
     * A non-empty value makes create() output the error box instead of the editor. Each failing
     * check overwrites it, so the last failure is the one shown.
     */
    private String errorMessage = ""; 
    private String licenseKey = "";
    /**
     * Cleared only by checkLicense when the key passes every check. It drives the evaluation
     * alert, the evaluation label and whether __editSev is called.
     */
    private boolean isEvaluation = true;
    /**
     * Compared in checkLicense with the integer in the first two characters of the decoded key.
     */
    private int __versionIntern = 70;
    private String userMode = pinEdit.PE_USERMODE_HTML;
    private String PDFLicenseKey = "";
    private String SpellLicenseKey = "";

    /**
     * Only PE_VERSION_5 enables the .jsp address rewriting in create() and the .jsp default in
     * doEndTag.
     */
    private int editorVersion = pinEdit.PE_VERSION_5;
    private boolean editorOnly = false;  
    private boolean supportHttps = false;
    private String documentBackgroundColor = "";
    private String spellDictionaryPath = "";
    private String spellUserDictionaryPath = "";
    private String pdfPage = "";    
    private String tabIndex = "";
    
    //---
    // HashTables
    //---
    private Hashtable attributes = new Hashtable();
    /**
     * Editor property names mapped to Strings, Doubles or Booleans. generateJsAttributes writes
     * them as objEditor assignments, emitting a value whose text is "true" or "false" as a bare
     * boolean.
     */
    private Hashtable jsAttributes = new Hashtable();
    
    //---
    // Static constants
    //---
    public static final int PE_VERSION_4 = 4;
    public static final int PE_VERSION_5 = 5;
    public static final int PE_VERSION_6 = 6;
    
    public static final String PE_STYLE1 = "1";
    public static final String PE_STYLE2 = "2";
    public static final String PE_STYLE3 = "3";
    public static final String PE_STYLE4 = "4";
    public static final String PE_STYLE5 = "5";

    public static final String PE_HTMLMODE_BODY = "1";
    public static final String PE_HTMLMODE_ALL = "2";       
    public static final String PE_HTMLMODE_XHTMLBODY = "3";
    public static final String PE_HTMLMODE_XHTMLALL = "4";
    
    public static final String PE_RETURN_P = "p";
    public static final String PE_RETURN_BR = "br";
    public static final String PE_RETURN_WP = "wp";
    
    public static final String PE_STARTUP_HTML = "H";
    public static final String PE_STARTUP_PREVIEW = "P";    
    
    //---
    // ReadModes
    //---
    public static final String PE_READMODE_HTML = "editGetHtml";
    public static final String PE_READMODE_HTMLBODY = "editGetHtmlBody";
    public static final String PE_READMODE_XHTML = "editGetXHtml"; 
    public static final String PE_READMODE_XHTMLBODY = "editGetXHtmlBody"; 
    public static final String PE_READMODE_TEXT = "editGetText";        

    public static final String PE_USERMODE_HTML = "0";
    public static final String PE_USERMODE_WP = "1";

    public static final String PE_RULER_UNIT_PIXEL = "1";
    public static final String PE_RULER_UNIT_MM = "2";
    public static final String PE_RULER_UNIT_INCH = "3";
    
    //--- PDF ---
    
    public static final String PE_PDF_UNIT_INCH = "1";
    public static final String PE_PDF_UNIT_MM = "2";
    public static final String PE_PDF_UNIT_CM = "3";
    
    public static final String PE_PDF_SIZE_LEGAL = "1";
    public static final String PE_PDF_SIZE_LETTER = "5";
    public static final String PE_PDF_SIZE_A3 = "8";
    public static final String PE_PDF_SIZE_A4 = "9"; 
    
    public static final String PE_PDF_VERSION_STANDARD = "standard";
    public static final String PE_PDF_VERSION_PROFESSIONAL = "professional";
        
	//--- 
	// XHTML
	//---
	public static final String PE_XHTML_10_TRANS = "0";
	public static final String PE_XHTML_10_STRICT = "1";
	public static final String PE_XHTML_11 = "2";
   
    /**
     * Constructor used by the JSP container; id and the settings then arrive through the setters.
     */
    public pinEdit()
    {
        attributes.clear();
        jsAttributes.clear();
        editorUrl = "";
    }           
    
    /**
     * For direct use outside a tag: set the id and editor address here, call the setters, then
     * call create().
     */
    public pinEdit(String id,String url)
    {
        attributes.clear();
        jsAttributes.clear();        
        this.id = id;
        editorUrl = url; 
    }
    
    /**
     * Compared with the PE_VERSION_* constants; only 5 has special handling in this class.
     */
    public void setVersion(int version)
    {
        editorVersion = version;
    }
    
    public void setLicenseKey(String value)
    {
        licenseKey = value;    
    }
    
    public void setId(String value)
    {
        id = value;    
    }
    
    public void setTabIndex(String value)
    {
        tabIndex = value;
    }  
    
    /**
     * Alias of setId; the name attribute and the id share one field, so the last of the two calls
     * wins.
     */
    public void setName(String value)
    {
        id = value;    
    }
    
    public void setEditorUrl(String string)
    {
        editorUrl = string;
    }  
    
    /**
     * Copied into the iframe's inline style by generateCssTag; an empty value leaves that CSS
     * property out.
     */
    public void setPositionWidth(String width)
    {
        this.width = width.trim();
    }
    
    public void setPositionHeight(String height)
    {
        this.height = height.trim();
    }
    
    /**
     * Setting top or left, or both, also makes generateCssTag add position:absolute.
     */
    public void setPositionTop(String top)
    {
        this.top = top.trim();
    }
    
    public void setPositionLeft(String left)
    {
        this.left = left.trim();
    }
    
    /**
     * Kept in the field as well as in the query because the evaluation label reads the field to
     * add "WP" for PE_USERMODE_WP.
     */
    public void setUserMode(String mode)
    {
        userMode = mode;
        attributes.put("um",mode);
    }
    
    public void setDefaultFont(String font)
    {
        this.font = font.trim();
    }    
    
    public void setDefaultFontSize(String fontSize)
    {
        this.fontSize = fontSize.trim();
    }
    
    public void setReadMode(String mode)
    {
        readMode = mode.trim();
    }
    
    public void setTextAreaId(String id)
    {
        textAreaId = id.trim();
    }
    
    public void setTextAreaName(String name)
    {
        textAreaName = name.trim();
    }
    
    //----------------------------------------------------------//
    //                                                          //
    // Attributes                                               //
    //                                                          //
    //----------------------------------------------------------//

    public void setPageUrl(String url)
    {
        // Assigned before validation, so a rejected value is still kept. The validation only
        // records an error, and only in debug mode.
        this.url = url;
        validateinput("The parameter '" + url + "' may not contain a backslash !",url,"backslash");
        attributes.put("url",url);
    }

    public void setStartupMode(String mode)
    {
        attributes.put("sm",mode);
    }

    public void setDisplayStyle(String displayStyle)
    {
        attributes.put("style",displayStyle);
    } 

    public void setLanguage(String lng)
    {
        // Upper-cased, so "de" is sent as "DE". The startup page lower-cases it again to pick
        // config/localization/de.js.
        attributes.put("lng",lng.toUpperCase());
    }
    
    public void setToolbar(String tb)
    {
        attributes.put("tb",tb);
    }
    
    public void setIntellisenseKey(String is)
    {
        attributes.put("is",is);
    }   
    
    public void setHtmlMode(String hm)
    {
        attributes.put("hm",hm);
    }   
    
    public void setReturnMode(String rm)
    {
        // Only "p" and "br" are stored. Any other value, including PE_RETURN_WP, leaves "rm" unset
        // or at its earlier value.
        if (rm.equals(pinEdit.PE_RETURN_P) || rm.equals(pinEdit.PE_RETURN_BR) )
        {
            attributes.put("rm",rm);    
        }
    }

    public void setMenu(boolean me)
    {
        // Boolean options travel as "1"/"0", and the startup script turns them back into booleans
        // with a test of value > 0.
        attributes.put("me",me ? "1" : "0");
    }   
    
    public void setRuler(boolean ruler)
    {
        attributes.put("ru",ruler ? "1" : "0");
    }  
    
    public void setRulerUnit(String ruler)
    {
        attributes.put("ruu",ruler);
    }  
        
    public void setSideBar(boolean bar)
    {
        attributes.put("sib",bar ? "1" : "0");
    }  
    
    public void setStatusBar(boolean bar)
    {
        attributes.put("stb",bar ? "1" : "0");
    }  
    
    public void setToolbarScriptId(String var)
    {
        attributes.put("tbs",var);
    }

    public void setRelativeBaseImageUrl(String var)
    {
        // The relative bases go into the query, while the absolute URLs and paths below go into
        // jsAttributes.
        validateinput("The parameter setRelativeBaseImageUrl('" + var + "') may not contain a backslash.",var,"backslash");
        attributes.put("rpi", var);
    }

    public void setRelativeBaseLinkUrl(String var)
    {
        validateinput("The parameter setRelativeBaseLinkUrl('" + var + "') may not contain a backslash.",var,"backslash");
        attributes.put("rpl", var);
    }  

    public void setAbsoluteImageUrl(String var)
    {
        // In debug mode the URL must start with "http", case-insensitively, and contain no
        // backslash. validate also requires the matching image path to be set.
        validateinput("The parameter setAbsoluteImageUrl('" + var + "') may not contain a backslash.",var,"backslash");
        validateinput("The parameter setAbsoluteImageUrl('" + var + "') must begin with http.",var,"http");
        jsAttributes.put("globalImageUrlAbsolute",var);
        absoluteImageUrl = var;
    }  

    public void setAbsoluteImagePath(String var)
    {
        validateinput("The parameter setAbsoluteImagePath('" + var + "') may not contain a backslash.",var,"backslash");
        // The "dir" check goes through fileExists. The path is also kept in a field so validate
        // can check that it comes paired with the image URL.
        validateinput("The Path you specified in setAbsoluteImagePath('" + var + "') does not exist.",var,"dir");
        jsAttributes.put("globalImagePathAbsolute",var);
        absoluteImagePath = var;
    }  

    public void setAbsoluteDocumentUrl(String var)
    {
        validateinput("The parameter setAbsoluteDocumentUrl('" + var + "') may not contain a backslash.",var,"backslash");
        validateinput("The parameter setAbsoluteDocumentUrl('" + var + "') must begin with http.",var,"http");
        validateinput("The parameter setAbsoluteDocumentUrl('" + var + "') must end with /",var,"endslash");
        jsAttributes.put("globalDocumentUrlAbsolute",var);
        absoluteDocumentUrl = var;
    }  

    public void setAbsoluteDocumentPath(String var)
    {
        validateinput("The parameter setAbsoluteDocumentPath('" + var + "') may not contain a backslash.",var,"backslash");
        validateinput("The Path you specified in setAbsoluteDocumentPath('" + var + "') does not exist.",var,"dir");
        jsAttributes.put("globalDocumentPathAbsolute",var);
        absoluteDocumentPath = var;
    }  

    public void setAbsoluteTemplateUrl(String var)
    {
        validateinput("The parameter setAbsoluteTemplateUrl('" + var + "') may not contain a backslash.",var,"backslash");
        validateinput("The parameter setAbsoluteTemplateUrl('" + var + "') must begin with http.",var,"http");
        // The template URL and path are not kept in fields, so validate does not require them to
        // be set together.
        jsAttributes.put("globalTemplateUrlAbsolute",var);
    }  

    public void setAbsoluteTemplatePath(String var)
    {
        validateinput("The parameter setAbsoluteTemplatePath('" + var + "') may not contain a backslash.",var,"backslash");
        validateinput("The Path you specified in setAbsoluteTemplatePath('" + var + "') does not exist.",var,"dir");
        jsAttributes.put("globalTemplatePathAbsolute",var);
    }  
    
    public void setAbsoluteAutoTextUrl(String var)
    {
        validateinput("The parameter setAbsoluteAutoTextUrl('" + var + "') may not contain a backslash.",var,"backslash");
        validateinput("The parameter setAbsoluteAutoTextUrl('" + var + "') must begin with http.",var,"http");
        validateinput("The parameter setAbsoluteAutoTextUrl('" + var + "') must end with /",var,"endslash");
        jsAttributes.put("globalAutoTextUrlAbsolute",var);
    }  

    public void setAbsoluteAutoTextPath(String var)
    {
        validateinput("The parameter setAbsoluteAutoTextPath('" + var + "') may not contain a backslash.",var,"backslash");
        validateinput("The Path you specified in setAbsoluteAutoTextPath('" + var + "') does not exist.",var,"dir");
        jsAttributes.put("globalAutoTextPathAbsolute",var);
    } 

    public void setAutofocus(boolean af)
    {
        attributes.put("af",af ? "1" : "0");
    }  

    public void setHierarchyBar(boolean hb)
    {
        attributes.put("hb",hb ? "1" : "0");
    }  

    public void setContextUrl(String cu)
    {
        attributes.put("cu",cu);
    }  

    public void setContextPath(String cp)
    {
        attributes.put("cp",cp);
    }  

    public void setDialogFilterDocument(String dfd)
    {
        attributes.put("dfd",dfd);
    }  

    public void setDialogFilterImage(String dfi)
    {
        attributes.put("dfi",dfi);
    }  

    public void setDialogFilterLink(String dfl)
    {
        attributes.put("dfl",dfl);
    }  

    public void setAttributeArea(boolean aa)
    {
        attributes.put("aa",aa ? "1" : "0");
    }  

    public void setDocumentView(boolean dv)
    {
        attributes.put("dv",dv ? "1" : "0");
    }  

    public void setDocumentWidth(int width)
    {
        // Sent as a decimal string, so 800 becomes "800".
        attributes.put("dow",String.valueOf(width));
    }  

    public void setReadOnly(boolean ro)
    {
        attributes.put("ro",ro ? "1" : "0");
    }  

    public void setStyleSheetUrl(String url)
    {
        validateinput("The parameter setStylesheetUrl('" + url + "') may not contain a backslash.",url,"backslash");
        // Written as a link tag in a head section inside the hidden textarea by generateTextArea.
        styleSheetUrl = url.trim();
    }    

    public void setInlineStyle(String styleSheet)
    {
        this.styleSheet = styleSheet.trim();
    }    
    
    public void setText(String html)
    {
        // The three exact casings are replaced by a marker. The regex then prefixes "&lt;" to any
        // remaining case-insensitive "</textarea", so "</TextArea>" becomes "&lt;/TextArea>".
        // Either way the text cannot close the hidden textarea early.
        html = html.replaceAll("</textarea>","###TEXTAREA###");
        html = html.replaceAll("</TEXTAREA>","###TEXTAREA###");
        html = html.replaceAll("</Textarea>","###TEXTAREA###");
        html = html.replaceAll("(?i)<(/textarea)","&lt;$1");
        text = html;
    }
     
    public String getText()
    {
        // Returns the text after setText's replacements, not the HTML as first given.
        return text;
    }    

    public void setCompatibilityMode(boolean cm)
    {
        compatibilityMode = cm;
    }

    public void setDebugMode(boolean dm)
    {
        // Setters validate at the moment they are called, so this must be called before the
        // setters whose checks are wanted; earlier calls are not rechecked.
        debugMode = dm;
        attributes.put("dbm",dm ? "1" : "0");
    }

    public String getBeforeSaveFunction()
    {
        // Returns a call such as "editBeforeRead_ed1(); " for id "ed1", for use in a page handler
        // like a form's onsubmit. The function is defined by generatePreJS and copies the editor
        // content into the hidden textarea so it is submitted.
        return  "editBeforeRead_" + id + "(); ";        
    }

    public void setCallBackOnInit(String var)
    {
        callBackOnInit = var.trim();
    }

    public void setEditorOnly(boolean only)
    {
        editorOnly = only;
        attributes.put("si",only ? "1" : "0");
    }

    public void setHttpsSupport(boolean https)
    {
        supportHttps = https;
        attributes.put("ssl",https ? "1" : "0");
    }
    
    public void setAjaxSaveUrl(String url)
    {
        jsAttributes.put("globalSavePage",url);           
    }

    public void setControlPaste(boolean paste)
    {
        // False does nothing, so it cannot undo an earlier true within the same create().
        if (paste)
            jsAttributes.put("globalControlPaste","1");
    }

    public boolean setToolbarXMLPath(String path)
    {
        // Reads the whole file into toolbarXML, decoded with the platform default charset, and
        // flags "tbx" so the startup page loads the XML toolbar config. On any failure it returns
        // false and leaves toolbarXML and "tbx" as they were; a missing file makes the
        // FileInputStream throw.
        try
        {
            File file = new File (path);
            long len = file.length();
            byte data [] = new byte [(int)len];

            try (FileInputStream in = new FileInputStream(path))
            {
                new DataInputStream(in).readFully(data);
            }
            toolbarXML = new String(data,0,(int)len);
            attributes.put("tbx","1");
            return true;
        }
        catch(Exception e)
        {
            return false;
        }
    }

    public void setToolbarXMLString(String xml)
    {
        // Unlike setToolbarXMLPath, this does not add the "tbx" attribute.
        toolbarXML = xml;
    }
    
    public void setOptimizer(boolean value)
    {
        if (value)
            jsAttributes.put("globalOptimizer", "true");
    }    

    public void setOptimizerPath(String path)
    {
        try
        {
            // Backslashes become forward slashes, so "C:\opt\x" is stored as "C:/opt/x".
            path = path.replace("\\","/");
        }
        catch (Exception e)
        {
        }
        jsAttributes.put("globalOptimizerPath", path);
    }

    public void setUseFontTagFormatting(boolean value)
    {
        // Inverted on purpose: true sends "0". The startup page sets globalUseStyleFormatting to
        // value > 0, so font-tag formatting means style formatting is off.
        attributes.put("usf", value ? "0" : "1");
    }  

    public void setUseOnlyStyleFormatting(boolean value)
    {
        // Stored as the text "true"/"false", which generateJsAttributes emits as a bare JavaScript
        // boolean rather than a quoted string.
        jsAttributes.put("globalUseOnlyStyleFormatting", value ? "true" : "false");
    }  

    public void setConvertChar(boolean value)
    {
        jsAttributes.put("globalConvertChar", value ? "true" : "false");
    }  

    public void setDocumentBackgroundColor(String color)
    {
        documentBackgroundColor = color;
    }

    public void setEditorColor(String color)
    {
        // A leading '#' is removed, so "#ff0000" is sent as "ff0000".
        if (color.startsWith("#")) color = color.substring(1);
        attributes.put("tbc",color);
    }

    public void setXHTMLType(String type)
    {
        jsAttributes.put("globalXHtmlType",type);
    }
    
    public void setUsePinUpload(boolean value)
    {
        if (value)
        {
            jsAttributes.put("globalUsePinUpload", "true");
        }
    }
    
    public void setUsePinImage(boolean value)
    {
        if (value)
        {
            jsAttributes.put("globalUsePinImage", "true");
        }
    }
    
    public void setAbsoluteStyleUrl(String var)
    {
        validateinput("The parameter setAbsoluteStyleUrl('" + var + "') may not contain a backslash.",var,"backslash");
        validateinput("The parameter setAbsoluteStyleUrl('" + var + "') must begin with http.",var,"http");
        validateinput("The parameter setAbsoluteStyleUrl('" + var + "') must end with /",var,"endslash");
        jsAttributes.put("globalStyleUrlAbsolute",var);
    }    
    
    public void setAbsoluteStylePath(String var)
    {
        validateinput("The parameter setAbsoluteStylePath('" + var + "') may not contain a backslash.",var,"backslash");
        validateinput("The Path you specified in setAbsoluteStylePath('" + var + "') does not exist.",var,"dir");
        jsAttributes.put("globalStylePathAbsolute",var);
    }
    
    public void setFontSizeType(String value)
    {
        attributes.put("fst",value);
    }
    
    //
    // Spell-Checker
    //
    public void setSpellLicenseKey(String var)
    {
    	SpellLicenseKey = var;
    	// The spell-check settings go into the query string, not into jsAttributes like the PDF
    	// settings.
    	attributes.put("spk",var);
    }
    
	public void setSpellDictionaryPath(String var)
	{
        validateinput("The parameter setSpellDictionaryPath('" + var + "') may not contain a backslash.",var,"backslash");
        validateinput("The Path you specified in setSpellDictionaryPath('" + var + "') does not exist.",var,"dir");
        attributes.put("dp",var);
        spellDictionaryPath = var;
	}
	
	public void setSpellUserDictionaryPath(String var)
	{
        validateinput("The parameter setSpellUserDictionaryPath('" + var + "') may not contain a backslash.",var,"backslash");
        validateinput("The Path you specified in setSpellUserDictionaryPath('" + var + "') does not exist.",var,"dir");	
        attributes.put("udp",var);
        spellUserDictionaryPath = var;
	}
	
    //
    // PDF
    //
    public void setPDFVersion(String var)
    {
    	jsAttributes.put("globalPDFVersion",var);
    }
    
    public void setPDFPage(String var)
    {
    	jsAttributes.put("globalPDFPage",var);
    	pdfPage = var;
    }
    
    public void setPDFOutputPath(String var)
    {
        validateinput("The parameter setGlobalPDFOutputPath('" + var + "') may not contain a backslash.",var,"backslash");
        validateinput("The Path you specified in setGlobalPDFOutputPath('" + var + "') does not exist.",var,"dir");
    	jsAttributes.put("globalPDFOutputPath",var);   
    }
    
    public void setPDFOutputUrl(String var)
    {
        validateinput("The parameter setGlobalPDFOutputUrl('" + var + "') may not contain a backslash.",var,"backslash");
        jsAttributes.put("globalPDFOutputUrl",var);       
    }
    
    public void setPDFFileName(String var)
    {
    	jsAttributes.put("globalPDFFileName",var);
    }
    
    public void setPDFPaperSize(String var)
    {
    	jsAttributes.put("globalPDFPaperSize",var);
    }
    
    public void setPDFOrientation(String var)
    {
    	jsAttributes.put("globalPDFOrientation",var);
    }
    
    public void setPDFResolution(String var)
    {
    	jsAttributes.put("globalPDFResolution",var);
    }
    
    public void setPDFTitle(String var)
    {
    	jsAttributes.put("globalPDFTitle",var);
    }
    
    public void setPDFAuthor(String var)
    {
    	jsAttributes.put("globalPDFAuthor",var);
    }
    
    public void setPDFSubject(String var)
    {
    	jsAttributes.put("globalPDFSubject",var);
    }
    
    public void setPDFCreator(String var)
    {
        jsAttributes.put("globalPDFCreator",var);
    }
    
    public void setPDFKeyWords(String var)
    {
        jsAttributes.put("globalPDFKeyWords",var);
    }
    
    public void setPDFHeader(String var)
    {
        jsAttributes.put("globalPDFHeader",var);
    }
    
    public void setPDFFooter(String var)
    {
        jsAttributes.put("globalPDFFooter",var);
    }
    
    public void setPDFUnit(String var)
    {
        jsAttributes.put("globalPDFUnit",var);
    }
    
    public void setPDFMarginLeft(double var)
    {
        // Doubles are written through toString and quoted, so 10 becomes "10.0" in the generated
        // script.
        jsAttributes.put("globalPDFMarginLeft",new Double(var));
    }
    
    public void setPDFMarginTop(double var)
    {
        jsAttributes.put("globalPDFMarginTop",new Double(var));
    }
    
    public void setPDFMarginRight(double var)
    {
        jsAttributes.put("globalPDFMarginRight",new Double(var));
    }
    
    public void setPDFMarginBottom(double var)
    {
        jsAttributes.put("globalPDFMarginBottom",new Double(var));
    }
    
    public void setPDFHeaderHeight(double var)
    {
        jsAttributes.put("globalPDFHeaderHeight",new Double(var));
    }
    
    public void setPDFFooterHeight(double var)
    {
        jsAttributes.put("globalPDFFooterHeight",new Double(var));
    }
    
    public void setPDFConvertForms(boolean var)
    {
        // A Boolean's toString is "true" or "false", so it is emitted as a bare JavaScript
        // boolean.
        jsAttributes.put("globalPDFConvertForms",new Boolean(var));
    }    
    
    public void setPDFConvertLinks(boolean var)
    {
        jsAttributes.put("globalPDFConvertLinks",new Boolean(var));
    }
    
    public void setPDFOwnerPassword(String var)
    {
        jsAttributes.put("globalPDFOwnerPassword",var);
    }
    
    public void setPDFUserPassword(String var)
    {
        jsAttributes.put("globalPDFUserPassword",var);
    }

    //----------------------------------------------------------//
    //                                                          //
    // Methods                                                  //
    //                                                          //
    //----------------------------------------------------------//

    public String create()
    {
		// Order matters here: checkLicense sets isEvaluation before generatePreJS reads it, and
		// validate fills the default textarea id and name before generatePreJS and
		// generateTextArea use them.
		String content="";

        //--- check license key ---
        checkLicense();
        
        //--- auto set editor url for jsp environment ---
        if(editorVersion == pinEdit.PE_VERSION_5)
        {
    		String url = editorUrl;
    		
            // A match is found case-insensitively, but only the exact spellings "pinEdit.html" and
            // "pinedit.html" are rewritten. For example, "/app/editor/pinEdit.html" becomes
            // "/app/editor/pinEdit.jsp".
            if (url.toLowerCase().indexOf("pinedit.html") >= 0)
            {
            	url = url.replaceAll("pinEdit.html","pinEdit.jsp");
            	url = url.replaceAll("pinedit.html","pinEdit.jsp");
            }
            else if (url.toLowerCase().indexOf("pinedit.") < 0)
            {
          	   	// An address naming no pinedit file gets the page appended, so "/app/editor"
          	   	// becomes "/app/editor/pinEdit.jsp". An empty address becomes "/pinEdit.jsp" here,
          	   	// so validate's empty-address error fires only for other versions.
          	   	if (url.endsWith("/"))
          	   	{
          	   		url += "pinEdit.jsp";
          	   	}
          	   	else
          	   	{
          	   		url += "/pinEdit.jsp" ;
          	   	}            	
            }
            editorUrl = url;
        }
                
        //---
        //--- set default 'lng'
        //--- may be overwritten
        //---
        if (!attributes.containsKey("lng"))
        {
        	// Because "lng" and "style" are always present after these two steps, generateUrl
        	// always emits at least two query parameters.
        	attributes.put("lng",language);
        }
                
        //---
        //--- set default 'style'
        //--- may be overwritten
        //---
        if (!attributes.containsKey("style"))
        {
        	attributes.put("style",displayStyle);
        }
                        
        //--- config: an initialisation error from a setter is shown like a validate() error ---
        if (errorMessage.equals("") && validate())
        {	
            // The startup function and editBeforeRead_<id> are defined in a script block ahead of
            // the iframe and the textarea they refer to.
            content =  "\n\n<script>\n" + generatePreJS() + "\n</script>\n\n";
            content += generateIframe();
            content += generateTextArea();
        }
        else
        {
            // errorMessage is non-empty here, either from a setter check or from validate.
            content = createErrorMessage(errorMessage);
        }
        
        // The tables are cleared even after an error, so settings never carry over to the next
        // create().
        attributes.clear();
        jsAttributes.clear();
        
		return content;
    }

    //----------------------------------------------------------//
    //                                                          //
    // JSP related methods                                      //
    //                                                          //
    //----------------------------------------------------------//
    
    public int doStartTag() throws JspException
    {
        // A null or empty id cannot name the iframe, the textarea or the generated functions, so
        // the error box is printed and the body is skipped.
        if (id == null || id.equals(""))
        {
            JspWriter out = this.pageContext.getOut();
            try
            {
                out.print(createErrorMessage("Invalid or empty 'id'"));
            }
            catch (Exception e)
            {

            }
            return(SKIP_BODY);
        }
        else
        {
            // Buffering the body lets doAfterBody read it as the initial document text.
            return(EVAL_BODY_BUFFERED);
        }
    }
        
    public int doAfterBody() throws JspException
    {
        try
        {
            // The body becomes the document text, and clearing it keeps the raw body from also
            // reaching the page output. Returning SKIP_BODY means the body is evaluated once.
            BodyContent body = getBodyContent();
            setText(body.getString());
            body.clearBody();
    
            return(SKIP_BODY);
        } 
        catch (Exception ex)
        {
            throw new JspTagException(ex.getMessage());
        }
    }
        
    public int doEndTag() throws JspException
    {
        try
        {
            //---- with an empty id doStartTag has already written the error box ----
            if (id == null || id.equals(""))
                return(EVAL_PAGE);

            //---- intialize JSP Environment ----
            ServletRequest req = pageContext.getRequest();
            JspWriter out = pageContext.getOut();

            //---- generate editorUrl ----
            String web = ((HttpServletRequest)req).getContextPath();

            // With no address set, the editor is expected under /editor in the web application's
            // context path, as pinEdit.jsp for version 5 and as pinEdit.html otherwise.
            if (editorUrl.equals(""))
            {                       
            	if(editorVersion == pinEdit.PE_VERSION_5)
                    editorUrl = web + "/editor/pinEdit.jsp";
	        	else
	                editorUrl = web + "/editor/pinEdit.html";
            }
            
            //---- look for a global licensekey ----
            ServletContext application = pageContext.getServletContext();
            HttpSession session = pageContext.getSession();
            // An application-wide key takes precedence; the session key is consulted only when the
            // application has none.
            String pinEditLicenseKey = (String)application.getAttribute("PINEDITLICENSEKEY");
            
            if (pinEditLicenseKey != null)
            {
                setLicenseKey(pinEditLicenseKey);
            }
            else
            {
                pinEditLicenseKey = (String)session.getAttribute("PINEDITLICENSEKEY");
                if (pinEditLicenseKey != null)
                    setLicenseKey(pinEditLicenseKey);
            }                        
            // Runs after the body was read, so text posted back under <id>_html replaces the body
            // text and the editor shows what was submitted.
            checkPost(id);
            out.print(create());
            // Needed because generateUrl appended the query string to editorUrl in place.
            editorUrl = "";            
            //---- the next use of a pooled instance starts without this use's text, error and default textarea ----
            text = "";
            errorMessage = "";
            textAreaId = "";
            textAreaName = "";
            return(EVAL_PAGE);
        } 
        catch (Exception ex)
        {
            throw new JspTagException(ex.getMessage());
        }
    
    }

    /**
     * True only for a present, non-empty parameter. A missing parameter yields null, the call on
     * it throws, and the catch returns false.
     */
    private boolean isValidParam(HttpServletRequest request,String paramname)
    {
        try
        {
            if (request.getParameter(paramname).equals(null))
                return false;
    
            if (request.getParameter(paramname).equals(""))
                return false;
    
            return true;        
        }
        catch (Exception e)
        {
            return false;
        }
    }

    private void checkPost(String id)
    {
        HttpServletRequest req = (HttpServletRequest)pageContext.getRequest();
        // The parameter name matches the default textarea name from validate, so the form's own
        // post round-trips the content.
        if (isValidParam(req,id + "_html"))
            setText(req.getParameter(id + "_html"));
    }

    //----------------------------------------------------------//
    //                                                          //
    // Private methods                                          //
    //                                                          //
    //----------------------------------------------------------//
    
    private boolean validate()
    {
        // Checks run in order, and the first failure sets errorMessage and stops.
        if (id.equals(""))
        {
            errorMessage = "ID must be set !";
            return false;
        }

        // Defaults are filled before the address check, so they are set even when a later check
        // fails.
        if(textAreaId.equals(""))
        {
        	textAreaId = id + "_html";
        }
        
        if(textAreaName.equals(""))
        {
        	textAreaName = id  + "_html";
        }        
        
        if (editorUrl.equals(""))
        {
            errorMessage = "Please specify the editor url to pinEdit.html !";
            return false;        
        }

        // check absolute urls and paths
        if ((!absoluteImageUrl.equals("") && absoluteImagePath.equals("")) ||
            (absoluteImageUrl.equals("") && !absoluteImagePath.equals("")))
        {
            // Reached when exactly one of the image URL and path is set, for example a URL with an
            // empty path. Both empty or both set pass.
            errorMessage = "Both AbsoluteImageUrl and AbsoluteImagePath must be set !";
            return false;        
        }

        if ((!absoluteDocumentUrl.equals("") && absoluteDocumentPath.equals("")) ||
            (absoluteDocumentUrl.equals("") && !absoluteDocumentPath.equals("")))
        {
            errorMessage = "Both AbsoluteDocumentUrl and AbsoluteDocumentPath must be set !";
            return false;        
        }
                
        return true;
    }

    /**
     * Records message in errorMessage when value fails the check named by valid; the failure
     * surfaces in create(). It has no effect unless debugMode was already true when the setter
     * ran.
     */
    private void validateinput(String message,String value,String valid )
    {     
        //---reports only in debug mode ---
        if (debugMode)
        {        
            if (valid.equals("http"))
            {
                if (!value.toLowerCase().startsWith("http"))
                    errorMessage = message;
            }

            if (valid.equals("isset"))
            {
                if (!value.equals("")) errorMessage = message;
            }

            if (valid.equals("backslash"))
            {
                // Any backslash in the value fails the check.
                if (value.indexOf("\\") >= 0) errorMessage = message;
            }

            if (valid.equals("file"))
            {
                if (!fileExists(value)) errorMessage = message;
            }

            if (valid.equals("dir"))
            {
                if (!fileExists(value)) errorMessage = message;
            }                    
            
            if (valid.equals("endslash"))
            {
                // The value must end with "/".
                if (!value.endsWith("/")) errorMessage = message;
            }
        }
    }

    private boolean fileExists(String path)
    {
        return true;
    }

    private String generateIframe()
    {
        // Must run first because the src attribute below uses the finished editorUrl.
        generateUrl();
        
        // tabindex is written only when set. The onfocus handler forwards focus into the editor
        // page and ignores errors if that page has no such function.
        String iframe = "<iframe " + 
        		 (tabIndex.equals("") ? ""  : "tabindex=" + tabIndex ) + 
        		 " onfocus='try{this.contentWindow.__externalSetFocus()}catch(Error){}' frameborder=\"0\"";
        
        // The iframe's id equals the tag id, and editBeforeRead_<id> finds the editor window by
        // this id.
        iframe += " id=\"" + id + "\"";
        iframe += generateCssTag();
        
        iframe += " src=\"" + editorUrl + "\"";
        iframe += "></iframe>";
        
        return iframe;
    }

    private String generateCssTag()
    {
        // Also stores the result in the style field. For width "100%", height "300px" and left
        // "10px" it gives style="padding:0;width:100%;height:300px;left:10px;position:absolute;".
        style = " style=\"padding:0;";
        if (!width.equals(""))
            style += "width:" + width + ";";
        if (!height.equals(""))
            style += "height:" + height + ";";
        if (!top.equals(""))
            style += "top:" + top + ";";
        if (!left.equals(""))
            style += "left:" + left + ";"; 
        if (!left.equals("") || !top.equals("")) 
            style += "position:absolute;";      
        style += "\"";
        return style;
    }
    
    private void generateUrl()
    {
        int i=1;
        // Hashtable enumeration order is unspecified, so parameter order can vary between runs.
        // The startup script handles keys independently, except where RO overrides other flags.
        Enumeration enKeys = attributes.keys();
        
        while( enKeys.hasMoreElements() )
        {
            String key = (String)enKeys.nextElement();
            String value = (String)attributes.get(key);
                    
            // first parameter append '?'
            if (i == 1)
            {
                editorUrl += "?";
            }
            else
            {
                editorUrl += "&";
            }

            //--- URL-encoded, spaces as %20, so the startup page reads the value back whole ---
            try
            {
                // URLEncoder turns spaces into "+", but the startup script decodes with
                // decodeURIComponent, which keeps "+", so spaces are sent as "%20" instead.
                value = URLEncoder.encode(value, "UTF-8").replace("+", "%20");
            }
            catch (Exception e)
            {
            }
            editorUrl += key + "=" + value ;
            i++;                 
        }
        
        // The separator is added before dev, so the result looks like
        // "pinEdit.jsp?lng=EN&style=5&dev=ed1". In compatibility mode the URL simply ends with
        // "&".
        if(i > 1)
            editorUrl += "&";
        else
            editorUrl += "?";
        
        // dev carries the tag id, which the startup page stores in __editDynEvent.
        if(!compatibilityMode)
        	editorUrl += "dev=" + id;
    }
    
    private String generatePreJS()
    {
        String prejs = "";        
        // Declares a page global named after the id, which the startup function sets to the editor
        // object.
        prejs += "var " + id + ";"; 
                
        //---
        // shows an evaluation message every 10 minutes
        //---
        if (isEvaluation)
        {
        	prejs += "function __editShowEvaluationMessage() {";
        	prejs += "  window.setTimeout('__editShowEvaluationMessageDelay()',600000) ;}";
        	prejs += "function __editShowEvaluationMessageDelay(){";
        	prejs += "  alert('Thank you for using pinEdit evaluation !');";
        	prejs += "  __editShowEvaluationMessage();}";
        }
        
        //---
        //--- Generate toolbar XML function (if some) 
        //---
        if (toolbarXML != "" )
        {     
        	String xml = toolbarXML;
        	// Line breaks are removed and double quotes are backslash-escaped so the XML fits on
        	// one line inside a double-quoted JavaScript string.
        	xml = xml.replaceAll("\n","");
        	xml= xml.replaceAll("\r","");
        	xml = xml.replaceAll("\"","\\\\\\\"");           
        	
	       	prejs += "function editOnToolbar_" + id + "() {";
	       	prejs += "  return \"" + xml + "\";";
        	prejs += "}";
        }
        
        //---
        // Generate Editor Startup function
        //---
        
        if (compatibilityMode)
        	prejs += "\n\tfunction editOnEditorLoaded(objEditor){\n";
        else
        	prejs += "\n\tfunction editStartup_" + id + "(objEditor){\n";

        // After this line, page scripts can reach the editor through the global variable named
        // after the id.
        prejs += id + "= objEditor;\n";
        
        
      	//---
      	// start evaluation message or licensed mode
      	//---
        if (isEvaluation)
        {
        	prejs += "__editShowEvaluationMessage();";
        }
        else
        {
        	// Called only for a licensed key, in place of scheduling the evaluation alert.
        	prejs += "objEditor.__editSev();";
        }
        
        // Editor properties are assigned before any content is written into the editor.
        prejs += generateJsAttributes();   
        
        if (url.equals(""))
        {
            // Loads the initial document from the hidden textarea, and only when the editor was
            // not given a page to open.
            prejs += "var html = document.getElementById(\"" + textAreaId + "\").value;";            
            prejs += "if(html != ''){\n";
            prejs += "  objEditor.editWrite(html);\n";
            prejs += "}\n";
        }

        //---
        //--- document background color
        //---
        
        if (documentBackgroundColor  != "")
        {
            prejs += " objEditor.editGetDocument().body.style.backgroundColor = \"" + documentBackgroundColor  + "\";\n";
        }
        
        //---
        //--- default font and font size
        //---
        
        if (!font.equals("") || !fontSize.equals(""))
        {
            // A missing part is passed as a single space. For example, font "Arial" with no size
            // gives editSetDefaultFont ("Arial"," ").
            prejs += "\n\t\tobjEditor.editSetDefaultFont (";
            if (!font.equals(""))
            {
                prejs += "\"" + font + "\"";
            }
            else
            {
                prejs += "\" \"";
            }        
    
            if (!fontSize.equals(""))
            {
                prejs += ",\"" + fontSize + "\"";
            }
            else
            {
                prejs += ",\" \"";
            }
            prejs += ");\n\t";        
        }
        
        //---
        //--- turn a bare callback name into a call with the editor
        //---
        if (callBackOnInit.indexOf("(") < 0 && !callBackOnInit.equals(""))
        {
            // "onReady" becomes "onReady(objEditor);", while a value that already contains a
            // parenthesis, such as "init(x);", is kept as written. Because the field is updated, a
            // later create() on the same instance does not append the call twice.
            callBackOnInit = callBackOnInit + "(objEditor);";
        }
        
        //---
        //--- Display evaluation label
        //---
        if (isEvaluation)
        {
            // The label is added only if no element with id __lave exists yet, so a repeated
            // startup does not duplicate it. Errors from the editor document are ignored.
            prejs += "try {";
            prejs += "var div = objEditor.editGetDocument().createElement('div');" ;
            prejs += "div.id = '__lave';";
            prejs += "div.style.position = 'absolute';";
            prejs += "div.style.left = 10;";
            prejs += "div.style.top = 0;";
            prejs += "div.style.color = 'red';";
            prejs += "div.style.fontFamily = 'Arial';";
            prejs += "div.style.fontSize = 10;";
            prejs += "div.unselectable = 'on';";
            prejs += "div.innerHTML = 'pinEdit " + (userMode.equals(pinEdit.PE_USERMODE_WP)  ? "WP" : "") + " Evaluation ' + objEditor.editGetVersion();";
            prejs += "if(!objEditor.editGetDocument().getElementById('__lave'))";
            prejs += "  objEditor.editGetDocument().body.appendChild(div);";
            prejs += "} catch(Error) {}";
        }
        
        prejs += "\n\t\t" + callBackOnInit;         
        prejs += "\n\n\t}\n\n";
        
        prejs += "\n\tfunction editBeforeRead_" + id + "()";
        prejs += "\n\t{" ;
        // Copies the result of the readMode function on the iframe's window into the hidden
        // textarea. It must run before a form submit for the submitted text to match the editor.
        prejs += "\n\t\tdocument.getElementById(\"" + textAreaId + "\").value = document.getElementById(\"" + id + "\").contentWindow." + readMode + "();" ;
        prejs += "\n\t}\n\n" ;
        
        return prejs;
    }
    
    private String generateTextArea()
    {
        // The textarea is hidden inside a 1px absolutely positioned div, so it only carries data.
        String textarea = "<div style='width:1px;heigth:1px;position:absolute;visibility:hidden;'><TEXTAREA style='visibility:hidden;' id='" + textAreaId + "' NAME='" + textAreaName + "'>";
        
        String head = "";
                
        if (!styleSheetUrl.equals(""))
            head += "<link rel=\"stylesheet\" type=\"text/css\" href=\"" + styleSheetUrl + "\">";
        
        if (!styleSheet.equals(""))
            head += "<style type=\"text/css\">" + styleSheet + "</style>";
        
        // A head part is built only when a stylesheet URL or inline style is set.
        if (!styleSheetUrl.equals("") || !styleSheet.equals(""))
            head = "<head>" + head + "</head>";

        // Empty text still gets the head so styles reach the editor. Otherwise the text is written
        // bare, or wrapped in body tags after the head when styles exist.
        if (text.equals(""))
        {
            textarea += head + "</TEXTAREA></div>";
        }
        else
        {
            if (head.equals(""))
            {
                textarea += text + "</TEXTAREA></div>";
            }
            else    
            {
                textarea += head + "<body>" + text + "</body></TEXTAREA></div>";
            }
        }    
            
        return textarea;
    }
    
    private String generateJsAttributes()
    {
        String js = "";
        
        Enumeration enKeys = jsAttributes.keys();
        
        while( enKeys.hasMoreElements() )
        {
            String key = (String)enKeys.nextElement();
            // toString lets Strings, Doubles and Booleans share one path.
            String value = jsAttributes.get(key).toString();
            
            if(value.equals("true") || value.equals("false"))
            {
            	js += "\n\t\tobjEditor." + key + " = " + value + ";" ;
            }
            else
            {
            	// Backslashes, quotes and line breaks are escaped for a double-quoted JavaScript
            	// string, so C:\a"b is written as "C:\\a\"b".
            	js += "\n\t\tobjEditor." + key + " = \"" + value.replace("\\","\\\\").replace("\"","\\\"").replace("\r","\\r").replace("\n","\\n") + "\";" ;
            }
        }
        return js;    
    }
    
    //-----------------------//
    // Generate Error Warning
    //-----------------------//
    private String createErrorMessage(String message)
    {
        // The box takes the editor's configured width. The message is inserted into the cell as
        // written.
        String err="<table cellSpacing=\"0\" cellPadding=\"0\" width=\"" + width +"\" border=\"0\" ID=\"ERROR\" style=\"BORDER-RIGHT: #a00040 1px solid; BORDER-TOP: #a00040 1px solid; BORDER-LEFT: #a00040 1px solid; BORDER-BOTTOM: #a00040 1px solid; BACKGROUND-COLOR: #fcefed\">";
        err+="<tr><td style=\"padding: 2px; font-family: Verdana, Arial, Helvetica,sans-serif;  FONT-SIZE: 11px; COLOR: white; FONT-FAMILY: Arial; background-color: #a00040; \">pinEdit Error (" + PE_VERSION + "):</td><tr>";
        err+="<tr><td style=\"padding: 2px; font-family: Verdana, Arial, Helvetica,sans-serif;  FONT-SIZE: 11px; COLOR: black; FONT-FAMILY: Arial; \">"+ message + "</td></tr>";
        err+="</table>";
        
        return err;
    }
    
    private void checkLicense()
    {
    	String result = "",temp = "";
        
    	// Without a key the instance stays in evaluation mode.
    	if (licenseKey.equals(""))
    	{
    		return;
    	}
    	
    	try
    	{
        	// Reads the key as two-digit hex pairs. An odd-length key or a non-hex pair throws,
        	// and the catch leaves evaluation mode on.
        	for(int i = 0;i < licenseKey.length();i += 2)
        	{       
        		int dec = Integer.parseInt(licenseKey.substring(i,i + 2),16);
        		
        		// Each byte becomes decimal text: values below 10 get one leading zero, so 7 gives
        		// "07", while 100 to 255 give three digits.
        		if(dec < 10)
        		{
        			temp += "0" + String.valueOf(dec);
        		}
        		else
        		{
        			temp += String.valueOf(dec);
        		}
        	}
        	
        	// The decimal text is regrouped into three-digit numbers. Each number is XORed with
        	// 0xff and taken as one character. A length that is not a multiple of three makes
        	// substring throw, which the catch handles.
        	for(int i = 0;i < temp.length();i = i + 3)
        	{
        		String number = temp.substring(i,i + 3);
        		result += new Character((char)(Integer.parseInt(number) ^ 0xff)).toString();				
        	}
        	        	
        	// Characters 8 to 11 of the decoded text must equal the fixed product string. A result
        	// shorter than 12 characters throws and stays in evaluation mode.
        	String productKey = result.substring(8,12);        	
        	if (!productKey.equals("0309"))
        	{
        		return;
        	}
        	
        	// The first two decoded characters must parse as an integer equal to __versionIntern;
        	// non-digits throw and are caught.
        	if ((Integer.parseInt(result.substring(0,2)) != __versionIntern))
        	{
        	   	return;
        	}
    	}
    	catch (Exception e)
    	{
    		//--- malformed key ---
    		return;
    	}
    	
    	// Reached only when every check above has passed.
    	isEvaluation = false;
    }
    
    /**
     * Returns the rest of the editor page's head followed by its body. It emits a closing </head>
     * but no opening tag, so the caller must write <html><head> first. The body's onload then
     * starts the editor.
     */
    public String createStartup()
    {
        String temp = "";
        
        temp += "<script>";
        // The technology and page name are set before config.js and core.js load.
        temp += "var globalTechnology = 'jsp';";
        temp += "var globalEditorPageName = 'pinEdit.jsp';";
        temp += "</script>";
        
        // The script paths are relative, so they resolve against the editor page's own directory.
        temp += "<script language='javascript' src='config/config.js'></script>";
        temp += "<script language='javascript' src='include/core.js'></script>";
        temp += "<script language='javascript' src='add-on/spell/spell.js'></script>";
        temp += "<script language='javascript' src='add-on/pdf/pdf.js'></script>";
        temp += "<link rel='stylesheet' href='menu/design/style/pinMenu.css' type='text/css'>";
        temp += "<script language='javascript' src='menu/pinMenu.js'></script>";
        
        //--- query url ---
        temp += "<script>";
        temp += "var param = '';";
        temp += "try {";
        temp += "  param = window.location.search;";
        temp += "} catch(Error) {};";

        temp += "if(param.length > 0) {";
        // Drops the leading "?" before splitting on "&".
        temp += "  param = param.substring(1,param.length);";
        temp += "  var aArray = param.split('&');";
        
        temp += "  for(var i=0;i<aArray.length;i++) {";
        temp += "\t var aParam = aArray[i].split('=');";
        //--- each value is decoded after the split, so an encoded '&' or '=' stays inside its value ---
        temp += "\t if(aParam.length > 1) try { aParam[1] = decodeURIComponent(aParam[1]); } catch(Error) {};";
        // The loop runs once for a pair such as "lng=EN" and not at all for a name without "=".
        temp += "\t for(var j=0;j<aParam.length-1;j++) {";
        // Upper-casing the name lets the lower-case keys from generateUrl, such as "lng", match
        // the upper-case branches.
        temp += "\t\tvar para = aParam[0].toUpperCase();";
        
        // Flags are compared numerically, so "1" gives true and "0" gives false.
        temp += "\t  if(para == 'SI') globalSingleMode = aParam[1] > 0 ? true:false;";
        temp += "\t  if( para == 'URL') __loadFile = aParam[1];";
        temp += "\t  if(para == 'LNG') language = aParam[1];";
        temp += "\t  if(para == 'STYLE') design = aParam[1];";
        temp += "\t  if(para == 'MODE') __mode = aParam[1];";
        temp += "\t  if(para == 'DD')  globalDocDir = aParam[1];";
        // The "ID" name sets globalImageDir. generateUrl emits no "id" key; the tag id travels as
        // "dev".
        temp += "\t  if(para == 'ID')  globalImageDir = aParam[1];";
        temp += "\t  if(para == 'TB')  __editToolbarString = aParam[1];";
        temp += "\t  if(para == 'IS') {";
        temp += "\t\t  var temp = aParam[1];";
        // Only a one-character value is used, converted to its character code; longer values are
        // ignored.
        temp += "\t\t\tif(temp.length == 1)";
        temp += "\t\t\t\tglobalISKey = temp.charCodeAt(0);";
        temp += "\t  }";
        temp += "\t  if(para == 'HM')  globalHTMLMode = aParam[1];";
        temp += "\t  if(para == 'RM')  globalBreakMode = aParam[1];";
        temp += "\t  if(para == 'ME')  globalMenuVisible = aParam[1] > 0 ? true : false;";
        // "RP" sets both relative bases. The later "RPI" or "RPL" entries override one of them
        // when they come after it in the query.
        temp += "\t  if(para == 'RP') {";
        temp += "\t\t  globalImagePathRelative = aParam[1];";
        temp += "\t\t  globalLinkPathRelative = aParam[1];";
        temp += "\t  }";
        temp += "\t  if(para == 'RPI') globalImagePathRelative = aParam[1];";
        temp += "\t  if(para == 'RPL') globalLinkPathRelative = aParam[1];";
        temp += "\t  if(para == 'UC') __userCode = aParam[1];";
        
        temp += "\t  if(para == 'IUA') globalImageUrlAbsolute = aParam[1];";
        temp += "\t  if(para == 'IPA') globalImagePathAbsolute = aParam[1];";
        temp += "\t  if(para == 'DUA') globalDocumentUrlAbsolute = aParam[1];";
        temp += "\t  if(para == 'DPA') globalDocumentPathAbsolute = aParam[1];";
        temp += "\t  if(para == 'TUA') globalTemplateUrlAbsolute = aParam[1];";
        temp += "\t  if(para == 'TPA') globalTemplatePathAbsolute = aParam[1];";
        temp += "\t  if(para == 'RPS') globalServerPathRelative = aParam[1];";            
        
        temp += "\t  if(para == 'SA')  globalSavePage = aParam[1];";
        temp += "\t  if(para == 'TA')  targetTextModule = aParam[1];";
        temp += "\t  if(para == 'IA')  targetIntellisense = aParam[1];";

        temp += "\t  if(para == 'AF')  globalAutoFocus = aParam[1] > 0 ? true:false;";
        temp += "\t  if(para == 'HB')  globalHierarchyBarVisible = aParam[1] > 0 ? true:false;";

        temp += "\t  if(para == 'EU')  globalEditorUrl = aParam[1];";
        temp += "\t  if(para == 'CU')  globalRootUrl = aParam[1];";
        temp += "\t  if(para == 'CP')  globalRootPath = aParam[1];";
        temp += "\t  if(para == 'DFD')  globalDialogFilterDoc = aParam[1];";
        temp += "\t  if(para == 'DFI')  globalDialogFilterImage = aParam[1];";
        temp += "\t  if(para == 'DFL')  globalDialogFilterLink = aParam[1];";

        temp += "\t  if(para == 'PFO')  globalPrettyFormat = aParam[1] > 0 ? true:false;";
        temp += "\t  if(para == 'DBM')  globalDebug = aParam[1] > 0 ? true:false;";

        // A read-only value forces single mode and hides the menu, attribute area and hierarchy
        // bar. A later ME, AA, HB or SI parameter in the query can turn one of these back on,
        // since the order follows the Hashtable.
        temp += "\t  if(para == 'RO') {   ";
        temp += "\t\t  __readOnly = aParam[1] > 0 ? true:false;";
        temp += "\t\t  if(__readOnly) {";
        temp += "\t\t    globalSingleMode = true;";
        temp += "\t\t    globalMenuVisible = false;";
        temp += "\t\t    globalAttributeAreaVisible = false;";
        temp += "\t\t    globalHierarchyBarVisible = false;";
        temp += "\t\t  }";
        temp += "\t  }";

        temp += "\t  if(para == 'AA')   globalAttributeAreaVisible = aParam[1] > 0 ? true:false;";
        temp += "\t  if(para == 'AAU')  globalAttributeAreaUrl = aParam[1] > 0 ? true:false;";

        temp += "\t  if(para == 'DV')   __editDocumentView = aParam[1];";

        temp += "\t  if(para == 'TRH')  globalFirstTableRowIsHeader = aParam[1] > 0 ? true:false;";
        temp += "\t  if(para == 'SC')   globalHTMLModeExtended = aParam[1] > 0 ? true:false;";
        // Upper-cased, so "h" matches the same mode as PE_STARTUP_HTML.
        temp += "\t  if(para == 'SM')   __startupMode = aParam[1].toUpperCase();";
        
        temp += "\t  if(para == 'DP')   globalSpellDictPath = aParam[1];";    
        temp += "\t  if(para == 'UDP')  globalSpellUserDictPath = aParam[1];";
        temp += "\t  if(para == 'SPK')  globalSpellLicenseKey = aParam[1];";
        temp += "\t  if(para == 'TCE')  __editTCExt = aParam[1];";
        temp += "\t  if(para == 'TBS')  __editToolbarScriptID = aParam[1];";
        
        temp += "\t  if(para == 'DEV')  __editDynEvent = aParam[1];";
        temp += "\t  if(para == 'APA')  globalAutoTextPathAbsolute = aParam[1];";            
        temp += "\t  if(para == 'AUA')  globalAutoTextUrlAbsolute = aParam[1];";            
        
        temp += "\t  if(para == 'UM')   globalUserMode = aParam[1];";

        temp += "\t  if(para == 'SB')   globalSideBarVisible = aParam[1] > 0 ? true:false;";                
        temp += "\t  if(para == 'DOM')  globalDocumentMargin = aParam[1];";
        temp += "\t  if(para == 'DOC')  globalDocumentBackColor = aParam[1];";
        temp += "\t  if(para == 'DOW')  globalDocumentPageWidth = aParam[1];";
        
        temp += "\t  if(para == 'RU')   globalRulerVisible = aParam[1] > 0 ? true:false;";
        temp += "\t  if(para == 'RUU')  globalRulerUnit = aParam[1];";
        temp += "\t  if(para == 'STB')  globalStatusBarVisible = aParam[1] > 0 ? true:false;";
        temp += "\t  if(para == 'SIB')  globalSideBarVisible = aParam[1] > 0 ? true:false;";
                
        temp += "\t  if(para == 'SSL')  globalSupportHttps = aParam[1] > 0 ? true:false;";

        // setToolbarXMLPath sends "1" here, and the non-empty value selects the XML toolbar config
        // below.
        temp += "\t  if(para == 'TBX')  __editToolbarXMLString = aParam[1];";
        temp += "\t  if(para == 'TBC')  globalToolbarColor = aParam[1];";

        temp += "\t  if(para == 'FST')  globalFontSizeType = aParam[1];";
        temp += "\t  if(para == 'USF')  globalUseStyleFormatting = aParam[1] > 0 ? true:false;";
                
        temp += "\t }";
        temp += "  }";
        temp += "} ";
        temp += "</script>";
        
        temp += "<script LANGUAGE='javascript'>";
        temp += " var inc = '';";
        // In single mode no toolbar config script is loaded.
        temp += " if(!globalSingleMode) {";
        temp += "\tif(__editToolbarXMLString != '') {";
        temp += "\t  inc = 'config/config_toolbar_xml.js';";
        temp += "\t} else {";            
        temp += "\t  inc = 'config/config_toolbar_auto.js';";
        temp += "\t}";
        // The closing tag is written in two pieces so the HTML parser does not end the enclosing
        // script block at a literal end-of-script tag.
        temp += "\tdocument.write('<SCRIPT');";
        temp += "\tdocument.write(' SRC=' + inc);";
        temp += "\tdocument.write('>');";
        temp += "\tdocument.write('</SCRIP');";
        temp += "\tdocument.write('t>');";
        temp += " }";
        temp += "</script>";
        
        temp += "<script LANGUAGE='javascript'>";
        temp += "  document.write('<SCRIPT');";
        //--- the language comes from the query, so it is URL-encoded before it is written into the page ---
        temp += "  document.write(' SRC=config/localization/' + encodeURIComponent(language.toLowerCase()) + '.js');";
        temp += "  document.write('>' );";
        temp += "  document.write('</SCRIP');";
        temp += "  document.write('t>');";
        temp += "</script>";
        
        temp += "<script LANGUAGE='javascript'>";
        // The extra script is included only when the query turned on debug mode through DBM.
        temp += "  if(globalDebug) {";
        temp += "    document.write('<SCRIPT');";
        temp += "    document.write(' SRC=include/ch.js');";
        temp += "    document.write('>' );";
        temp += "    document.write('</SCRIP');";
        temp += "    document.write('t>');";
        temp += "  }";
        temp += "</script>";        
        temp += "</head>";
        // __editStartup runs after all the scripts written above have loaded.
        temp += "<body id='body' style='margin-left:2px;margin-bottom:2px;margin-right:2px;overflow:hidden;' onload='__editStartup()'>";
        temp += "</body>";
        temp += "</html>";
        
        return temp;
    }
}
