define(function(require) {
	return {
		properties : { step : "number", enabled : "boolean", labels : "array", caption : "string" },
		events : [ "onChange" ],
		binds : { "bind-ref" : "ref" }
	};
});
