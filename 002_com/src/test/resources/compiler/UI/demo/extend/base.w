<?xml version="1.0" encoding="UTF-8"?>
<html xmlns="http://www.w3.org/1999/xhtml" xmlns:xf="http://www.callavel.com/xforms" class="base" sys-param="false">
	<head>
		<title>Base</title>
		<xf:model id="m">
			<xf:instance id="i"><d xmlns=""><a>1</a></d></xf:instance>
		</xf:model>
	</head>
	<body>
		<div id="main">
			<span id="greeting">Hello</span>
		</div>
		<div id="footer">base footer</div>
	</body>
</html>
