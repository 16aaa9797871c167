<?xml version="1.0" encoding="UTF-8"?>
<?xbl href="/UI/demo/components/box.xbl.xml"?>
<html xmlns="http://www.w3.org/1999/xhtml" xmlns:xf="http://www.callavel.com/xforms" xmlns:ev="http://www.w3.org/2001/xml-events">
	<head>
		<title>Order</title>
		<xf:model id="mOrder">
			<xf:instance id="iOrder">
				<order xmlns=""><customer>Ann</customer><items><item><name>pen</name><qty>2</qty></item></items></order>
			</xf:instance>
		</xf:model>
	</head>
	<body>
		<xf:input id="customer" ref="instance('iOrder')/customer">
			<xf:label>Customer</xf:label>
		</xf:input>
		<xf:trigger id="save">
			<xf:label>Save</xf:label>
			<xf:setvalue ev:event="DOMActivate" ref="instance('iOrder')/customer" value="'Bob'"/>
		</xf:trigger>
		<div id="box1" component="box" caption="Order lines">
			<span>lines</span>
		</div>
		<xf:grid id="items" data="mOrder">
			<xf:column ref="name" label="Name" width="100"/>
			<xf:column ref="qty" label="Qty" width="50"/>
		</xf:grid>
	</body>
</html>
