<?xml version="1.0" encoding="UTF-8"?>
<!--
  Turns the compiled window (XHTML with XForms elements and the xf_script block) into plain XHTML:
  each XForms control becomes the HTML element that its script object binds to by id; models,
  binds, submissions and actions live in the script only, so they leave no markup but the hidden
  instance data.
-->
<xsl:stylesheet version="2.0"
	xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
	xmlns="http://www.w3.org/1999/xhtml"
	xmlns:xhtml="http://www.w3.org/1999/xhtml"
	xmlns:xf="http://www.callavel.com/xforms"
	xmlns:ev="http://www.w3.org/2001/xml-events"
	xmlns:ajx="http://www.zennonix.net/2006/ajx"
	exclude-result-prefixes="xhtml xf ev ajx">

	<xsl:param name="resourcesdir" select="''"/>

	<!-- XHTML and anything else is copied; XForms and event attributes are dropped -->
	<xsl:template match="@*|node()">
		<xsl:copy>
			<xsl:apply-templates select="@*|node()"/>
		</xsl:copy>
	</xsl:template>
	<xsl:template match="@xf:*|@ev:*|@ajx:*"/>

	<xsl:template match="xhtml:head">
		<xsl:copy>
			<xsl:apply-templates select="@*"/>
			<script type="text/javascript" src="{$resourcesdir}xforms.js"/>
			<xsl:apply-templates select="node()"/>
		</xsl:copy>
	</xsl:template>

	<xsl:template match="xhtml:body">
		<xsl:copy>
			<xsl:apply-templates select="@*"/>
			<xsl:attribute name="onload" select="concat(replace(@onload, '([^;\s])\s*$', '$1;'), 'init();')"/>
			<xsl:apply-templates select="node()"/>
		</xsl:copy>
	</xsl:template>

	<!-- model: hidden, holding its instances' data -->
	<xsl:template match="xf:model">
		<div id="{@id}" class="xforms-model" style="display:none">
			<xsl:apply-templates select="xf:instance"/>
		</div>
	</xsl:template>

	<xsl:template match="xf:instance">
		<div id="{@id}" class="xforms-instance">
			<xsl:copy-of select="node()"/>
		</div>
	</xsl:template>

	<!-- script-only elements -->
	<xsl:template match="xf:bind|xf:submission|xf:dialog-submission|xf:action|xf:dispatch|xf:rebuild|xf:recalculate|xf:revalidate|xf:refresh|xf:reset|xf:setfocus|xf:load|xf:setvalue|xf:send|xf:insert|xf:delete|xf:setindex|xf:toggle|xf:message|xf:close-dialog|xf:script|xf:run|xf:show|xf:hide|xf:variable|xf:context|xf:init|xf:xpath|xf:column|xf:value|xf:help|xf:hint|xf:alert"/>

	<xsl:template match="xf:label">
		<label class="xforms-label">
			<xsl:apply-templates select="@id|node()"/>
		</label>
	</xsl:template>

	<xsl:template match="xf:input|xf:secret|xf:textarea">
		<span id="{@id}" class="xforms-control xforms-{local-name()}">
			<xsl:apply-templates select="xf:label"/>
			<xsl:choose>
				<xsl:when test="self::xf:textarea">
					<textarea class="xforms-value"/>
				</xsl:when>
				<xsl:when test="self::xf:secret">
					<input type="password" class="xforms-value"/>
				</xsl:when>
				<xsl:otherwise>
					<input type="text" class="xforms-value"/>
				</xsl:otherwise>
			</xsl:choose>
		</span>
	</xsl:template>

	<xsl:template match="xf:output">
		<span id="{@id}" class="xforms-control xforms-output">
			<xsl:apply-templates select="xf:label"/>
			<span class="xforms-value"/>
		</span>
	</xsl:template>

	<xsl:template match="xf:trigger|xf:submit">
		<button type="button" id="{@id}" class="xforms-control xforms-{local-name()}">
			<xsl:value-of select="xf:label"/>
		</button>
	</xsl:template>

	<xsl:template match="xf:select|xf:select1">
		<span id="{@id}" class="xforms-control xforms-{local-name()}">
			<xsl:apply-templates select="xf:label"/>
			<select class="xforms-value">
				<xsl:if test="self::xf:select">
					<xsl:attribute name="multiple">multiple</xsl:attribute>
				</xsl:if>
				<xsl:for-each select="xf:item">
					<option value="{xf:value}"><xsl:value-of select="xf:label"/></option>
				</xsl:for-each>
			</select>
		</span>
	</xsl:template>

	<xsl:template match="xf:grid">
		<div id="{@id}" class="xforms-control xforms-grid"/>
	</xsl:template>

	<xsl:template match="xf:case">
		<div id="{@id}" class="xforms-case">
			<xsl:if test="not(@selected = 'true')">
				<xsl:attribute name="style">display:none</xsl:attribute>
			</xsl:if>
			<xsl:apply-templates select="node()"/>
		</div>
	</xsl:template>

	<!-- containers and the other controls keep their content in a div -->
	<xsl:template match="xf:*">
		<div class="xforms-{local-name()}">
			<xsl:apply-templates select="@id|@class|@style|node()"/>
		</div>
	</xsl:template>
</xsl:stylesheet>
