define(function(require) {
	var Model = function() {
		this.callParent();
		this.title = "Orders";
	};
	return Model;
});
