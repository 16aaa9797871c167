<?xml version="1.0" encoding="UTF-8"?>
<html xmlns="http://www.w3.org/1999/xhtml" xmlns:xui="http://www.callavel.com/xui" xmlns:xf="http://www.callavel.com/xforms" extends="base.w">
	<xf:inptu id="wrong" ref="a" xui:update-mode="insert" xui:parent="main"/>
</html>
