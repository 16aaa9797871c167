<?xml version="1.0" encoding="UTF-8"?>
<?xbl href="/UI/demo/components/demo.xbl.xml"?>
<html xmlns="http://www.w3.org/1999/xhtml" xmlns:xforms="http://www.callavel.com/xforms" xmlns:xui="http://www.callavel.com/xui">
	<head><title>order</title></head>
	<body>
		<xforms:model id="mainModel"/>
		<div id="panel1" component="panel" caption="Orders">
			<span class="item">first</span>
			<span class="note">left out</span>
		</div>
		<div id="panel2" component="titledPanel" caption="Totals"><span class="item">sum</span></div>
		<div id="bar1" component="toolbar" mode="TXT">
			<item name="save"/>
			<item name="separator"/>
			<item><b>free</b></item>
		</div>
	</body>
</html>
