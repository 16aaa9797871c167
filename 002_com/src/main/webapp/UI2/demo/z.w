<?xml version="1.0" encoding="UTF-8"?>
<div xmlns="http://www.w3.org/1999/xhtml" component="$UI/system/components/callavel/window/window" xid="window">
	<div xid="title" data-bind="text: title" style="background: url($UI/demo/img/logo.png)">Orders</div>
</div>
