<?xml version="1.0" encoding="UTF-8"?>
<window xmlns="http://www.w3.org/1999/xhtml" xmlns:xui="http://www.callavel.com/xui" id="window">
	<xui:view id="rootView">
		<xui:layout>
			<div>Customers</div>
		</xui:layout>
	</xui:view>
</window>
