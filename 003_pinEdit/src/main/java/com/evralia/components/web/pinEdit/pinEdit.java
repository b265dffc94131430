package com.evralia.components.web.pinEdit;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.URLEncoder;
import java.util.Date;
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

public class pinEdit extends BodyTagSupport

{
  public static final String PE_VERSION = "6.1.1025";

  public static final String PE_STYLE1 = "";
  public static final String PE_STYLE2 = "Office";
  public static final String PE_STYLE3 = "Office2003";
  public static final String PE_STYLE4 = "Office2003S";

  public static final String PE_RETURN_WP = "wp";
  public static final String PE_RETURN_P = "p";
  public static final String PE_RETURN_BR = "br";

  public static final String PE_XHTML_10_TRANS = "0";
  public static final String PE_XHTML_10_STRICT = "1";
  public static final String PE_XHTML_11 = "2";

  public static final String PE_USERMODE_WP = "1";
  public static final String PE_USERMODE_HTML = "0";

  public static final int PE_VERSION_4 = 4;
  public static final int PE_VERSION_5 = 5;
  public static final int PE_VERSION_6 = 6;

  public static final String PE_PDF_UNIT_INCH = "1";
  public static final String PE_PDF_UNIT_MM = "2";
  public static final String PE_PDF_UNIT_CM = "3";

  public static final String PE_RULER_UNIT_PIXEL = "1";
  public static final String PE_RULER_UNIT_MM = "2";
  public static final String PE_RULER_UNIT_INCH = "3";

  public static final String PE_PDF_VERSION_STANDARD = "standard";
  public static final String PE_PDF_VERSION_PROFESSIONAL = "professional";

  public static final String PE_STARTUP_PREVIEW = "P";
  public static final String PE_STARTUP_HTML = "H";
  public static final String PE_READMODE_HTML = "editGetHtml";
  public static final String PE_READMODE_HTMLBODY = "editGetHtmlBody";
  public static final String PE_READMODE_XHTML = "editGetXHtml";
  public static final String PE_READMODE_XHTMLBODY = "editGetXHtmlBody";
  public static final String PE_READMODE_TEXT = "editGetText";

  public static final String PE_HTMLMODE_BODY = "1";
  public static final String PE_HTMLMODE_ALL = "2";

  /**
   * Compared with the first two characters of the decoded license key.
   */
  private int __versionIntern;
  private String id = "";
  private String textAreaId, textAreaName, url, left, top = "", width, height;
  private String text = "";
  private String position = "";
  private String editorUrl;
  private String errorMessage;
  private String style, displayStyle, fontSize, font;
  private String language, menu;
  private String intellisense, imagedir, docdir;
  private String mode, htmlmode, usercode, relativepath;
  private String single;
  private String toolbar, toolbarXML;
  private String absoluteImageUrl, absoluteImagePath;
  private String absoluteDocumentUrl, absoluteDocumentPath;
  private String absoluteTemplateUrl, absoluteTemplatePath;
  private String contextUrl, contextPath;
  private String relativePathImage, relativePathLink;
  private String hierarchyBar, attributeArea, documentView, readOnly;
  private String readMode;
  private String styleSheetUrl, styleSheet;
  private String callBackOnInit;
  private String userMode;
  private String PDFLicenseKey;
  private String SpellLicenseKey;
  private String spellDictionaryPath, spellUserDictionaryPath;
  private String pdfPage;
  private boolean compatibilityMode;
  private boolean debugMode;
  private boolean isEvaluation;
  private String licenseKey;
  private boolean editorOnly;
  private boolean supportHttps;
  private String documentBackgroundColor;
  private int editorVersion;
  private String tabIndex;

  /***
  * Sets the callback called after loading pinEdit. Syntax: callback(objEditor)
  */
  public void setCallBackOnInit(String callBack)
  {
    callBackOnInit = callBack.trim();
  }

  // decodes the hex license key and checks product and version
  private void checkLicense()
  {
    String temp = "";
    String result = "";

    // An empty key keeps the evaluation state chosen in the constructor.
    if (licenseKey.equals(""))
    {
      return;
     }
     // For editor version 4, every key except this exact one returns before decoding.
     if (editorVersion == 4)
     {
       if (!licenseKey.equals("4A1570FE908B2B857C299AE8BF762578361B"))
         return;
     }
    try
    {
      // Each pair of hex digits becomes a decimal number written with at least two digits. For
      // example "05" gives "05", "0A" gives "10" and "FF" gives "255". An odd key length or a
      // non-hex pair throws and ends in the catch below.
      for (int i = 0; i < licenseKey.length(); i+=2)
      {
        int dec = Integer.parseInt(licenseKey.substring(i, i + 2), 16);
        if (dec < 10)
          temp += "0" + String.valueOf(dec);
        else
          temp += String.valueOf(dec);
      }
      // The decimal string is read back in groups of exactly three digits, and each group is XORed
      // with 0xff to give one character. For example "205" gives 205 ^ 255 = 50, which is '2'. A
      // length that is not a multiple of three throws in substring.
      for (int i = 0; i < temp.length(); i+=3)
      {
        String number = temp.substring(i, i + 3);
        result += new Character((char)(Integer.parseInt(number) ^ 0xff)).toString();
      }
      // Characters 8 to 11 of the decoded text must be one of the two accepted codes, otherwise
      // the evaluation flag stays set. The first code also switches the user mode before the
      // version is checked, so userMode can change even when the version test below fails.
      String productKey = result.substring(8, 12);
      if (!(productKey.equals("0604") || productKey.equals("0309"))) return;
      if (productKey.equals("0604")) userMode = PE_USERMODE_WP;
      // The first two decoded characters, read as a number, must equal __versionIntern (60). Only
      // when every step passes is the evaluation flag cleared.
      if (Integer.parseInt(result.substring(0, 2)) != __versionIntern) return;
      isEvaluation = false;
    }
    catch (Exception e)
    {
      // Any parse or index failure leaves isEvaluation as the constructor set it.
      return;
    }
  }

  /**
   * Sets the licensekey for pinEdit.
   */
  public void setLicenseKey(String value)
  {
    licenseKey = value;
  }

  /***
  * Returns the text.
  */
  public String getText()
  {
    return text;
  }

  /***
  * Sets the id.
  */
  public void setId(String value)
  {
    id = value;
  }

  /***
  * Sets the textarea id (default is '%id%_html').
  */
  public void setTextAreaId(String id)
  {
    textAreaId = id.trim();
  }

  /***
  * Sets the textarea name (default is '%id%_html').
  */
  public void setTextAreaName(String name)
  {
    textAreaName = name.trim();
  }

  /***
  * Sets the path to the document to load ( e.g. data/test.html ).
  */
  public void setPageUrl(String url)
  {
    this.url = url;
    validateinput("The parameter '" + url + "' may not contain a backslash !",url,"backslash");
    // A non-empty URL also stops the startup function from copying the textarea into the editor.
    this.attributes.put("url",url);
  }

  /***
  * Sets the url to pinEdit.
  */
  public void setEditorUrl(String url) {
    editorUrl = url;
  }

  /***
  * Sets the css left position.
  */
  public void setPositionLeft(String left)
  {
    this.left = left.trim();
  }

  /***
  * Sets the css top position of pinEdit.
  */
  public void setPositionTop(String top)
  {
    this.top = top.trim();
  }

  /***
  * Sets the css width of the pinEdit.
  */
  public void setPositionWidth(String width)
  {
    this.width = width.trim();
  }

  /***
  * Sets the css height of the pinEdit.
  */
  public void setPositionHeight(String height)
  {
    this.height = height.trim();
  }

  /***
  * Sets the toolbar definition.
  */
  public void setToolbar(String toolbar)
  {
    attributes.put("tb", toolbar);
  }

  /***
  * Sets the id of the toolbar script to load.
  */
  public void setToolbarScriptId(String scriptId)
  {
    attributes.put("tbs", scriptId);
  }

  /***
  * Sets the special keys for pinEdit's intellisense.
  */
  public void setIntellisenseKey(String key)
  {
    attributes.put("is", key);
  }

  /***
  * Defines the display style in which pinEdit should be displayed.
  * PE_STYLE1 - Default style,PE_STYLE2 - Office style, PE_STYLE3
  * Office 2003 style, PE_STYLE4 Office 2003 silver style
  */
  public void setDisplayStyle(String displayStyle)
  {
    attributes.put("style",displayStyle);
  }

  /***
  * Sets the width of the page.
  */
  public void setDocumentWidth(int width)
  {
    attributes.put("dow", String.valueOf(width));
  }

  /***
  * Sets if the Attributearea (right side in pinEdit) is enabled or not.
  */
  public void setAttributeArea(boolean visible)
  {
    attributes.put("aa",visible ? "1" : "0");
  }

  /***
  * Sets if the Hierarchybar (bottom side in pinEdit) is enabled or not.
  */
  public void setHierarchyBar(boolean visible)
  {
    attributes.put("hb",visible ? "1" : "0");
  }

  /***
  * Sets if the Menu (top in pinEdit) is enabled or not.
  */
  public void setMenu(boolean visible)
  {
    attributes.put("me",visible ? "1" : "0");
  }

  /***
  * Sets if the ruler( top in pinEdit ) is enabled or not.
  */
  public void setRuler(boolean ruler)
  {
    attributes.put("ru",ruler ? "1" : "0");
  }

  /***
  * Sets the Ruler unit.
  */
  public void setRulerUnit(String ruler)
  {
    attributes.put("ruu",ruler);
  }

  /***
  * Sets if the Statusbar (Bottom in pinEdit) is enabled or not.
  */
  public void setStatusBar(boolean visible)
  {
    attributes.put("stb",visible ? "1" : "0");
  }

  /***
  * Sets if the Sidebar is enabled or not.
  */
  public void setSideBar(boolean visible)
  {
    attributes.put("sib",visible ? "1" : "0");
  }

  /***
  * Sets the language.
  */
  public void setLanguage(String lng)
  {
    // Stored upper-case, and the startup page lower-cases it to find the localization file.
    attributes.put("lng",lng.toUpperCase());
  }

  /***
  * Sets the autofocus to the iFrame.
  */
  public void setAutofocus(boolean autofocus)
  {
    attributes.put("af",autofocus ? "1" : "0");
  }

  /***
  * Sets the tab index of the iFrame.
  */
  public void setTabIndex(String value)
  {
    tabIndex = value ;
  }

  /***
  * Sets the default fontsize for pinEdit
  */
  public void setDefaultFontSize(String font)
  {
    this.fontSize = font.trim();
  }

  /***
  * Sets the default font for pinEdit
  */
  public void setDefaultFont(String font)
  {
    this.font = font.trim();
  }

  /***
  * Sets the file name of the PDF document.
  */
  public void setPDFFileName(String fileName)
  {
    jsAttributes.put("globalPDFFileName", fileName);
  }

  /***
  * Sets the Author of the PDF document
  */
  public void setPDFAuthor(String author)
  {
    jsAttributes.put("globalPDFAuthor", author);
  }

  /***
  * Sets if the the forms are converted into PDF form fields.
  */
  public void setPDFConvertForms(boolean convert)
  {
    jsAttributes.put("globalPDFConvertForms", new Boolean(convert));
  }

  /***
  * Sets whether to convert HTML links into PDF links or not.
  */
  public void setPDFConvertLinks(boolean convert)
  {
    jsAttributes.put("globalPDFConvertLinks", new Boolean(convert));
  }

  /***
  * Sets the Creator of the PDF document
  */
  public void setPDFCreator(String creator)
  {
    jsAttributes.put("globalPDFCreator", creator);
  }

  /***
  * Sets text for PDF document footer
  */
  public void setPDFFooter(String footer)
  {
    jsAttributes.put("globalPDFFooter", footer);
  }

  /***
  * Sets the footer height of the PDF document
  */
  public void setPDFFooterHeight(double footerHeight)
  {
    jsAttributes.put("globalPDFFooterHeight", new Double(footerHeight));

  }

  /***
  * Sets text for PDF document header
  */
  public void setPDFHeader(String header)
  {
    jsAttributes.put("globalPDFHeader", header);
  }

  /***
  * Sets the header height of the PDF document
  */
  public void setPDFHeaderHeight(double headerHeight)
  {
    jsAttributes.put("globalPDFHeaderHeight", new Double(headerHeight));
  }

  /***
  * Sets the key words of the PDF document
  */
  public void setPDFKeyWords(String keyWords)
  {
    jsAttributes.put("globalPDFKeyWords", keyWords);
  }

  /***
  * Sets the left side margin of the PDF document
  */
  public void setPDFMarginLeft(double margin)
  {
    jsAttributes.put("globalPDFMarginLeft", new Double(margin));
  }

  /***
  * Sets the right side margin of the PDF document
  */
  public void setPDFMarginRight(double margin)
  {
    jsAttributes.put("globalPDFMarginRight", new Double(margin));
  }

  /***
  * Sets the top side margin of the PDF document
  */
  public void setPDFMarginTop(double margin)
  {
    jsAttributes.put("globalPDFMarginTop", new Double(margin));
  }

  /***
  * Sets the bottom side margin of the PDF document
  */
  public void setPDFMarginBottom(double margin)
  {
    jsAttributes.put("globalPDFMarginBottom", new Double(margin));
  }

  /***
  * Sets the orientation of the PDF document
  */
  public void setPDFOrientation(String orientation)
  {
    jsAttributes.put("globalPDFOrientation", orientation);
  }

  /***
  * Sets the physical path in which the PDF files are created.
  */
  public void setPDFOutputPath(String path)
  {
    validateinput("The parameter setGlobalPDFOutputPath('" + path + "') may not contain a backslash.",path,"backslash");
    validateinput("The Path you specified in setGlobalPDFOutputPath('" + path + "') does not exist.",path,"dir");
    jsAttributes.put("globalPDFOutputPath", path);
  }

  /***
  * Sets the absolute url to the generated PDF file(see setPDFOutputPath)
  */
  public void setPDFOutputUrl(String url)
  {
    validateinput("The parameter setGlobalPDFOutputUrl('" + url + "') may not contain a backslash.",url,"backslash");
    jsAttributes.put("globalPDFOutputUrl", url);
  }

  /***
  * Sets the owner password for a PDF file
  */
  public void setPDFOwnerPassword(String password)
  {
    jsAttributes.put("globalPDFOwnerPassword", password);
  }

  /***
  * Sets the paper size of the PDF document
  */
  public void setPDFPaperSize(String paperSize)
  {
    jsAttributes.put("globalPDFPaperSize", paperSize);
  }

  /***
   * Sets the resolution
   */
  public void setPDFResolution(String resolution)
  {
    jsAttributes.put("globalPDFResolution", resolution);
  }

  /***
   * Sets the page for the PDF output
   */
  public void setPDFPage(String page)
  {
    jsAttributes.put("globalPDFPage", page);
    this.pdfPage = page;
  }

  /***
   * Sets the subject of the PDF document
   */
  public void setPDFSubject(String subject)
  {
    jsAttributes.put("globalPDFSubject", subject);
  }

  /***
  * Sets the title of the PDF document
  */
  public void setPDFTitle(String title)
  {
    jsAttributes.put("globalPDFTitle", title);
  }

  /***
  * Sets the measurement unit for PDF documents
  */
  public void setPDFUnit(String unit)
  {
    jsAttributes.put("globalPDFUnit", unit);
  }

  /***
  * Sets the user password for a PDF file
  */
  public void setPDFUserPassword(String password)
  {
    jsAttributes.put("globalPDFUserPassword", password);
  }

  /***
  * Sets the version of the PDF document
  */
  public void setPDFVersion(String version)
  {
    jsAttributes.put("globalPDFVersion", version);
  }

  /***
  * Enables the optimizer.
  */
  public void setOptimizer(boolean value)
  {
    // Only true adds the entry, and false never removes an earlier true. The same holds for the
    // PinImage, PinUpload and controlled paste setters.
    if (value)
    {
      jsAttributes.put("globalOptimizer", "true");
    }
  }

  /***
  * Sets the optimizing path
  */
  public void setOptimizerPath(String path)
  {
    try
    {
      // Backslashes become forward slashes before the path is passed to the page.
      path = path.replace("\\","/");
    }
    catch (Exception e)
    {}
    jsAttributes.put("globalOptimizerPath", path);
  }

  /***
  * Sets the physical path in which the template files located.
  */
  public void setAbsoluteTemplatePath(String path)
  {
    validateinput("The parameter setAbsoluteTemplatePath('" + path + "') may not contain a backslash.",path,"backslash");
    validateinput("The Path you specified in setAbsoluteTemplatePath('" + path + "') does not exist.",path,"dir");
    jsAttributes.put("globalTemplatePathAbsolute", path);
  }

  /***
  * Sets the absolute url to absolute template directory
  */
  public void setAbsoluteTemplateUrl(String url)
  {
    validateinput("The parameter setAbsoluteTemplateUrl('" + url + "') may not contain a backslash.",url,"backslash");
    validateinput("The parameter setAbsoluteTemplateUrl('" + url + "') must begin with http.",url,"http");
    jsAttributes.put("globalTemplateUrlAbsolute", url);
  }

  /***
  * Sets the image path for not relative image paths
  */
  public void setAbsoluteImagePath(String path)
  {
    validateinput("The parameter setAbsoluteImagePath('" + path + "') may not contain a backslash.",path,"backslash");
    validateinput("The Path you specified in setAbsoluteImagePath('" + path + "') does not exist.",path,"dir");
    jsAttributes.put("globalImagePathAbsolute", path);
    this.absoluteImagePath = path;
  }

  /***
  * Sets the absolute url to image directory
  */
  public void setAbsoluteImageUrl(String url)
  {
    validateinput("The parameter setAbsoluteImageUrl('" + url + "') may not contain a backslash.",url,"backslash");
    validateinput("The parameter setAbsoluteImageUrl('" + url + "') must begin with http.",url,"http");
    jsAttributes.put("globalImageUrlAbsolute", url);
    this.absoluteImageUrl = url;
  }

  /***
  * Sets the path for autotext files
  */
  public void setAbsoluteAutoTextPath(String path)
  {
    validateinput("The parameter setAbsoluteAutoTextPath('" + path + "') may not contain a backslash.",path,"backslash");
    validateinput("The Path you specified in setAbsoluteAutoTextPath('" + path + "') does not exist.",path,"dir");
    jsAttributes.put("globalAutoTextPathAbsolute", path);
  }

  /***
  * Sets the absolute url to autotext directory
  */
  public void setAbsoluteAutoTextUrl(String url)
  {
    validateinput("The parameter setAbsoluteAutoTextUrl('" + url + "') may not contain a backslash.",url,"backslash");
    validateinput("The parameter setAbsoluteAutoTextUrl('" + url + "') must begin with http.",url,"http");
    validateinput("The parameter setAbsoluteAutoTextUrl('" + url + "') must end with /",url,"endslash");
    jsAttributes.put("globalAutoTextUrlAbsolute", url);
  }

  /***
  * Sets the physical path in which the style files located
  */
  public void setAbsoluteStylePath(String path)
  {
    validateinput("The parameter setAbsoluteStylePath('" + path + "') may not contain a backslash.",path,"backslash");
    validateinput("The Path you specified in setAbsoluteStylePath('" + path + "') does not exist.",path,"dir");
    jsAttributes.put("globalStylePathAbsolute", path);
  }

  /***
  * Sets the absolute url to absolute style directory
  */
  public void setAbsoluteStyleUrl(String url)
  {
    validateinput("The parameter setAbsoluteStyleUrl('" + url + "') may not contain a backslash.",url,"backslash");
    validateinput("The parameter setAbsoluteStyleUrl('" + url + "') must begin with http.",url,"http");
    validateinput("The parameter setAbsoluteStyleUrl('" + url + "') must end with /",url,"endslash");
    jsAttributes.put("globalStyleUrlAbsolute", url);
  }

  /***
  * Sets the ajax event handler by save text operation
  */
  public void setAjaxSaveUrl(String url)
  {
    jsAttributes.put("target", url);
  }

  /***
  * Has no effect.
  */
  public void setImageDir(String dir)
  {}

  /***
  * Sets the document path for not relative document paths
  */
  public void setAbsoluteDocumentPath(String path)
  {
    validateinput("The parameter setAbsoluteDocumentPath('" + path + "') may not contain a backslash.",path,"backslash");
    validateinput("The Path you specified in setAbsoluteDocumentPath('" + path + "') does not exist.",path,"dir");
    jsAttributes.put("globalDocumentPathAbsolute", path);
    this.absoluteDocumentPath = path;
  }

  /***
  * Sets the absolute url to document directory
  */
  public void setAbsoluteDocumentUrl(String url)
  {
    validateinput("The parameter setAbsoluteDocumentUrl('" + url + "') may not contain a backslash.",url,"backslash");
    validateinput("The parameter setAbsoluteDocumentUrl('" + url + "') must begin with http.",url,"http");
    validateinput("The parameter setAbsoluteDocumentUrl('" + url + "') must end with /",url,"endslash");
    jsAttributes.put("globalDocumentUrlAbsolute", url);
    this.absoluteDocumentUrl = url;
  }

  /***
  * Has no effect.
  */
  public void setDocumentDir(String dir)
  {
  }

  /***
  * Sets the relative baseurl for image paths
  */
  public void setRelativeBaseImageUrl(String path)
  {
    validateinput("The parameter setRelativeBaseImageUrl('" + path + "') may not contain a backslash.",path,"backslash");
    attributes.put("rpi", path);
  }

  /***
  * Sets the relative baseurl for link paths
  */
  public void setRelativeBaseLinkUrl(String path)
  {
    validateinput("The parameter setRelativeBaseLinkUrl('" + path + "') may not contain a backslash.",path,"backslash");
    attributes.put("rpl", path);
  }

  /***
  * Sets if the pinEdit uses font tags instead of style formatting
  */
  public void setUseFontTagFormatting(boolean value) {
    // The flag is inverted, so font tags on means style formatting off.
    jsAttributes.put("globalUseStyleFormatting", value ? "false" : "true");
  }

  /***
  * Sets if the pinEdit uses only fontstyles or can use fontattributes
  */
  public void setUseOnlyStyleFormatting(boolean value) {
    jsAttributes.put("globalUseOnlyStyleFormatting", value ? "true" : "false");
  }

  /***
  * Defines the new line tags for pinEdit (values are p and br)
  */
  public void setReturnMode(String returnMode)
  {
    // Only "p" and "br" are accepted. Any other value, including PE_RETURN_WP, leaves the page
    // default 'wp' in place.
    if (returnMode.equals(PE_RETURN_P) || returnMode.equals(PE_RETURN_BR))
      attributes.put("rm", returnMode);
  }

  /***
  * Sets the htmlmode (PE_HTMLMODE_BODY or PE_HTMLMODE_ALL)
  */
  public void setHtmlMode(String htmlMode) {
    attributes.put("hm", htmlMode);
  }

  /***
  * Sets the automatic character conversion
  */
  public void setConvertChar(boolean value) {
    jsAttributes.put("globalConvertChar", value ? "true" : "false");
  }

  /***
  * Sets the xhtml doctype (0 = Transititional 1 = strict 2 = 1.1)
  */
  public void setXHTMLType(String type) {
    jsAttributes.put("globalXHtmlType", type);
  }

  /***
  * Sets pinEdit in read only mode.
  */
  public void setReadOnly(boolean readOnly) {
    attributes.put("ro", readOnly ? "1" : "0");
  }

  /***
  * Sets the startup mode for pinEdit
  */
  public void setStartupMode(String mode)
  {
    attributes.put("sm",mode);
  }

  /***
  * Sets the toolbar color (a leading '#' is removed)
  */
  public void setEditorColor(String color)
  {
    // A '#' would start a fragment in the frame URL query, so it is stripped. For example
    // "#ff0000" is sent as "ff0000".
    if (color.startsWith("#"))
      color = color.substring(1);
    attributes.put("tbc",color);
  }

  /***
  * Sets the relative path from the editor folder to the dictionary folder
  */
  public void setSpellDictionaryPath(String path)
  {
    validateinput("The parameter setSpellDictionaryPath('" + path + "') may not contain a backslash.",path,"backslash");
    validateinput("The Path you specified in setSpellDictionaryPath('" + path + "') does not exist.",path,"dir");
    attributes.put("dp", path);
    spellDictionaryPath = path;
  }

  /***
  * Sets the relative path from the editor folder to the custom user dictionary folder
  */
  public void setSpellUserDictionaryPath(String path)
  {
    validateinput("The parameter setSpellUserDictionaryPath('" + path + "') may not contain a backslash.",path,"backslash");
    validateinput("The Path you specified in setSpellUserDictionaryPath('" + path + "') does not exist.",path,"dir");
    attributes.put("udp", path);
    spellUserDictionaryPath = path;
  }

  /***
   * Sets the spell Licensekey for pinEdit.
   */
  public void setSpellLicenseKey(String key) {
    SpellLicenseKey = key;
  }
  /***
   * Sets if pinEdit supports the autoimage dialog (PinImage).
   */
  public void setUsePinImage(boolean value) {
    if (value) jsAttributes.put("globalUsePinImage", "true");
  }

  /***
   * Sets if pinEdit supports the autoupload dialog (PinUpload).
   */
  public void setUsePinUpload(boolean value) {
    if (value) jsAttributes.put("globalUsePinUpload", "true");
  }

  /***
   * Loads the toolbar XML from a file
   */
  public boolean setToolbarXMLPath(String path) {
    try
    {
      // A missing file makes the FileInputStream throw, so the method returns false and toolbarXML
      // is left unchanged.
      File file = new File(path);
      // The byte array is sized from the file length, and the bytes are decoded with the platform
      // default charset.
      long len = file.length();
      byte data[] = new byte[(int)len];
      try (FileInputStream in = new FileInputStream(path))
      {
        new DataInputStream(in).readFully(data);
      }
      toolbarXML = new String(data, 0, (int)len);
      // This flag makes the startup page choose the XML toolbar configuration.
      attributes.put("tbx", "1");
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }

  /***
   * Sets the toolbar XML
   */
  public void setToolbarXMLString(String xml) {
    toolbarXML = xml;
  }

  /***
  * Sets the context path.
  */
  public void setContextPath(String cp)
  {
    attributes.put("cp",cp);
  }

  /***
  * Sets the context url.
  */
  public void setContextUrl(String cu)
  {
    attributes.put("cu",cu);
  }

  /***
  * Sets mode for readmethod (default PE_READMODE_HTML)
  */
  public void setReadMode(String mode)
  {
    readMode = mode.trim();
  }

  /***
   * Reads the posted text of the given editor
   */
  private void checkPost(String id) {
    // A non-empty posted value of "<id>_html" replaces the text. A custom textarea name is not
    // consulted.
    HttpServletRequest req = (HttpServletRequest) pageContext.getRequest();
    if (isValidParam(req, id + "_html"))
      this.text = req.getParameter(id + "_html");
  }

  /***
  * Sets the document stylesheet.
  */
  public void setStyleSheetUrl(String url)
  {
    validateinput("The parameter setStylesheetUrl('" + url + "') may not contain a backslash.",url,"backslash");
    styleSheetUrl = url.trim();
  }

  /***
  * Renders one iframe and one textarea
  */
  public String create()
  {
    String content = "";
    // The license is checked first, so isEvaluation and userMode are final before generatePreJS
    // reads them.
    checkLicense();

    // For version 5 the frame must point at the JSP page. A ".html" page name is swapped for
    // "pinEdit.jsp", and a bare directory gets the page name appended with exactly one slash. For
    // example "/app/editor" and "/app/editor/" both become "/app/editor/pinEdit.jsp".
    if (editorVersion == PE_VERSION_5)
    {
      String url = editorUrl;
      if (url.toLowerCase().indexOf("pinedit.html") >= 0)
      {
        url = url.replaceAll("pinEdit.html", "pinEdit.jsp");
        url = url.replaceAll("pinedit.html", "pinEdit.jsp");
      }
      else if (url.toLowerCase().indexOf("pinedit.") < 0)
      {
        if (url.endsWith("/"))
        {
          url += "pinEdit.jsp";
        }
        else
        {
          url += "/pinEdit.jsp";
        }
      }
      editorUrl = url;
    }

    // check language
    if (!attributes.containsKey("lng"))
      attributes.put("lng", language);

    // check style
    if (!attributes.containsKey("style"))
      attributes.put("style", displayStyle);

    // An initialisation error from a setter is shown instead of the editor, like a validate() error.
    // validate() may fill in the default textarea id and name, so it must run before generatePreJS
    // and generateTextArea use them.
    if (errorMessage.equals("") && validate())
    {
      content = "\n\n<script>\n";
      content += generatePreJS();
      content += "\n</script>\n\n";
      // generateIframe also appends the query string to editorUrl through generateUrl, so it runs
      // once per create().
      content += generateIframe();
      content += generateTextArea();
    }
    else
    {
      content = createErrorMessage(errorMessage);
    }

    // The maps are cleared so that a pooled tag instance starts its next rendering without these
    // settings.
    attributes.clear();
    jsAttributes.clear();
    return content;
  }

  private String createErrorMessage(String message)
  {
    // The configured width is reused so the error box takes the place of the editor.
    String err = "<table cellSpacing=\"0\" cellPadding=\"0\" width=\"" + width + "\" border=\"0\" ID=\"ERROR\" style=\"BORDER-RIGHT: #a00040 1px solid; BORDER-TOP: #a00040 1px solid; BORDER-LEFT: #a00040 1px solid; BORDER-BOTTOM: #a00040 1px solid; BACKGROUND-COLOR: #fcefed\">";
    err += "<tr><td style=\"padding: 2px; font-family: Verdana, Arial, Helvetica,sans-serif;  FONT-SIZE: 11px; COLOR: white; FONT-FAMILY: Arial; background-color: #a00040; \">pinEdit Error (" + PE_VERSION + "):</td><tr>";
    err += "<tr><td style=\"padding: 2px; font-family: Verdana, Arial, Helvetica,sans-serif;  FONT-SIZE: 11px; COLOR: black; FONT-FAMILY: Arial; \">" + message + "</td></tr>";
    err += "</table>";
    return err;
  }

  /**
   * Builds the head scripts and body of the editor page. The defaults declared first are
   * overridden by query parameters, whose names match the attribute keys used in this class.
   */
  public String createStartup(String code)
  {
    String temp = "";
    temp += "<link rel='stylesheet' href='menu/design/style/pinMenu.css' type='text/css'>";
    temp += "<script language='javascript' src='config/config.js'></script>";
    temp += "<script>";
    temp += "var toolbarstop;";
    temp += "var __mode = '';";
    temp += "var __editToolbarString = '';";
    temp += "var __editToolbarScriptID = '';";
    temp += "var __lng = '';";
    temp += "var __userCode = '';";
    temp += "var __loadFile = '';";
    temp += "var __readOnly = false;";
    temp += "var __startupMode = 'E';";
    temp += "var __splk = '';";
    temp += "var __editTCExt = '';";
    temp += "var __editDynEvent = '';";
    temp += "var __editDocumentView = '';";

    // Parameter Globals
    //------------------
    temp += "var globalTechnology = 'jsp';";
    temp += "var globalEditorPageName = 'pinEdit.jsp';";
    temp += "var globalSpellPage = 'add-on/spell/spell.jsp';";
    temp += "var globalPDFLicenseKey = '';";
    temp += "var globalSpellLicenseKey = '" + this.SpellLicenseKey + "';";
    temp += "var globalUserMode = '0';";
    temp += "var globalControlPaste = false;";
    temp += "var design = 'Office2003';";
    temp += "var language = 'EN';";

    temp += "var globalMenuVisible = false;";
    temp += "var globalHierarchyBarVisible = false;";
    temp += "var globalAttributeAreaVisible = false;";
    temp += "var globalDocumentView = false;";
    temp += "var globalRulerVisible = false;";
    temp += "var globalStatusBarVisible = false;";
    temp += "var globalSideBarVisible = false;";
    temp += "var globalImageUrlAbsolute = '';";
    temp += "var globalImagePathAbsolute = '';";
    temp += "var globalDocumentUrlAbsolute = '';";
    temp += "var globalDocumentPathAbsolute = '';";
    temp += "var globalTemplateUrlAbsolute = '';";
    temp += "var globalTemplatePathAbsolute = '';";
    // Add auto text settings
    temp += "var globalAutoTextUrlAbsolute = '';";
    temp += "var globalAutoTextPathAbsolute = '';";
    temp += "var globalImagePathRelative = '';";
    temp += "var globalLinkPathRelative = '';";
    temp += "var globalDocDir = 'data/files';";
    temp += "var globalImageDir = 'data/images';";
    temp += "var globalSingleMode = false;";

    // for spell dictionaries / user directories
    temp += "var globalSpellDictPath = '';";
    temp += "var globalSpellUserDictPath = '';";
    // htmlmode default for pinEdit
    temp += "var globalHTMLMode = '1';";
    temp += "var globalBreakMode = 'wp';";
    temp += "var globalSupportHttps = false;";
    temp += "var globalToolbarColor = '';";
    // init globalConvertChar
    temp += "var globalConvertChar = true;";
    // initialize configuration
    temp += "var __editToolbarXMLString = '';";
    // initialize toolbar cache
    temp += "var globalToolbarCache = false;";
    // Parsing Parameters
    //-------------------
    temp += "var param = '';";
    temp += "try {";
    temp += "  param = window.location.search;";
    temp += "} catch(Error) {};";
    temp += "if(param.length > 0) {";
    // The leading '?' is dropped before splitting into pairs.
    temp += "  param = param.substring(1,param.length);";
    temp += "  var aArray = param.split('&');";
    temp += "  for(var i=0;i<aArray.length;i++) {";
    temp += "\tvar aParam = aArray[i].split('=');";
    // Each value is decoded after the split, so an encoded '&' or '=' stays inside its value.
    temp += "\tif(aParam.length > 1) try { aParam[1] = decodeURIComponent(aParam[1]); } catch(Error) {};";
    // The loop runs once per '=' in the pair, so a pair without '=' is skipped. Only aParam[1] is
    // used, which cuts a value at its second '='.
    temp += "\tfor(var j=0;j<aParam.length-1;j++) {";
    // Names are upper-cased, so the lower-case keys from generateUrl ("lng", "tb", "rpi" and so
    // on) match here.
    temp += "\t\t\tvar para = aParam[0].toUpperCase();";
    // Flags are true only for a value greater than zero, so "1" turns a flag on and "0" or
    // non-numeric text turns it off.
    temp += "\t  if(para == 'SI') globalSingleMode = aParam[1] > 0 ? true:false;";
    temp += "\t  if( para == 'URL') __loadFile = aParam[1];";
    temp += "\t  if(para == 'LNG') language = aParam[1];";
    temp += "\t  if(para == 'STYLE') design = aParam[1];";
    temp += "\t  if(para == 'MODE') __mode = aParam[1];";
    temp += "\t  if(para == 'DD')  globalDocDir = aParam[1];";
    temp += "\t  if(para == 'ID')  globalImageDir = aParam[1];";

    temp += "\t  if(para == 'TB')  __editToolbarString = aParam[1];";
    temp += "\t  if(para == 'IS') {";
    temp += "\t\tvar temp = aParam[1];";
    temp += "\t\t\t\tif(temp.length == 1)";
    temp += "\t\t\t\t\tglobalISKey = temp.charCodeAt(0);";
    temp += "\t  }";
    temp += "\t  if(para == 'HM')  globalHTMLMode = aParam[1];";
    temp += "\t  if(para == 'RM')  globalBreakMode = aParam[1];";
    temp += "\t  if(para == 'ME')  globalMenuVisible = aParam[1] > 0 ? true : false;";
    temp += "\t  if(para == 'RP') {";
    temp += "\t\tglobalImagePathRelative = aParam[1];";
    temp += "\t\tglobalLinkPathRelative = aParam[1];";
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
    temp += "\t  if(para == 'SA')  target = aParam[1];";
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
    // READONLY globals
    temp += "\t  if(para == 'RO') {   ";
    // Read-only forces single mode and hides the menu, attribute area and hierarchy bar. An AA, HB
    // or ME pair that comes later in the URL sets those flags again.
    temp += "\t\t__readOnly = aParam[1] > 0 ? true:false;";
    temp += "\t\tif(__readOnly) {";
    temp += "\t\t  globalSingleMode = true;";
    temp += "\t\t  globalMenuVisible = false;";
    temp += "\t\t  globalAttributeAreaVisible = false;";
    temp += "\t\t  globalHierarchyBarVisible = false;";
    temp += "\t\t}";
    temp += "\t  }";
    temp += "\t  if(para == 'AA')   globalAttributeAreaVisible = aParam[1] > 0 ? true:false;";
    temp += "\t  if(para == 'AAU')  globalAttributeAreaUrl = aParam[1] > 0 ? true:false;";
    temp += "\t  if(para == 'DV')   __editDocumentView = aParam[1];";
    temp += "\t  if(para == 'TRH')  globalFirstTableRowIsHeader = aParam[1] > 0 ? true:false;";
    temp += "\t  if(para == 'SC')   globalHTMLModeExtended = aParam[1] > 0 ? true:false;";
    temp += "\t  if(para == 'SM')   __startupMode = aParam[1].toUpperCase();";
    // add server based spell dictionaries | userdictionaries
    temp += "\t  if(para == 'DP')   globalSpellDictPath = aParam[1];";
    temp += "\t  if(para == 'UDP')  globalSpellUserDictPath = aParam[1];";
    // spell licensekey
    temp += "\t  if(para == 'SPK')  globalSpellLicenseKey = aParam[1];";
    temp += "\t  if(para == 'TCE')  __editTCExt = aParam[1];";
    // toolbarscript id
    temp += "\t  if(para == 'TBS')  __editToolbarScriptID = aParam[1];";
    // dynamicEvent
    temp += "\t  if(para == 'DEV')  __editDynEvent = aParam[1];";
    // autotext
    temp += "\t  if(para == 'APA')  globalAutoTextPathAbsolute = aParam[1];";
    temp += "\t  if(para == 'AUA')  globalAutoTextUrlAbsolute = aParam[1];";
    // usermode
    temp += "\t  if(para == 'UM')   globalUserMode = aParam[1];";
    temp += "\t  if(para == 'SB')   globalSideBarVisible = aParam[1] > 0 ? true:false;";

    // documentborder
    temp += "\t  if(para == 'DOM')  globalDocumentMargin = aParam[1];";
    temp += "\t  if(para == 'DOC')  globalDocumentBackColor = aParam[1];";
    temp += "\t  if(para == 'DOW')  globalDocumentPageWidth = aParam[1];";
    temp += "\t  if(para == 'RU')   globalRulerVisible = aParam[1] > 0 ? true:false;";
    temp += "\t  if(para == 'RUU')  globalRulerUnit = aParam[1];";
    temp += "\t  if(para == 'STB')  globalStatusBarVisible = aParam[1] > 0 ? true:false;";
    temp += "\t  if(para == 'SIB')  globalSideBarVisible = aParam[1] > 0 ? true:false;";
    temp += "\t  if(para == 'SSL')  globalSupportHttps = aParam[1] > 0 ? true:false;";
    temp += "\t  if(para == 'TBX')  __editToolbarXMLString = aParam[1];";
    temp += "\t  if(para == 'TBC')  globalToolbarColor = aParam[1];";
    temp += "\t  if(para == 'TCA')  globalToolbarCache = aParam[1] > 0 ? true:false;";
    temp += "\t\t}";
    temp += "  }";
    temp += "} ";
    temp += "function RaiseControlEvent(event)";
    temp += "{";
    temp += " document.title = ':' + event;";
    temp += "}";


    temp += "</script>";
    temp += "<script LANGUAGE='javascript'>";
    temp += "  var inc = '';";
    // In single mode no toolbar script is written. Otherwise an XML toolbar wins over a toolbar
    // string, which wins over a numbered toolbar script in the mode directory.
    temp += "  if(!globalSingleMode) {";
    temp += "\tif(globalUserMode == '0')";
    temp += "\t  inc = 'mode/html/config/';";
    temp += "\telse";
    temp += "\t  inc = 'mode/wp/config/';";
    temp += "\tif(__editToolbarXMLString != '') {";
    temp += "\t  inc = 'config/config_toolbar_xml.js';";
    temp += "\t} else if(__editToolbarString != '') {";
    temp += "\t  inc = 'config/config_toolbar_auto.js';";
    temp += "\t} else {";
    temp += "\t  if(__editToolbarScriptID == '')";
    temp += "\t\tinc+= 'config_toolbar.js';";
    temp += "\t  else";
    temp += "\t\tinc+= 'config_toolbar' + encodeURIComponent(__editToolbarScriptID) + '.js';";
    temp += "\t}";
    // The closing tag is split into '</SCRIP' and 't>' so the HTML parser does not end the
    // enclosing script block early.
    temp += "\tdocument.write('<SCRIPT');";
    temp += "\tdocument.write(' SRC=' + inc);";
    temp += "\tdocument.write('>');";
    temp += "\tdocument.write('</SCRIP');";
    temp += "\tdocument.write('t>');";
    temp += "  }";
    temp += "\tif(globalToolbarCache) {";
    temp += "\t document.write('<SCRIPT');";
    temp += "\t document.write(' SRC=config/toolbar_cache.js');";
    temp += "\t document.write('>');";
    temp += "\t document.write('</SCRIP');";
    temp += "\t document.write('t>');";
    temp += "  }";
    temp += "  if(globalUserMode == '0')";
    temp += "\tinc = 'mode/html/config/';";
    temp += "  else";
    temp += "\tinc = 'mode/wp/config/';";
    temp += "  document.write('<SCRIPT' );";
    temp += "  document.write(' SRC=' + inc + 'config_menu.js');";
    temp += "  document.write('>' );";
    temp += "  document.write('</SCRIP');";
    temp += "  document.write('t>');";
    temp += "  document.write('<SCRIPT');";
    temp += "  document.write(' SRC=' + inc + 'config_context.js');";
    temp += "  document.write('>' );";
    temp += "  document.write('</SCRIP');";
    temp += "  document.write('t>');";
    temp += "  document.write('<SCRIPT');";
    temp += "  document.write(' SRC=' + inc + 'config_event.js');";
    temp += "  document.write('>');";
    temp += "  document.write('</SCRIP');";
    temp += "  document.write('t>');";
    temp += "</script>";
    temp += "<script LANGUAGE='javascript'>";
    // include language file
    temp += "  document.write('<SCRIPT');";
    // setLanguage stores the code upper-cased, so it is lower-cased here. For example 'EN' loads
    // config/localization/en.js. Like the toolbar script id above, the value comes from the query
    // and is URL-encoded before it is written into the page.
    temp += "  document.write(' SRC=config/localization/' + encodeURIComponent(language.toLowerCase()) + '.js');";
    temp += "  document.write('>' );";
    temp += " document.write('</SCRIP');";
    temp += "  document.write('t>');";
    temp += "</script>";

    // load source files
    temp += "<script language='javascript' src='include/st.js'></script>";
    temp += "<script language='javascript' src='include/gl.js'></script>";
    temp += "<script language='javascript' src='include/ev.js'></script>";
    temp += "<script language='javascript' src='include/pe.js'></script>";
    temp += "<script language='javascript' src='include/ta.js'></script>";
    temp += "<script language='javascript' src='include/rl.js'></script>";
    temp += "<script language='javascript' src='include/ap.js'></script>";
    temp += "<script language='javascript' src='menu/pinMenu.js'></script>";
    temp += "<script language='javascript' src='include/di.js'></script>";
    temp += "<script language='javascript' src='include/co.js'></script>";
    temp += "<script language='javascript' src='include/ch.js'></script>";
    temp += "<script language='javascript' src='include/in.js'></script>";
    temp += "<script language='javascript' src='include/xh.js'></script>";
    temp += "<script language='javascript' src='include/tm.js'></script>";
    temp += "<script language='javascript' src='include/mz.js'></script>";
    temp += "<script language='javascript' src='include/hb.js'></script>";
    temp += "<script language='javascript' src='add-on/spell/spell.js'></script>";
    temp += "<script language='javascript' src='add-on/pdf/pdf.js'></script>";
    // The returned markup closes head and body but never opens them, so the caller must write the
    // page start before it.
    temp += "</head>";
    temp += "<body id='body' style='margin-left:2px;margin-bottom:2px;margin-right:2px;overflow:hidden;' onload='__editStartup()'>";
    temp += "</body>";
    temp += "</html>";
    return temp;
  }

  public int doAfterBody() throws JspException {
    try {
      // The tag body becomes the initial editor text. It is cleared so it is not also written into
      // the page, and SKIP_BODY evaluates it only once.
      BodyContent body = this.getBodyContent();
      this.text = body.getString();
      body.clearBody();
      return SKIP_BODY;
    }
    catch (Exception ex) {
      throw new JspTagException(ex.getMessage());
    }
  }

  public int doEndTag() throws JspException {
    try {
      // With an empty id doStartTag has already written the error box.
      if (id == null || id.equals("")) return EVAL_PAGE;
      ServletRequest req = pageContext.getRequest();
      JspWriter out = pageContext.getOut();
      String web = ( (HttpServletRequest) req).getContextPath();

      // set default editorUrl
      if (this.editorUrl.equals("")) {
        // Version 5 defaults to the JSP page and every other version to the HTML page, both under
        // "/editor" in the web application.
        if (this.editorVersion == pinEdit.PE_VERSION_5) {
          this.editorUrl = web + "/editor/pinEdit.jsp";
        }
        else {
          this.editorUrl = web + "/editor/pinEdit.html";
        }
      }

      ServletContext application = pageContext.getServletContext();
      HttpSession session = pageContext.getSession();
      // A key in application scope takes precedence over one in session scope. If neither exists,
      // the key set on the tag is kept.
      String pinEditLicenseKey = (String) application.getAttribute("PINEDITLICENSEKEY");
      if (pinEditLicenseKey != null) {
        this.setLicenseKey(pinEditLicenseKey);
      }
      else {
        pinEditLicenseKey = (String) session.getAttribute("PINEDITLICENSEKEY");
        if (pinEditLicenseKey != null) {
          this.setLicenseKey(pinEditLicenseKey);
        }
      }

      checkPost(id);
      out.print(create());
      // editorUrl holds the query string appended during create(). Resetting it lets the next use
      // of a pooled instance fall back to the default URL instead of appending a second query. That
      // use also starts without this use's text, error and default textarea id and name.
      this.editorUrl = "";
      this.text = "";
      this.errorMessage = "";
      this.textAreaId = "";
      this.textAreaName = "";
      return EVAL_PAGE;
    }
    catch (Exception ex) {
      throw new JspTagException(ex.getMessage());
    }
  }

  public int doStartTag() throws JspException
  {
    // Without an id nothing can be rendered, so only the error box is written and the body is
    // skipped. Otherwise the body is buffered for doAfterBody.
    if (id == null || id.equals(""))
    {
      // error
      JspWriter out = pageContext.getOut();
      try
      {
        out.print(this.createErrorMessage("Invalid or empty 'id'"));
      }
      catch (Exception ex)
      {}
      return SKIP_BODY;
    }
    return EVAL_BODY_BUFFERED;
  }

  /**
   * attributes become query parameters of the editor frame URL (see generateUrl), and the startup
   * page reads them back through its case-insensitive parser in createStartup. jsAttributes become
   * property assignments on the editor object inside the startup function. create() empties both
   * after every rendering, so values set for one tag do not carry into the next.
   */
  private Hashtable attributes;
  private Hashtable jsAttributes;

  public pinEdit(String id, String url){
    this.left = "";
    this.width = "100%";
    this.height = "100%";
    this.position = "";
    this.toolbar = "";
    this.toolbarXML = "";
    this.url = "";
    this.style = "";
    this.displayStyle = PE_STYLE3;
    this.language = "EN";
    this.intellisense = "";
    this.mode = "";
    this.htmlmode = "";
    this.imagedir = "";
    this.docdir = "";
    this.menu = "";
    this.relativepath = "";
    this.usercode = "";
    this.single = "";
    this.absoluteImageUrl = "";
    this.absoluteImagePath = "";
    this.absoluteDocumentUrl = "";
    this.absoluteDocumentPath = "";
    this.absoluteTemplateUrl = "";
    this.absoluteTemplatePath = "";
    this.contextUrl = "";
    this.contextPath = "";
    this.relativePathImage = "";
    this.relativePathLink = "";
    this.editorUrl = "";
    this.hierarchyBar = ""; //false
    this.attributeArea = ""; //false
    this.documentView = ""; //false
    this.readOnly = ""; //false
    this.font = "";
    this.fontSize = "";
    this.readMode = PE_READMODE_HTML;
    this.textAreaId = "";
    this.textAreaName = "";
    this.styleSheetUrl = "";
    this.styleSheet = "";
    this.callBackOnInit = "";
    this.compatibilityMode = false;
    this.debugMode = true;
    this.errorMessage = "";
    this.licenseKey = "";
    // isEvaluation starts false only while the current time is before this fixed cutoff. After
    // that, only a key accepted by checkLicense clears it.
    Date date = new Date(108, 2, 31);
    Date eval = new Date();
    if (date.after(eval)) {
      this.isEvaluation = false;
    }
    else {
      this.isEvaluation = true;
    }
    // This must match the two-character prefix of a decoded license key for checkLicense to accept
    // it.
    __versionIntern = 60;
    this.userMode = PE_USERMODE_HTML;
    this.PDFLicenseKey = "";
    this.SpellLicenseKey = "";
    this.editorVersion = PE_VERSION_5;
    this.editorOnly = false;
    this.supportHttps = false;
    this.documentBackgroundColor = "";
    this.spellDictionaryPath = "";
    this.spellUserDictionaryPath = "";
    this.pdfPage = "";
    this.tabIndex = "";

    this.attributes = new Hashtable();
    this.jsAttributes = new Hashtable();
    this.attributes.clear();
    this.jsAttributes.clear();

    this.id = id;
    this.editorUrl = url;
  }

  public pinEdit(){
    this.left = "";
    this.width = "100%";
    this.height = "100%";
    this.position = "";
    this.toolbar = "";
    this.toolbarXML = "";
    this.url = "";
    this.style = "";
    this.displayStyle = PE_STYLE3;
    this.language = "EN";
    this.intellisense = "";
    this.mode = "";
    this.htmlmode = "";
    this.imagedir = "";
    this.docdir = "";
    this.menu = "";
    this.relativepath = "";
    this.usercode = "";
    this.single = "";
    this.absoluteImageUrl = "";
    this.absoluteImagePath = "";
    this.absoluteDocumentUrl = "";
    this.absoluteDocumentPath = "";
    this.absoluteTemplateUrl = "";
    this.absoluteTemplatePath = "";
    this.contextUrl = "";
    this.contextPath = "";
    this.relativePathImage = "";
    this.relativePathLink = "";
    this.editorUrl = "";
    this.hierarchyBar = ""; //false
    this.attributeArea = ""; //false
    this.documentView = ""; //false
    this.readOnly = ""; //false
    this.font = "";
    this.fontSize = "";
    this.readMode = PE_READMODE_HTML;
    this.textAreaId = "";
    this.textAreaName = "";
    this.styleSheetUrl = "";
    this.styleSheet = "";
    this.callBackOnInit = "";
    this.compatibilityMode = false;
    this.debugMode = true;
    this.errorMessage = "";
    this.licenseKey = "";
    Date date = new Date(108, 2, 31);
    Date eval = new Date();
    if (date.after(eval)) {
      this.isEvaluation = false;
    }
    else {
      this.isEvaluation = true;
    }
    __versionIntern = 60;
    this.userMode = PE_USERMODE_HTML;
    this.PDFLicenseKey = "";
    this.SpellLicenseKey = "";
    this.editorVersion = PE_VERSION_5;
    this.editorOnly = false;
    this.supportHttps = false;
    this.documentBackgroundColor = "";
    this.spellDictionaryPath = "";
    this.spellUserDictionaryPath = "";
    this.pdfPage = "";
    this.tabIndex = "";

    this.attributes = new Hashtable();
    this.jsAttributes = new Hashtable();
    this.attributes.clear();
    this.jsAttributes.clear();
    this.editorUrl = "";
  }

  private String generateCssTag()
  {
    // Rebuilds the style attribute on every call. Width "100%", height "400px" and left "10px"
    // give style="padding:0;width:100%;height:400px;left:10px;position:absolute;".
    this.style = " style=\"padding:0;";
    if (!this.width.equals(""))
      this.style += "width:" + this.width + ";";

    if (!this.height.equals(""))
      this.style += "height:" + this.height + ";";

    if (!this.top.equals(""))
      this.style += "top:" + this.top + ";";

    if (!this.left.equals(""))
      this.style += "left:" + this.left + ";";

    // Absolute positioning is added as soon as either left or top is set.
    if (!this.left.equals("") || !this.top.equals(""))
      this.style += "position:absolute;";

    this.style += "\"";
    return this.style;
  }

  private boolean fileExists(String path)
  {
    return true;
  }

  private String generateIframe()
  {
    generateUrl();
    // The tabindex attribute is left out when no tab index was set. The onfocus handler passes
    // focus into the editor page, and errors from a page that is not yet loaded are swallowed.
    String iframe = "<iframe " + (tabIndex.equals("") ? "" : "tabindex=" + tabIndex) + " onfocus='try{this.contentWindow.__externalSetFocus()}catch(Error){}' frameborder=\"0\"";
    iframe += " id=\"" + id + "\"";
    iframe += generateCssTag();
    iframe += " src=\"" + editorUrl + "\"";
    iframe += "></iframe>\n\n";

    return iframe;
  }

  private String generateJsAttributes()
  {
    String js = "";
    Enumeration enKeys = jsAttributes.keys();
    while (enKeys.hasMoreElements())
    {
      String key = (String) enKeys.nextElement();
      String value = this.jsAttributes.get(key).toString();
      // Values whose text is exactly "true" or "false", including Boolean objects, are written as
      // JavaScript booleans. Everything else is quoted, for example a margin of 2.5 becomes "2.5"
      // and a paste flag of 1 becomes "1", with backslashes, quotes and line breaks escaped.
      if (value.equals("true") || value.equals("false"))
        js += "\n\t\tobjEditor." + key + " = " + value + ";";
      else
        js += "\n\t\tobjEditor." + key + " = \"" + value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\r", "\\r").replace("\n", "\\n") + "\";";
    }
    return js;
  }

  private String generatePreJS()
  {
    String prejs = "";
    // The id is declared as a global JavaScript variable and used in function names, so it must be
    // a valid JavaScript identifier.
    prejs += "var " + id + ";";
    if (this.isEvaluation) {
      prejs += "function __editShowEvaluationMessage() {";
      // The evaluation notice reschedules itself, so it appears every 600000 ms (10 minutes).
      prejs += "  window.setTimeout('__editShowEvaluationMessageDelay()',600000) ;}";
      prejs += "function __editShowEvaluationMessageDelay(){";
      prejs += "  alert('Thank you for using pinEdit evaluation !');";
      prejs += "  __editShowEvaluationMessage();}";
    }

    if (this.toolbarXML != "")
    {
      String xml = this.toolbarXML;
      xml = xml.replaceAll("\n", "");
      xml = xml.replaceAll("\r", "");
      // Line breaks are removed and each '"' becomes '\"', so the XML fits inside the
      // double-quoted JavaScript string below. In the regex replacement, "\\\\\\\"" yields the
      // three characters \\\" and those produce \".
      xml = xml.replaceAll("\"", "\\\\\\\"");
      prejs += "function editOnToolbar_" + id + "() {";
      prejs += "  return \"" + xml + "\";";
      prejs += "}";
    }

    // Compatibility mode uses one shared callback name. Otherwise the callback name carries the
    // id, so several editors can live on one page.
    if (this.compatibilityMode)
    {
      prejs += "\n\tfunction editOnEditorLoaded(objEditor){\n";
    }
    else
    {
      prejs += "\n\tfunction editStartup_" + id + "(objEditor){\n";
    }
    // The global variable named after the id holds the editor object from this point on.
    prejs += this.id + "= objEditor;\n";

    if (this.isEvaluation)
      prejs += "__editShowEvaluationMessage();";
    else
      prejs += "objEditor.__editSev();";

    // add jsAttributes
    prejs += generateJsAttributes();

    // With no page URL, the editor is filled from the hidden textarea. With a URL, the editor page
    // loads that document itself.
    if (this.url.equals(""))
    {
      // copy html to document
      prejs += "var html = document.getElementById(\"" + textAreaId + "\").value;";
      prejs += "if(html != ''){\n";
      prejs += "  objEditor.editWrite(html);\n";
      prejs += "}\n";
    }

    // set background color for document
    if (documentBackgroundColor != "")
      prejs += " objEditor.editGetDocument().body.style.backgroundColor = \"" + documentBackgroundColor + "\";\n";

    if (!this.font.equals("") || !this.fontSize.equals(""))
    {
      // When only one of font and size is set, a single space is passed for the other.
      prejs += "\n\t\tobjEditor.editSetDefaultFont (";
      if (!this.font.equals(""))
        prejs += "\"" + this.font + "\"";
      else
        prejs += "\" \"";
      if (!this.fontSize.equals(""))
        prejs += ",\"" + this.fontSize + "\"";
      else
        prejs += ",\" \"";
      prejs += ");\n\t";
    }

    //callBackOnInit
    if (callBackOnInit.indexOf("(") < 0 && !callBackOnInit.equals(""))
      callBackOnInit += "(objEditor);";

    if (this.isEvaluation)
    {
      prejs += "try {";
      prejs += "var div = objEditor.editGetDocument().createElement('div');";
      prejs += "div.id = '__lave';";
      prejs += "div.style.position = 'absolute';";
      prejs += "div.style.left = 10;";
      prejs += "div.style.top = 0;";
      prejs += "div.style.color = 'red';";
      prejs += "div.style.fontFamily = 'Arial';";
      prejs += "div.style.fontSize = 10;";
      prejs += "div.unselectable = 'on';";
      // The label marks the word-processing mode when the license switched userMode.
      prejs += "div.innerHTML = 'pinEdit " + (this.userMode.equals(PE_USERMODE_WP) ? "WP" : "") + " Evaluation ' + objEditor.editGetVersion();";
      prejs += "if(!objEditor.editGetDocument().getElementById('__lave'))";
      prejs += "  objEditor.editGetDocument().body.appendChild(div);";
      prejs += "} catch(Error) {}";
    }
    // A bare function name was completed to "name(objEditor);" above, for example "onReady"
    // becomes "onReady(objEditor);". A value that already contains "(" is used verbatim, which
    // also keeps a second create() from appending twice.
    prejs += "\n\t\t" + this.callBackOnInit;

    prejs += "\n\n\t}\n\n";
    // editBeforeRead_<id> copies the editor content into the textarea using the readMode method.
    // getBeforeSaveFunction returns this call so it can run before the form is submitted.
    prejs += "\n\tfunction editBeforeRead_" + id + "()" +
        "\n\t{" +
        "\n\t\tdocument.getElementById(\"" + textAreaId + "\").value = document.getElementById(\"" + id + "\").contentWindow." + readMode + "();" +
        "\n\t}\n\n";
    return prejs;
  }

  private String generateTextArea()
  {
    // The textarea id and name default to "<id>_html", the same name checkPost reads back from the
    // request.
    String textarea = "<div style='width:1px; height:1px;position:absolute;visibility:hidden;'><TEXTAREA style='visibility:hidden;' id='" + textAreaId + "' NAME='" + textAreaName + "'>";
    String head = "";
    if (!this.styleSheetUrl.equals(""))
      head += "<link rel=\"stylesheet\" type=\"text/css\" href=\"" + this.styleSheetUrl + "\">";
    if (!this.styleSheet.equals(""))
      head += "<style type=\"text/css\">" + this.styleSheet + "</style>";
    // With a stylesheet, the text is wrapped as <head>…</head><body>text</body>. With no text,
    // only the head goes into the textarea.
    if (!this.styleSheetUrl.equals("") || !this.styleSheet.equals(""))
      head = "<head>" + head + "</head>";
    if (text.equals(""))
    {
      textarea += escapeTextAreaContent(head) + "</TEXTAREA></div>";
    }
    else
    {
      if (head.equals("")) textarea += escapeTextAreaContent(text) + "</TEXTAREA></div>";
      else textarea += escapeTextAreaContent(head + "<body>" + text + "</body>") + "</TEXTAREA></div>";
    }
    return textarea;
  }

  private static String escapeTextAreaContent(String value)
  {
    // Escaping &, < and > keeps the content from closing the textarea. For example "a<b & c"
    // becomes "a&lt;b &amp; c".
    StringBuffer sb = new StringBuffer(value.length());
    for (int i = 0; i < value.length(); i++)
    {
      char c = value.charAt(i);
      if (c == '&') sb.append("&amp;");
      else if (c == '<') sb.append("&lt;");
      else if (c == '>') sb.append("&gt;");
      else sb.append(c);
    }
    return sb.toString();
  }

  /**
   * Appends every attribute as key=value, then "dev=<id>" and a timestamp. With attributes lng=EN
   * and style=Office2003 and id "ed1", the result is
   * "...pinEdit.jsp?lng=EN&style=Office2003&dev=ed1&c=<millis>". The order of the pairs follows
   * Hashtable enumeration and is not fixed.
   */
  private void generateUrl()
  {
    String key, value;
    int i = 1;
    Enumeration enKeys = attributes.keys();
    while (enKeys.hasMoreElements())
    {
      key = (String) enKeys.nextElement();
      value = (String) attributes.get(key);
      if (i == 1)
        editorUrl += "?";
      else
        editorUrl += "&";
      try
      {
        // URL-encoded, with spaces as %20, so the startup page reads the value back whole.
        value = URLEncoder.encode(value, "UTF-8").replace("+", "%20");
      }
      catch (Exception e)
      {
      }
      editorUrl += key + "=" + value;
      i++;
    }
    // A separator is always added here, so "dev=" follows either '?' (no attributes) or '&'.
    if (i > 1)
    {
      editorUrl += "&";
    }
    else
    {
      editorUrl += "?";
    }

    // editor id for the startup callback
    if (!this.compatibilityMode)
    {
      // In compatibility mode the startup function is editOnEditorLoaded and does not depend on
      // the id, so no dev parameter is sent.
      editorUrl += "dev=" + id;
    }
    // appends the preventing-cache appendix
    editorUrl += "&c=" + String.valueOf(System.currentTimeMillis());
  }

  public String getBeforeSaveFunction()
  {
    return "editBeforeRead_" + id + "(); ";
  }

  private boolean isValidParam(HttpServletRequest request, String paramname)
  {
    try
    {
      // A missing parameter makes getParameter return null. The resulting exception is caught and
      // the method returns false, so only a non-empty value counts.
      if (request.getParameter(paramname).equals(null))
        return false;
      if (!request.getParameter(paramname).equals(""))
        return true;
      else
        return false;
    }
    catch (Exception e)
    {
      return false;
    }
  }

  private boolean validate()
  {
    // Image URL and path must be set together or both left empty, and the same holds for document
    // URL and path.
    if (this.id.equals(""))
    {
      this.errorMessage = "ID must be set !";
      return false;
    }
    if (this.textAreaId.equals(""))
    {
      this.textAreaId = this.id + "_html";
    }
    if (this.textAreaName.equals(""))
    {
      this.textAreaName = this.id + "_html";
    }
    if (this.editorUrl.equals(""))
    {
      this.errorMessage = "Please specify the editor url to pinEdit.html !";
      return false;
    }

    if ((!this.absoluteImageUrl.equals("") && this.absoluteImagePath.equals("")) ||
        (this.absoluteImageUrl.equals("") && !this.absoluteImagePath.equals("")))
    {
      this.errorMessage = "Both AbsoluteImageUrl and AbsoluteImagePath must be set !";
      return false;
    }

    if ((!this.absoluteDocumentUrl.equals("") && this.absoluteDocumentPath.equals("")) ||
        (this.absoluteDocumentUrl.equals("") && !this.absoluteDocumentPath.equals("")))
    {
      this.errorMessage = "Both AbsoluteDocumentUrl and AbsoluteDocumentPath must be set !";
      return false;
    }

    return true;
  }

  private void validateinput(String message, String value, String valid)
  {
    // Checks run only in debug mode, which the constructors turn on. A later failing check
    // overwrites an earlier message, so only the last one is shown, and create() then renders that
    // message instead of the editor.
    if (this.debugMode)
    {
      // The prefix test ignores case, so "https" and "HTTP" pass.
      if (valid.equals("http"))
        if (!value.toLowerCase().startsWith("http"))
          this.errorMessage = message;
      if (valid.equals("isset"))
        if (!value.equals(""))
          this.errorMessage = message;
      if (valid.equals("backslash"))
        if (value.indexOf("\\") >= 0)
          this.errorMessage = message;
      if (valid.equals("file"))
        if (!this.fileExists(value))
          this.errorMessage = message;
      if (valid.equals("dir"))
        if (!this.fileExists(value))
          this.errorMessage = message;
      if (valid.equals("endslash"))
        if (!value.endsWith("/"))
          this.errorMessage = message;
    }
  }

  /***
  * Sets if the PinEdit is in compatibility mode.
  */
  public void setCompatibilityMode(boolean compatibility)
  {
    this.compatibilityMode = compatibility;
  }

  /***
* Sets the debug mode, which enables the input validation.
*/
  public void setDebugMode(boolean debug)
  {
    this.debugMode = debug;
  }

  /***
* Sets if only the editor is shown.
*/
  public void setEditorOnly(boolean only)
  {
    this.editorOnly = only;
    // Sent as "si", which the startup page reads as single mode.
    this.attributes.put("si", only ? "1" : "0");
  }

  /***
  * Sets if pinEdit should support https or not.
  */
  public void setHttpsSupport(boolean https)
  {
    this.supportHttps = https;
    this.attributes.put("ssl", https ? "1" : "0");
  }

  /***
  * Sets the document background color.
  */
  public void setDocumentBackgroundColor(String color)
  {
    this.documentBackgroundColor = color;
  }

  /***
  * Sets the stylesheet code.
  */
  public void setInlineStyle(String styleSheet)
  {
    this.styleSheet = styleSheet.trim();
  }

  /***
  * Sets if the document view is enabled or not.
  */
  public void setDocumentView(boolean dv)
  {
    attributes.put("dv", dv ? "1" : "0");
  }

  /***
  * Enables the controlled paste.
  */
  public void setControlPaste(boolean paste)
  {
    if (paste)
    {
      jsAttributes.put("globalControlPaste", "1");
    }
  }

  /***
  * Sets the file filter of the document dialog.
  */
  public void setDialogFilterDocument(String dfd)
  {
    attributes.put("dfd", dfd);
  }

  /***
  * Sets the file filter of the image dialog.
  */
  public void setDialogFilterImage(String dfi)
  {
    attributes.put("dfi", dfi);
  }

  /***
  * Sets the file filter of the link dialog.
  */
  public void setDialogFilterLink(String dfl)
  {
    attributes.put("dfl", dfl);
  }

  /***
  * Sets the id.
  */
  public void setName(String value)
  {
    // Same effect as setId.
    id = value;
  }

  /***
  * Sets the text; closing textarea tags are masked.
  */
  public void setText(String html)
  {
    // Only these three spellings of the closing tag are masked.
    html = html.replaceAll("</textarea>", "###TEXTAREA###");
    html = html.replaceAll("</TEXTAREA>", "###TEXTAREA###");
    html = html.replaceAll("</Textarea>", "###TEXTAREA###");
    text = html;
  }

  /***
  * Sets the user mode (PE_USERMODE_HTML or PE_USERMODE_WP).
  */
  public void setUserMode(String mode)
  {
    userMode = mode;
    // Sent as "um", which chooses between the html and wp configuration directories.
    attributes.put("um", mode);
  }

  /***
  * Sets the editor version.
  */
  public void setVersion(int version)
  {
    // This value selects the default page name in doEndTag, the URL rewrite in create() and the
    // fixed-key rule in checkLicense.
    editorVersion = version;
  }

}
