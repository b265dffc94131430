/*
 * Tests pinStyle.create, which writes a page straight into a servlet response. Given a response
 * alone, it writes the evaluation message and an iframe to pinStyle.html. The iframe query repeats
 * the setter values with &amp; separators and ends with a numeric t parameter. Given a second
 * string, create treats it as a millisecond time and checks it against the current clock. A
 * current value writes nothing at all, while one ten seconds old writes a warning body.
 */
package com.evralia.components.web.pinStyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

public class pinStyleTest
{
  @Test
  public void createWritesEvaluationPage() throws Exception
  {
    pinStyle style = new pinStyle() ;
    style.setLanguage("EN") ;
    style.setTechnology("jsp") ;
    style.setDesign("blue") ;
    style.setUrl("http://host/css/") ;
    style.setPath("/var/css/") ;
    style.setFileName("site.css") ;
    MockHttpServletResponse response = new MockHttpServletResponse() ;
    style.create(response) ;
    String html = response.getContentAsString() ;

    assertTrue(html.startsWith("<head><title>pinStyle 1.1.1013</title><script>")) ;
    assertTrue(html.contains("alert('Thank you for using pinStyle evaluation.\\nOnly 4 objects can be saved !');")) ;
    assertTrue(html.contains("onload='__ShowEvaluationMessage()'>")) ;
    // The pattern allows any digits for t and requires the iframe to be the last thing before the
    // closing body tag.
    assertTrue(html.matches("(?s).*<iframe style='width:100%;height:100%' frameborder=0 src='pinStyle\\.html\\?language=EN&amp;tech=jsp&amp;design=blue&amp;url=http://host/css/&amp;path=/var/css/&amp;file=site\\.css&amp;t=\\d+'></iframe></body>")) ;
  }

  @Test
  public void malformedKeyStaysInEvaluationWithoutOptionalParameters() throws Exception
  {
    pinStyle style = new pinStyle() ;
    style.setLicenseKey("not-a-key") ;
    MockHttpServletResponse response = new MockHttpServletResponse() ;
    style.create(response) ;
    String html = response.getContentAsString() ;

    assertTrue(html.startsWith("<head><title>pinStyle 1.1.1013</title>")) ;
    // With no setters called, language, tech and design still appear with empty values, whereas
    // url, path and file are left out of the query.
    assertTrue(html.contains("src='pinStyle.html?language=&amp;tech=&amp;design=&amp;t=")) ;
    assertFalse(html.contains("url=")) ;
  }

  @Test
  public void timeTokenOutsideFiveSecondsWritesWarning() throws Exception
  {
    MockHttpServletResponse response = new MockHttpServletResponse() ;
    new pinStyle().create(response, String.valueOf(System.currentTimeMillis())) ;
    assertEquals("", response.getContentAsString()) ;

    response = new MockHttpServletResponse() ;
    // Subtracting 10000 milliseconds puts the value ten seconds behind the clock, enough to
    // trigger the warning.
    new pinStyle().create(response, String.valueOf(System.currentTimeMillis() - 10000)) ;
    assertEquals("<body>Attention: Do not modify pinStyle files !</body>", response.getContentAsString()) ;
  }
}
