<?xml version="1.0" encoding="UTF-8"?>
<?xbl href="/UI/demo/process/order/box.xbl.xml"?>
<html xmlns="http://www.w3.org/1999/xhtml" xmlns:xf="http://www.callavel.com/xforms" xmlns:ev="http://www.w3.org/2001/xml-events" sys-param="false">
	<head>
		<title>Customers</title>
		<xf:model id="mCustomer">
			<xf:instance id="iCustomer"><customer xmlns=""><name>Ann</name><orders><order><no>7</no></order></orders></customer></xf:instance>
		</xf:model>
	</head>
	<body>
		<div id="caption" component="box" caption="Customer"><span>Customers</span></div>
		<xf:input id="name" ref="instance('iCustomer')/name"><xf:label>Name</xf:label></xf:input>
		<xf:trigger id="clear"><xf:label>Clear</xf:label><xf:setvalue ev:event="DOMActivate" ref="instance('iCustomer')/name" value="''"/></xf:trigger>
		<xf:grid id="orders" data="mCustomer"><xf:column ref="no" label="No" width="60"/></xf:grid>
	</body>
</html>
