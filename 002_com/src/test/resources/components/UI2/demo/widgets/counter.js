define(function(require) {
	var Counter = function(config) { this.config = config; };
	return Counter;
});
