<%@ page import="com.evralia.components.web.pinEdit.pinEdit" %><html><head><%= new pinEdit().createStartup() %>
