<%@ page import="com.evralia.components.flash.pinUpload" %>
<%@ taglib prefix="pe" uri="http://www.evralia.com/pinEdit" %>
<html>
<body>
<form method="post" action="index.jsp">
<pe:pinEdit id="ed1" positionHeight="400px"><p>Hello from the example page.</p></pe:pinEdit>
<input type="submit" value="Save" onclick="editBeforeRead_ed1()">
</form>
<%
  String folder = application.getRealPath("/");
  pinUpload upload = new pinUpload();
  upload.setUploadPath(folder);
  upload.setUploadUrl(request.getContextPath() + "/");
%>
<%= upload.create() %>
<%= upload.createFileList(folder, true) %>
</body>
</html>
