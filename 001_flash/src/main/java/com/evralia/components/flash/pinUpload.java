package com.evralia.components.flash;

import java.io.File;

/**
 * pinUpload class for use in JAVA environment
 *
 */
public class pinUpload {

	//--------- Configuration variables -----------------------------------
	String language = "EN";                 // UI language code
	String width = "500px";
	String height = "500px";
	String baseUrl = "";       // base URL of the component files, always ends with "/"
	String fileDir = "";           // upload directory, always ends with "/"
	String fileUrl = "";           // URL of the uploaded files
	String imageFilter = "png,jpg,jpeg,gif";             // allowed image extensions
	String docFilter = "doc,pdf";             // allowed document extensions
	long maxFileSize = 1000000;             // max file size in Bytes
	long maxTotalSize = 5000000;            // max total file size in Bytes
	int style = PU_STYLE_0;         // display style, PU_STYLE_0 or PU_STYLE_1
	boolean displayFiles = true;            // display list of current files
	boolean enableDelete = true;            // show delete button and allow to delete files
	boolean enableRename = true;            // show rename button and allow to rename files
	boolean enableNew = true;               // show new button and allow to create new folder
	boolean enableImagePreview = true;      // allow image preview
	boolean enableImageResize = true;       // allow image resize
	String imageSize = "";                  // image size passed to the uploader
	boolean fileNameCheck = false;            // checking file NAME when uploading
	String bgcolor = "";
	private String xml = "";

	public static final String PE_VERSION = "1.0.0323";
	public static final int PU_STYLE_0 = 0;
	public static final int PU_STYLE_1 = 1;

	/**
	 * Sets the max file size in Bytes.
	 * 
	 * @param maxFileSize
	 */
	public void setMaxFileSize(long maxFileSize) {
		this.maxFileSize = maxFileSize;
	}

	public void setTotalFileSize(long maxTotalSize) {
		this.maxTotalSize = maxTotalSize;
	}

	public void setDisplayStyle(int style) {
		this.style = style;
	}

	public void setImageFilter(String filter) {
		this.imageFilter = filter;
	}

	public void setDocFilter(String filter) {
		this.docFilter = filter;
	}

	public void setDisplayFiles(boolean show) {
		this.displayFiles = show;
	}

	public void setEnableDelete(boolean enable) {
		this.enableDelete = enable;
	}

	public void setEnableRename(boolean enable) {
		this.enableRename = enable;
	}

	public void setEnableNew(boolean enable) {
		this.enableNew = enable;
	}

	public void setEnableImageResize(boolean enable) {
		this.enableImageResize = enable;
	}

	public void setImageSize(String imageSize) {
		this.imageSize = imageSize;
	}

	public void setEnableFilenameCheck(boolean enable) {
		this.fileNameCheck = enable;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
		// Guarantees the trailing "/" that create() relies on when it appends "activate.js" and
		// "pinUpload" to this value.
		if (!this.baseUrl.endsWith("/")) {
			this.baseUrl += "/";
		}
	}

	public void setUploadPath(String fileDir) {
		this.fileDir = fileDir;
		try {
			this.fileDir = this.fileDir.replaceAll("\\\\","/");
		}catch(Exception e) {}
		if (!this.fileDir.endsWith("/")) {
			this.fileDir += "/";
		}
	}

	public void setUploadUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public void setBackgroundColor(String bgcolor) {
		this.bgcolor = bgcolor;
	}

	
	public String create() {
		// Values are appended as they stand, and each boolean option is sent as "1" or "0".
		String params = "?baseFileDir=" + this.fileDir;
		params = params + "&baseUrl=" + this.baseUrl;
		params = params + "&baseFileUrl=" + this.fileUrl;
		params = params + "&lng=" + language;
		params = params + "&maxFileSize=" + this.maxFileSize;
		params = params + "&maxTotalSize=" + this.maxTotalSize;
		params = params + "&enableDelete=" + (this.enableDelete ? "1" : "0");
		params = params + "&enableRename=" + (this.enableRename ? "1" : "0");
		params = params + "&enableNew=" + (this.enableNew ? "1" : "0");
		params = params + "&enableImagePreview=" + (this.enableImagePreview ? "1" : "0");
		params = params + "&enableImageResize=" + (this.enableImageResize ? "1" : "0");
		params = params + "&enableFilenameCheck=" + (this.fileNameCheck ? "1" : "0");
		params = params + "&displayFiles=" + (this.displayFiles ? "1" : "0");
		params = params + "&imageSize=" + this.imageSize;
		params = params + "&imageFilter=" + this.imageFilter;
		params = params + "&docFilter=" + this.docFilter;
		params = params + "&displayStyle=" + this.style;
		params = params + "&technology=jsp";

		// With the default empty baseUrl, the script and movie paths are relative to the page.
		String html = "<script src='" + this.baseUrl + "activate.js' type='text/javascript'></script>";
		// The bgcolor pair is added only when a colour was set.
		html = html
				+ "<script type='text/javascript'>AC_FL_RunContent( 'codebase','http://fpdownload.macromedia.com/pub/shockwave/cabs/flash/swflash.cab#version=8,0,0,0','width','665','height','330','quality','high','movie','" + this.baseUrl + "pinUpload"
				+ params + "'"
				+ (this.bgcolor.equals("") ? "" : ",'bgcolor','" + this.bgcolor + "'")
				+ ");</script>";

		return html;

	}
	
	/**
	 * The path must name a readable directory. Otherwise listFiles returns null and the loop
	 * throws. Hidden entries are skipped at every level.
	 */
	private void __createFileList(String path, boolean folder) {
		File dir = new File(path);
		
		File[] dirfiles = dir.listFiles();
		String fullpath = "";
		for(int p=0;p<dirfiles.length;p++) {
			fullpath = dirfiles[p].getAbsolutePath();
			// getAbsolutePath ends with a separator only for a root, so directory paths get a
			// trailing "/" here.
			if (!fullpath.endsWith("/")){
				fullpath += "/";
			}
			if((dirfiles[p].isDirectory())&&(!dirfiles[p].isHidden())) {
				// Type 0 marks a directory. Its subtree is written between the open and close
				// tags, so the XML nests like the folders.
				this.xml = this.xml + "<node label=\""+escapeXml(dirfiles[p].getName())+"\" path=\""+escapeXml(fullpath)+"\" type=\"0\" >";
				__createFileList(dirfiles[p].getAbsolutePath(),folder);
				this.xml = this.xml + "</node>";
			}
		}

		// When folder is false, only directories are listed.
		if(folder) {
		for(int i=0;i<dirfiles.length;i++) {
			// A file node's path is its parent directory with a trailing "/", and type 1 marks a
			// file.
			fullpath = dirfiles[i].getParent();
			if (!fullpath.endsWith("/")){
				fullpath += "/";
			}
			if((!dirfiles[i].isDirectory())&&(!dirfiles[i].isHidden())){
				this.xml = this.xml + "<node label=\""+escapeXml(dirfiles[i].getName())+"\" path=\""+escapeXml(fullpath)+"\" type=\"1\" />";
			}
		}
		}
	}

	// Names and paths go into double-quoted XML attributes, so &, <, > and " are written as entities.
	private static String escapeXml(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public String createFileList(String dir, boolean folders) {
		// Resetting xml first keeps a second call from appending to the previous list. The root
		// node uses a name attribute and the dir value as given.
		this.xml = "<node name=\"/\" path=\""+escapeXml(dir)+"\" type=\"0\">";
		__createFileList(dir,folders);
		this.xml = this.xml + "</node>";
		return this.xml;
	}

}
