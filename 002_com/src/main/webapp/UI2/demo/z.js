define(function(require) {
	require("$model/UI2/demo/demo");
	var Model = function() {
		this.callParent();
		this.title = "Orders";
	};
	return Model;
});
