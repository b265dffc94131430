/*
 * Writes a small HTML page into a servlet response that shows an editor page in a full-window
 * iframe. The setters store plain strings, and `create` later reads them to build the iframe's
 * query string, so they must be called first. Before writing, `create` runs `checkLicense`, which
 * clears the evaluation flag only if the key decodes and passes its checks. In evaluation mode the
 * page gets a different title and a script that shows a reminder again and again. The second
 * `create` overload writes a warning page unless the given millisecond time is within five seconds
 * of the current time.
 */
package com.evralia.components.web.pinStyle;

import java.io.PrintWriter;

import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

public class pinStyle
{
  String licenseKey = "" ;
	String design = ""  ;
  String language = "" ;
  String technology = "" ;
	String url = "" ;
	String path = "" ;
  String fileName = "" ;

  /**
   * Used only in the text of the evaluation alert.
   */
  long limitedObjects = 4 ;
  boolean isEvaluation = true ;

  /**
   * The first two decoded characters, read as a number, must be at least this value.
   */
  int __versionIntern = 10 ;
  String version = "1.1.1013" ;

  private void checkLicense( )
	{
 		String result= "" ;
 		String temp = "" ;

 		if( licenseKey.equals("") ) return ;

		try
		{
			for( int i=0; i<licenseKey.length(); i +=2)
			{
				// Each hex pair becomes a decimal string, zero-padded only below 10: "05" gives
				// "05", "FF" gives "255". An odd-length key makes `substring` throw, and the catch
				// leaves evaluation mode on.
				int dec = Integer.parseInt( licenseKey.substring(i,i+2),16);
				if( dec <10 )
					temp += "0" + String.valueOf(dec);
				else
					temp += String.valueOf(dec);
			}

			// The digits are read back in groups of three, each XORed with 0xff into a character.
			// If the length is not a multiple of three, `substring` throws.
			for(int i=0;i< temp.length(); i+=3)
			{
				String number = temp.substring(i, i+3);
				result +=  new Character( (char) (( Integer.parseInt(number)^0xff ) ) ).toString() ;
			}

 			// check product key and version
			String productKey = result.substring(8,12);
			if(!productKey.equals("0609")) return ;
			if( Integer.parseInt( result.substring( 0,2 ) ) < __versionIntern ) return ;

		}
		catch(Exception error ){ return ; }

    // Reached only when decoding and both checks succeed.
    isEvaluation = false ;
	}


  public void create( HttpServletResponse response )
	{
		PrintWriter out = null ;
		String temp = "" ;
    String frameUrl = "pinStyle.html?"  ;

		checkLicense();

    try{ out = response.getWriter(); } catch( Exception error ) { return ; }

    // The values go in without URL encoding; the whole URL is HTML-escaped once at the iframe.
    frameUrl += "language=" + language  ;
    frameUrl += "&tech=" + technology  ;
    frameUrl += "&design=" + design ;
    if(! this.url.equals("") ) frameUrl += "&url=" + this.url  ;
    if(! path.equals("") ) frameUrl += "&path=" + path  ;
    if(! fileName.equals("") ) frameUrl += "&file=" + fileName  ;
    frameUrl += "&t=" + String.valueOf(System.currentTimeMillis()) ;

    if( isEvaluation )
		  temp += "<head><title>pinStyle " + version + "</title>" ;
    else
		  temp += "<head><title>Style Editor " + version + "</title>" ;

    if( isEvaluation )
		{
      temp += "<script>"  ;
      temp += "function __ShowEvaluationMessage() {" ;
      // 300000 ms is five minutes; the delayed function calls this one again, so the alert
      // repeats.
      temp += "  window.setTimeout('__ShowEvaluationMessageDelay()',300000) ;}" ;
      temp += "function __ShowEvaluationMessageDelay(){" ;
      temp += "  alert('Thank you for using pinStyle evaluation.\\nOnly " + limitedObjects + " objects can be saved !');" ;
      temp += "  __ShowEvaluationMessage();}" ;
      temp += "</script>"  ;
		}

    if( isEvaluation )
      temp += "</head><body style='margin:0;overflow:hidden' onload='__ShowEvaluationMessage()'>" ;
    else
      temp += "</head><body style='margin:0;overflow:hidden'>" ;

    temp += "<iframe style='width:100%;height:100%' frameborder=0 src='" + escapeAttribute( frameUrl ) + "'></iframe>" ;

    temp += "</body>"  ;

		out.write( temp );
	}


  public void create( HttpServletResponse response, String timeText )
	{
		PrintWriter out = null ;
		String temp = "" ;

		checkLicense();

    try{ out = response.getWriter(); } catch( Exception error ) { return ; }

    // Accepts times inclusive within ±5000 ms. With a current time of 1,000,000, any value from
    // 995,000 to 1,005,000 returns without output. A non-numeric `timeText` makes `parseLong`
    // throw out of this method.
    long curTime1 = System.currentTimeMillis() - 5000 ;
    long curTime2 = System.currentTimeMillis() + 5000 ;

    long time = Long.parseLong(timeText) ;
    if( time >= curTime1 && time <= curTime2 ) return  ;

    out.write("<body>Attention: Do not modify pinStyle files !</body>" ) ;
	}


  /**
   * Replaces the five HTML-special characters so the URL stays inside the single-quoted `src`, for
   * example "a&b" becomes "a&amp;b".
   */
  private static String escapeAttribute( String value )
  {
    StringBuffer buffer = new StringBuffer( value.length() ) ;
    for( int i=0; i<value.length(); i++ )
    {
      char c = value.charAt(i) ;
      switch( c )
      {
        case '&':  buffer.append("&amp;") ; break ;
        case '<':  buffer.append("&lt;") ; break ;
        case '>':  buffer.append("&gt;") ; break ;
        case '"':  buffer.append("&quot;") ; break ;
        case '\'': buffer.append("&#39;") ; break ;
        default:   buffer.append(c) ;
      }
    }
    return buffer.toString() ;
  }

  public void setLicenseKey( String value )
	{
    licenseKey = value ;
	}

  public void setFileName( String value )
  {
    fileName = value ;
  }

  public void setPath( String value )
  {
    path = value ;
  }

  public void setUrl( String value )
  {
    url = value ;
  }

  public void setLanguage( String value )
	{
    language = value ;
	}

  public void setTechnology( String value )
	{
		technology = value ;
	}

  public void setDesign( String value )
	{
		design = value ;
  }

}
