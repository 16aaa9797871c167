function demoTitle() { return "Orders (en)"; }
