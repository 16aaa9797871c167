<?xml version="1.0" encoding="UTF-8"?>
<html xmlns="http://www.w3.org/1999/xhtml" sys-param="false">
	<head>
		<title>Session ended</title>
	</head>
	<body>
		<div id="message">The session has ended. Please log in again.</div>
	</body>
</html>
