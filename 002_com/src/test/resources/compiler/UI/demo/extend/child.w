<?xml version="1.0" encoding="UTF-8"?>
<html xmlns="http://www.w3.org/1999/xhtml" xmlns:xf="http://www.callavel.com/xforms" xmlns:xui="http://www.callavel.com/xui"
	xmlns:xu="http://www.xmldb.org/xupdate" extends="base.w" class="child">
	<xf:input id="added" ref="a" xui:update-mode="insert" xui:parent="main" xui:before="greeting"/>
	<span id="greeting" title="hi" xui:update-mode="merge"/>
	<div id="footer" xui:update-mode="delete"/>
	<xu:modifications>
		<xu:update xmlns:h="http://www.w3.org/1999/xhtml" select="//h:span[@id='greeting']">Hi</xu:update>
	</xu:modifications>
</html>
