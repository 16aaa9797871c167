<?xml version="1.0" encoding="UTF-8"?>
<html xmlns="http://www.w3.org/1999/xhtml" xmlns:xf="http://www.callavel.com/xforms">
	<head>
		<xf:model id="m">
			<xf:instance id="i"><data xmlns=""><a/></data></xf:instance>
		</xf:model>
	</head>
	<body>
		<xf:inptu id="a" ref="a"/>
	</body>
</html>
